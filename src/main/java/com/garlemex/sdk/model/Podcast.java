package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A podcast; its episodes are read with requestPodcastEpisodes. */
public class Podcast extends DeezerEntity {

    public static final String TYPE = "podcast";

    public final String title;
    public final String description;

    public Podcast(final JSONObject json) {
        super(json);
        title = str(json, "title");
        description = str(json, "description");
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

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        json.put("description", description);
        return json;
    }
}
