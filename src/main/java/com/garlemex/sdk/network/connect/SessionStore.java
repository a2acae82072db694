package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlemex.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the session of a {@link DeezerConnect} (token, expiry, current user) in the preferences "deezer-session". */
public class SessionStore {

    public static final String PREFS = "deezer-session";
    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_EXPIRES = "expires";
    public static final String KEY_USER = "user";

    /** Saves the session of the connect. @return true when it was written. */
    public boolean save(final DeezerConnect connect, final Context context) {
        // The token and expiry are always written; the user only when there is one.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_TOKEN, connect.getAccessToken());
        editor.putLong(KEY_EXPIRES, connect.getAccessExpires());
        User user = connect.getCurrentUser();
        if (user != null) {
            try {
                editor.putString(KEY_USER, user.toJson().toString());
            } catch (JSONException e) {
                // A user that can't be serialized is removed, so no older user stays saved next to
                // the new token.
                editor.remove(KEY_USER);
            }
        }
        // commit writes synchronously, and its result is what save returns.
        return editor.commit();
    }

    /**
     * Puts the saved session into the connect.
     *
     * @return true when a session was saved and is still valid.
     */
    public boolean restore(final DeezerConnect connect, final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return false;
        }
        // The expiry reads as -1 when none was saved. The token is set even when it turns out
        // invalid below.
        connect.setAccessToken(new AccessToken(token, prefs.getLong(KEY_EXPIRES, -1)));
        String user = prefs.getString(KEY_USER, null);
        if (user != null) {
            try {
                connect.setCurrentUser(new User(new JSONObject(user)));
            } catch (JSONException e) {
                // An unreadable saved user leaves the connect with no user, but the token stays
                // set.
                connect.setCurrentUser(null);
            }
        }
        return connect.isSessionValid();
    }

    /** Forgets the saved session. */
    public void clear(final Context context) {
        // Removes every key of PREFS: token, expiry and user alike.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
