/*
 * Builds a track model from a JSON object and reads its nested "artist" and "album" objects into
 * their own models. toJson adds both back on top of what the parent class writes.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A track of the catalogue. */
public class Track extends PlayableEntity {

    public static final String TYPE = "track";

    public final Artist artist;
    public final Album album;

    public Track(final JSONObject json) throws JSONException {
        super(json);
        // Each nested object is optional. When child gives null, the field stays null, and toJson
        // then leaves that key out instead of writing it.
        JSONObject a = child(json, "artist");
        artist = a == null ? null : new Artist(a);
        JSONObject al = child(json, "album");
        album = al == null ? null : new Album(al);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (artist != null) {
            json.put("artist", artist.toJson());
        }
        if (album != null) {
            json.put("album", album.toJson());
        }
        return json;
    }
}
