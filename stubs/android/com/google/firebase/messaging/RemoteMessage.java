/*
 * Stand-in for Firebase Cloud Messaging's message, which needs Google Play services on a device.
 * It reads a notification's body and click action from the extras it is built from.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    public static final String KEY_BODY = "gcm.notification.body";
    public static final String KEY_CLICK_ACTION = "gcm.notification.click_action";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    /** Returns null for a data-only message, which carries no notification body. */
    public Notification getNotification() {
        return extras.containsKey(KEY_BODY) ? new Notification(extras) : null;
    }

    public static class Notification {
        private final String body;
        private final String clickAction;

        Notification(Bundle extras) {
            body = extras.getString(KEY_BODY);
            clickAction = extras.getString(KEY_CLICK_ACTION);
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
