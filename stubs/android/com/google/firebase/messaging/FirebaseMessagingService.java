/*
 * Stand-in for Firebase Cloud Messaging's service base class, which needs Google Play services on
 * a device. A MESSAGING_EVENT intent delivered to the service is handed to onMessageReceived as a
 * RemoteMessage built from the intent's extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each message delivered to the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when messages were dropped before they could be delivered. */
    public void onDeletedMessages() {
    }

    /** Called when the device's registration token changes. */
    public void onNewToken(String token) {
    }
}
