package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every object of the Deezer API: an id, the "type" field of its JSON form, and its image
 * (picture_medium/picture_big, or cover_medium/cover_big for an album; null where it has none).
 */
public abstract class DeezerEntity {

    /** The id of the object. */
    public final long id;
    /** The prefix of the image fields: "picture", or "cover" for an album. */
    private final String imageKey;
    public final String mediumImageUrl;
    public final String bigImageUrl;

    protected DeezerEntity(final JSONObject json) {
        this(json, "picture");
    }

    protected DeezerEntity(final JSONObject json, final String imageKey) {
        // 0 when "id" is missing or not a number.
        this.id = json.optLong("id");
        this.imageKey = imageKey;
        // For example, the imageKey "cover" reads "cover_medium" and "cover_big".
        mediumImageUrl = str(json, imageKey + "_medium");
        bigImageUrl = str(json, imageKey + "_big");
    }

    /** @return the id of the object. */
    public final long getId() {
        return id;
    }

    public String getMediumImageUrl() {
        return mediumImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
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
        // org.json drops a key that is put with null, so a missing image URL stays absent in the
        // output, as it was in the input.
        json.put(imageKey + "_medium", mediumImageUrl);
        json.put(imageKey + "_big", bigImageUrl);
        return json;
    }

    @Override
    public String toString() {
        // For example, "album#42".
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
        // A missing "type" reads as "", which falls to default and gives null, so the switch never
        // sees null.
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
        // Also null when the value is present but is not an object.
        return json.optJSONObject(key);
    }

    /** @return the string under the given key, or null when it is absent. */
    static String str(final JSONObject json, final String key) {
        // isNull covers both a missing key and JSON null. Without it, a JSON null would come back
        // as the text "null".
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
