package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.message.LimitationMessage;
import com.garlemex.sdk.network.live.message.LiveMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frames of the live channel, JSON arrays: ["sub", channel], ["unsub", channel] and
 * ["send", channel, message] from a session; ["msg", channel, message] to the other sessions
 * subscribed to the channel. A message is {"APP":..,"ACTION":..,"VALUE":{..}}.
 */
public final class LiveProtocol {

    private LiveProtocol() {
    }

    /** @return the channel of a user. */
    public static String channel(final long userId) {
        // E.g. user 42 gives "USER_42", the channel its sessions share.
        return "USER_" + userId;
    }

    /** @return the message a frame carries, or null if it carries none this SDK knows. */
    public static LiveMessage parse(final String data) {
        try {
            final JSONArray frame = new JSONArray(data);
            final JSONObject message = frame.optJSONObject(2);
            // Only "msg" frames with an object at index 2 carry a message; "sub", "unsub" and
            // "send" frames give null.
            if (!"msg".equals(frame.optString(0)) || message == null) {
                return null;
            }
            final JSONObject value = message.optJSONObject("VALUE");
            if ("LIMITATION".equals(message.optString("APP")) && "PLAY".equals(message.optString("ACTION"))
                    && value != null) {
                // Missing numbers read as 0; UNIQID arrives as text and must parse as a long, or
                // the frame gives null.
                return new LimitationMessage(value.optString("USER_ID"), value.optLong("SNG_ID"),
                        value.optLong("DBT"), Long.parseLong(value.optString("UNIQID", "0")));
            }
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
        return null;
    }
}
