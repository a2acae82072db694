package com.alrevex.deezalarm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging messages and token refreshes, and only logs them.
 */
public class MyMessagingService extends FirebaseMessagingService {
    public String TAG = "DMA-DEBUG-MESSAGING";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Data payloads are logged but not acted on.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Logs that a refreshed token was received.
     */
    @Override
    public void onNewToken(String token) {
        // The token itself is not logged or stored.
        Log.d(TAG, "Refreshed token received");
    }
}
