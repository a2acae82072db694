package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An album; its cover is its image. */
public class Album extends DeezerEntity {

    public static final String TYPE = "album";

    public final String title;
    public final String mediumImageUrl;
    public final String bigImageUrl;
    public final int nbTracks;
    public final Artist artist;

    public Album(final JSONObject json) {
        super(json);
        title = str(json, "title");
        mediumImageUrl = str(json, "cover_medium");
        bigImageUrl = str(json, "cover_big");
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

    public String getMediumImageUrl() {
        return mediumImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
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
        json.put("cover_medium", mediumImageUrl);
        json.put("cover_big", bigImageUrl);
        json.put("nb_tracks", nbTracks);
        if (artist != null) {
            json.put("artist", artist.toJson());
        }
        return json;
    }
}
