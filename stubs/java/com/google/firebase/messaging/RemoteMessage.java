package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push-messaging library's message, kept as a bundle of fields
 * ("from", "gcm.notification.body" for a notification, any other string is data).
 */
public class RemoteMessage {
    public final Bundle fields;

    public RemoteMessage(Bundle fields) {
        this.fields = fields;
    }

    public String getFrom() {
        return fields.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : fields.keySet()) {
            // Keeps "collapse_key", "message_type" and "google." keys, which the library's getData
            // leaves out.
            if (!key.equals("from") && !key.startsWith("gcm.") && fields.get(key) instanceof String) {
                data.put(key, fields.getString(key));
            }
        }
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        String body = fields.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        public final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
