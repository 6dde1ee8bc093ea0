/*
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services on a device. Topic
 * subscriptions answer with completed Tasks from the served play-services-tasks: a valid topic
 * name succeeds, an invalid one fails, as the real service rejects it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return complete(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return complete(topic);
    }

    private Task<Void> complete(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Tasks.forResult(null);
    }
}
