/*
 * Album model built from an API JSON object. The base reads the id and the image fields with the
 * "cover" prefix, and this class adds the title, the track count and an optional nested artist.
 * toJson writes them back, adding "artist" only when one was read.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An album; its cover is its image. */
public class Album extends DeezerEntity {

    public static final String TYPE = "album";

    public final String title;
    public final int nbTracks;
    public final Artist artist;

    public Album(final JSONObject json) {
        super(json, "cover");
        title = str(json, "title");
        // optInt yields 0 when "nb_tracks" is missing.
        nbTracks = json.optInt("nb_tracks");
        JSONObject a = child(json, "artist");
        artist = a == null ? null : new Artist(a);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getTitle() {
        return title;
    }

    public int getNbTracks() {
        return nbTracks;
    }

    public Artist getArtist() {
        return artist;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("title", title);
        json.put("nb_tracks", nbTracks);
        if (artist != null) {
            json.put("artist", artist.toJson());
        }
        return json;
    }
}
