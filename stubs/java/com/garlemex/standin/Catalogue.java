/*
 * Stand-in for the music service's data: the catalogue of the stand-in server (StandIn), read once from the
 * data file stubs/resources/standin/catalogue.json that ships with it. Ids are unique across all types in
 * that file, so a stream address needs only the id (see media).
 */
package com.garlemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's catalogue: the raw entries of the data file, looked up by type and id. */
public final class Catalogue {

    /** The types of the file, each a list of entries with an "id". */
    static final String[] TYPES = {"artist", "album", "track", "playlist", "podcast", "episode"};

    private final JsonObject root;
    private final Map<String, Map<Long, JsonObject>> byType = new LinkedHashMap<>();

    Catalogue(final JsonObject root) {
        this.root = root;
        for (String type : TYPES) {
            Map<Long, JsonObject> entries = new LinkedHashMap<>();
            for (JsonElement e : root.getAsJsonArray(type + "s")) {
                entries.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
            }
            byType.put(type, entries);
        }
        Map<Long, JsonObject> users = new LinkedHashMap<>();
        users.put(user().get("id").getAsLong(), user());
        byType.put("user", users);
    }

    /** Reads the catalogue file shipped beside this class. */
    static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("/standin/catalogue.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("catalogue of the stand-in unreadable", e);
        }
    }

    /** The one user of the catalogue (with its "library" and "flow" id lists). */
    public JsonObject user() {
        return root.getAsJsonObject("user");
    }

    /** The raw entry of the given type ("track", "album", "user", ...) and id, or null. */
    public JsonObject get(final String type, final long id) {
        Map<Long, JsonObject> entries = byType.get(type);
        return entries == null ? null : entries.get(id);
    }

    public JsonObject track(final long id) {
        return get("track", id);
    }

    public JsonObject episode(final long id) {
        return get("episode", id);
    }

    /** The track or episode with this id (what a stream plays), or null. */
    public JsonObject media(final long id) {
        JsonObject track = track(id);
        return track != null ? track : episode(id);
    }

    /** False only for an entry the catalogue marks "readable": false. */
    public static boolean readable(final JsonObject media) {
        return !media.has("readable") || media.get("readable").getAsBoolean();
    }

    /** Entries of a type whose field (an id) equals the given id, in file order. */
    List<JsonObject> where(final String type, final String field, final long id) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject entry : byType.get(type).values()) {
            if (entry.has(field) && entry.get(field).getAsLong() == id) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The entries of a type named by an array of ids. */
    List<JsonObject> list(final String type, final JsonArray ids) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject entry = get(type, id.getAsLong());
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The tracks whose title, artist name or album title holds the text, ignoring case. */
    List<JsonObject> searchTracks(final String text) {
        List<JsonObject> result = new ArrayList<>();
        String needle = text.trim().toLowerCase();
        if (needle.isEmpty()) {
            return result;
        }
        for (JsonObject track : byType.get("track").values()) {
            String hay = track.get("title").getAsString() + '\n'
                    + get("artist", track.get("artist").getAsLong()).get("name").getAsString() + '\n'
                    + get("album", track.get("album").getAsLong()).get("title").getAsString();
            if (hay.toLowerCase().contains(needle)) {
                result.add(track);
            }
        }
        return result;
    }

    /** The tracks of the chart. */
    JsonArray chart() {
        return root.getAsJsonObject("charts").getAsJsonArray("tracks");
    }
}
