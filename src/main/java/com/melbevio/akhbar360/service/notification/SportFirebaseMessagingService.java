/*
 * Receives Firebase Cloud Messaging events: each incoming message first triggers an app broadcast
 * through IntentUtil, then its notification body and click action are logged. A new registration
 * token is passed to the superclass and logged; nothing else in this class uses it.
 */
package com.melbevio.akhbar360.service.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melbevio.akhbar360.util.IntentUtil;

public class SportFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A data-only message has no notification payload, so the logging fails with an exception,
        // which is caught here after the broadcast has already been sent.
        try {
            IntentUtil.sendBroadcastOnMessageReceived();
            String logMessage = "Notification Message Body: " + message.getNotification().getBody();
            Log.d("SPORT360-PUSH", logMessage);
            logMessage = "Notification Message ClickAction: " + message.getNotification().getClickAction();
            Log.d("SPORT360-PUSH", logMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            super.onNewToken(token);
            String logMessage = "onNewToken: " + token;
            Log.d("SPORT360-PUSH", logMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
