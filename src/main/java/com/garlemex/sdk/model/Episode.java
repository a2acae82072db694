package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An episode of a podcast. */
public class Episode extends PlayableEntity {

    public static final String TYPE = "episode";

    public final String description;
    public final String mediumImageUrl;
    public final String bigImageUrl;
    public final Podcast podcast;

    public Episode(final JSONObject json) throws JSONException {
        super(json);
        description = str(json, "description");
        mediumImageUrl = str(json, "picture_medium");
        bigImageUrl = str(json, "picture_big");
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

    public String getMediumImageUrl() {
        return mediumImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("description", description);
        json.put("picture_medium", mediumImageUrl);
        json.put("picture_big", bigImageUrl);
        if (podcast != null) {
            json.put("podcast", podcast.toJson());
        }
        return json;
    }
}
