package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A podcast; its episodes are read with requestPodcastEpisodes. */
public class Podcast extends DeezerEntity {

    public static final String TYPE = "podcast";

    public final String title;
    public final String description;
    public final String mediumImageUrl;
    public final String bigImageUrl;

    public Podcast(final JSONObject json) {
        super(json);
        title = str(json, "title");
        description = str(json, "description");
        mediumImageUrl = str(json, "picture_medium");
        bigImageUrl = str(json, "picture_big");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getTitle() {
        return title;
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
        json.put("title", title);
        json.put("description", description);
        json.put("picture_medium", mediumImageUrl);
        json.put("picture_big", bigImageUrl);
        return json;
    }
}
