/*
 * Artist model: the base reads the id and picture fields, and this class adds the name. The name
 * is null when absent or JSON null, and toJson writes it back under "name".
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An artist. */
public class Artist extends DeezerEntity {

    public static final String TYPE = "artist";

    public final String name;

    public Artist(final JSONObject json) {
        super(json);
        name = str(json, "name");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("name", name);
        return json;
    }
}
