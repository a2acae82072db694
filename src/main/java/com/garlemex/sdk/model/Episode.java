package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An episode of a podcast. */
public class Episode extends PlayableEntity {

    public static final String TYPE = "episode";

    public final String description;
    public final Podcast podcast;

    public Episode(final JSONObject json) throws JSONException {
        super(json);
        description = str(json, "description");
        JSONObject p = child(json, "podcast");
        podcast = p == null ? null : new Podcast(p);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("description", description);
        if (podcast != null) {
            json.put("podcast", podcast.toJson());
        }
        return json;
    }
}
