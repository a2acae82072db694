package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push-messaging library's message: b holds its fields ("from", "gcm.notification.body"
 * for a notification, any other string is data).
 */
public class RemoteMessage {
    public final Bundle b;

    public RemoteMessage(Bundle fields) {
        b = fields;
    }

    /** getData */
    public Map<String, String> g() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.") && b.get(key) instanceof String) {
                data.put(key, b.getString(key));
            }
        }
        return data;
    }

    /** getNotification: null when the message has no notification part. */
    public Notification h() {
        String body = b.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        /** The body. */
        public final String a;

        Notification(String body) {
            a = body;
        }
    }
}
