package com.garlemex.sdk.model;

import org.json.JSONObject;

/** An entity the players can play: a track or a podcast episode. */
public abstract class PlayableEntity extends DeezerEntity {

    /** The title. */
    public final String title;
    /** The duration in seconds. */
    public final int duration;
    /** The URL of the 30 seconds preview. */
    public final String preview;
    /** The link to the entity's web page. */
    public final String link;
    /** Whether the entity can be streamed. */
    public final boolean readable;

    protected PlayableEntity(final JSONObject json) {
        super(json);
        title = str(json, "title");
        duration = json.optInt("duration");
        preview = str(json, "preview");
        link = str(json, "link");
        readable = json.optBoolean("readable", true);
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public JSONObject toJson() throws org.json.JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        json.put("duration", duration);
        json.put("preview", preview);
        json.put("link", link);
        json.put("readable", readable);
        return json;
    }
}
