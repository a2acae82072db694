/*
 * Podcast model: the id and picture fields come from the base, plus the title. The "podcast" type
 * lets DeezerEntity.fromJson rebuild it from toJson's output.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A podcast; its episodes are read with requestPodcastEpisodes. */
public class Podcast extends DeezerEntity {

    public static final String TYPE = "podcast";

    public final String title;

    public Podcast(final JSONObject json) {
        super(json);
        title = str(json, "title");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        return json;
    }
}
