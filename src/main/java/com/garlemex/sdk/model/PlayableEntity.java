package com.garlemex.sdk.model;

import org.json.JSONObject;

/** An entity the players can play: a track or a podcast episode. */
public abstract class PlayableEntity extends DeezerEntity {

    /** The title. */
    public final String title;

    protected PlayableEntity(final JSONObject json) {
        // Images come from the picture fields.
        super(json);
        // Null when "title" is missing or JSON null, and toJson then leaves the key out.
        title = str(json, "title");
    }

    /**
     * Final, so no track or episode subclass can change how the title is read.
     */
    public final String getTitle() {
        return title;
    }

    @Override
    public JSONObject toJson() throws org.json.JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        return json;
    }
}
