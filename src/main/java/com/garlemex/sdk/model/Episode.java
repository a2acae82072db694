/*
 * Podcast episode model. All fields come from PlayableEntity; only the type name "episode" is
 * added here.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An episode of a podcast. */
public class Episode extends PlayableEntity {

    public static final String TYPE = "episode";

    public Episode(final JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
