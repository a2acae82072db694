/*
 * Playlist model built from API JSON: the title, an optional creator parsed as a User, and tracks
 * only when the JSON has a "tracks" object. A null list means no track list was sent, while an
 * empty list means the "data" array had no items.
 */
package com.garlemex.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A playlist; a list item carries no tracks (getTracks is null then). */
public class Playlist extends DeezerEntity {

    public static final String TYPE = "playlist";

    public final String title;
    public final User creator;
    public final List<Track> tracks;

    public Playlist(final JSONObject json) throws JSONException {
        super(json);
        title = str(json, "title");
        JSONObject c = child(json, "creator");
        creator = c == null ? null : new User(c);
        JSONObject t = child(json, "tracks");
        if (t == null) {
            tracks = null;
        } else {
            tracks = new ArrayList<Track>();
            // getJSONArray throws JSONException when "tracks" has no "data" array, which is why
            // the constructor declares it.
            JSONArray data = t.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                tracks.add(new Track(data.getJSONObject(i)));
            }
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getTitle() {
        return title;
    }

    public User getCreator() {
        return creator;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        if (creator != null) {
            json.put("creator", creator.toJson());
        }
        if (tracks != null) {
            JSONArray data = new JSONArray();
            for (Track track : tracks) {
                data.put(track.toJson());
            }
            // Tracks are written back in the same {"data": [...]} shape, so passing the output to
            // the constructor reads them again.
            json.put("tracks", new JSONObject().put("data", data));
        }
        return json;
    }
}
