package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of every object of the Deezer API: an id and the "type" field of its JSON form. */
public abstract class DeezerEntity {

    /** The id of the object. */
    public final long id;

    protected DeezerEntity(final JSONObject json) {
        this.id = json.optLong("id");
    }

    /** @return the id of the object. */
    public final long getId() {
        return id;
    }

    /** @return the type of the object, one of the literal type names of the API ("track", "album"...). */
    public abstract String getType();

    /**
     * @return the JSON form of this object, as the API sends it.
     * @throws JSONException if a value can't be written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", getType());
        return json;
    }

    @Override
    public String toString() {
        return getType() + "#" + id;
    }

    /**
     * Reads the "type" field of an object of the API and builds the matching model.
     *
     * @param json the object.
     * @return the model, or null if the type is not a known one.
     * @throws JSONException if a field the model needs is missing.
     */
    public static DeezerEntity fromJson(final JSONObject json) throws JSONException {
        switch (json.optString("type")) {
            case Track.TYPE:
                return new Track(json);
            case Album.TYPE:
                return new Album(json);
            case Artist.TYPE:
                return new Artist(json);
            case Playlist.TYPE:
                return new Playlist(json);
            case Podcast.TYPE:
                return new Podcast(json);
            case Episode.TYPE:
                return new Episode(json);
            case User.TYPE:
                return new User(json);
            default:
                return null;
        }
    }

    /** @return the object under the given key, or null when it is absent. */
    static JSONObject child(final JSONObject json, final String key) {
        return json.optJSONObject(key);
    }

    /** @return the string under the given key, or null when it is absent. */
    static String str(final JSONObject json, final String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
