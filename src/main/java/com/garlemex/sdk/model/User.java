/*
 * Reads a user's name and email from a JSON object and writes both back in toJson, after the
 * fields the parent class writes; getType reports "user".
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A user of the service, such as the one of the session (user/me). */
public class User extends DeezerEntity {

    public static final String TYPE = "user";

    public final String name;
    public final String email;

    /**
     * Unlike Track, this constructor declares no JSONException, so reading these two keys through
     * str does not stop construction.
     */
    public User(final JSONObject json) {
        super(json);
        name = str(json, "name");
        email = str(json, "email");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("name", name);
        json.put("email", email);
        return json;
    }
}
