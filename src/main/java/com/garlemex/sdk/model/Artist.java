package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An artist. */
public class Artist extends DeezerEntity {

    public static final String TYPE = "artist";

    public final String name;
    public final String mediumImageUrl;
    public final String bigImageUrl;

    public Artist(final JSONObject json) {
        super(json);
        name = str(json, "name");
        mediumImageUrl = str(json, "picture_medium");
        bigImageUrl = str(json, "picture_big");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getName() {
        return name;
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
        json.put("name", name);
        json.put("picture_medium", mediumImageUrl);
        json.put("picture_big", bigImageUrl);
        return json;
    }
}
