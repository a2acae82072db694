/*
 * Stand-in for the music service's servers (its public REST API and its sign-in page), which can't be had here.
 * A small HTTP server on 127.0.0.1 (free port, JDK com.sun.net.httpserver), started once per class loader by
 * start(), which also writes the setting the SDK reads (System properties garlemex.api.url = {base}api/,
 * garlemex.connect.url = {base}connect/, garlemex.live.url = {base}live/) and returns {base} ("http://127.0.0.1:port/").
 * All answers are worked out from the catalogue file stubs/resources/standin/catalogue.json (class Catalogue).
 *
 * Endpoints under {base}api/ (JSON; GET, POST for log/listen too):
 *   {type}/{id}               track, album, artist, playlist, podcast, episode, user; "type" = the type name.
 *                             user/me = the user of the access_token parameter (email only there).
 *   {type}/{id}/{connection}  pages: album/tracks, playlist/tracks, podcast/episodes,
 *                             user/tracks|albums|playlists|podcasts|flow (id or "me"); the flow is the user's radio.
 *   chart/0/tracks;  search/track?q=, matching title, artist or album, ignoring case.
 *   log/listen                records its parameters (listens()) with "user" and, read from its "track" record
 *                             (songId|mode|preview XOR token, URL-safe Base64), "song", "mode", "preview"; answers true.
 * Pages: {"data":[...],"next":absolute url with index=&limit=} ("next" only while more remain); parameters index
 *   (default 0) and limit: by default PAGE_SIZE = 25 (the service's) for the chart and a search, LIST_PAGE_SIZE = 5
 *   for the other lists, small so that the user's library and the lists the players follow really take 2-3 pages.
 * Errors (HTTP 200, as the service does): {"error":{"type":"OAuthException","message":..,"code":300}} for a
 *   missing/unknown/expired token on a "me" path; DataException "no data" 800 for an unknown path or object;
 *   ParameterException 500 for a parameter that is no number.
 * Fields: only those the SDK and the app read. Tracks carry "readable" (false for the one unplayable track of the
 *   catalogue) and "stream" = {base}stream/{id}, episodes "stream" too; albums and playlists carry "nb_tracks"
 *   (a playlist asked for as an object "tracks":{"data":[..]} too). Pictures (_medium, _big) point at
 *   {base}images/..., a placeholder. The catalogue's durations (30 s to 4 min) are the lengths of the streams.
 * Sign-in: {base}connect/oauth/auth.php?app_id=&perms=&redirect_uri=&response_type=token approves at once:
 *   302 to redirect_uri#access_token=<new token>&expires=<3600, or 0 with perms offline_access>; token() makes one too.
 *
 * Other parts (the audio stream at {base}stream/{id}, the live channel) live in their own files of this package:
 * a class implementing StandIn.Part (public, no-argument constructor), named on its own line in
 * stubs/resources/META-INF/services/com.garlemex.standin.StandIn$Part (the owner of the part adds that line), is
 * attached by start() after the setting is written: it may create contexts on the server it is handed and set
 * garlemex.live.url to its own address. It may use catalogue() (media(id) = track or episode, Catalogue.readable(..))
 * and userOf(token).
 */
package com.garlemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** The stand-in server of the music service (see the comment above). */
public final class StandIn {

    /** A part of the stand-in written in another file, attached when the server starts. */
    public interface Part {
        void attach(HttpServer server, String base);
    }

    /** Default page size of the chart and a search: the service's. */
    public static final int PAGE_SIZE = 25;
    /** Default page size of the other lists. */
    public static final int LIST_PAGE_SIZE = 5;
    /** Life of a token without the offline_access permission, in seconds. */
    static final int TOKEN_LIFE = 3600;

    private static HttpServer server;
    private static String base;
    private static Catalogue catalogue;
    /** Access token -> {user id, expiry in ms or 0 for never}. */
    private static final Map<String, long[]> TOKENS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> LISTENS = Collections.synchronizedList(new ArrayList<>());

    private StandIn() {
    }

    /** Starts the server once, writes the setting and returns the base URL (ends with "/"). */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            catalogue = Catalogue.load();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/api/", StandIn::api);
            s.createContext("/connect/", StandIn::connect);
            s.createContext("/images/", StandIn::image);
            s.start();
            server = s;
            base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty("garlemex.api.url", base + "api/");
            System.setProperty("garlemex.connect.url", base + "connect/");
            System.setProperty("garlemex.live.url", base + "live/");
            for (Part part : ServiceLoader.load(Part.class, StandIn.class.getClassLoader())) {
                part.attach(s, base);
            }
            return base;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static Catalogue catalogue() {
        return catalogue;
    }

    /** The listens logged through log/listen so far, oldest first (parameters plus "user" when known). */
    public static List<Map<String, String>> listens() {
        synchronized (LISTENS) {
            return new ArrayList<>(LISTENS);
        }
    }

    /** Issues a new access token of the catalogue user, as a sign-in does (valid TOKEN_LIFE seconds). */
    public static String token() {
        return issue(TOKEN_LIFE);
    }

    /** The user id of a valid access token, or null. */
    public static Long userOf(final String token) {
        long[] entry = token == null ? null : TOKENS.get(token);
        if (entry == null || (entry[1] != 0 && entry[1] < System.currentTimeMillis())) {
            return null;
        }
        return entry[0];
    }

    private static String issue(final int seconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
        TOKENS.put(token, new long[] {catalogue.user().get("id").getAsLong(), expiry});
        return token;
    }

    // ---------------------------------------------------------------- sign-in

    private static void connect(final HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex);
        String redirect = q.get("redirect_uri");
        if (!ex.getRequestURI().getPath().endsWith("/oauth/auth.php") || redirect == null
                || !"token".equals(q.get("response_type"))) {
            send(ex, 400, error("OAuthException", "Invalid sign-in request", 300).toString(), "application/json");
            return;
        }
        int life = q.getOrDefault("perms", "").contains("offline_access") ? 0 : TOKEN_LIFE;
        ex.getResponseHeaders().set("Location", redirect + "#access_token=" + issue(life) + "&expires=" + life);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    // ---------------------------------------------------------------- REST API

    /** A failure answered as the service's error body. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final JsonObject body;

        ApiError(final String type, final String message, final int code) {
            super(message);
            body = error(type, message, code);
        }
    }

    private static JsonObject error(final String type, final String message, final int code) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("message", message);
        e.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", e);
        return body;
    }

    private static ApiError noData() {
        return new ApiError("DataException", "no data", 800);
    }

    private static void api(final HttpExchange ex) throws IOException {
        String answer;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            answer = answer(path, path.isEmpty() ? new String[0] : path.split("/"), params(ex));
        } catch (ApiError e) {
            answer = e.body.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("Exception", String.valueOf(e), 100).toString();
        }
        send(ex, 200, answer, "application/json");
    }

    private static String answer(final String path, final String[] p, final Map<String, String> q)
            throws ApiError {
        if (p.length == 0) {
            throw noData();
        }
        if (p.length == 2 && p[0].equals("log") && p[1].equals("listen")) {
            Map<String, String> listen = new LinkedHashMap<>(q);
            Long user = userOf(q.get("access_token"));
            if (user != null) {
                listen.put("user", String.valueOf(user));
                decodeListen(q.get("track"), q.get("access_token"), listen);
            }
            LISTENS.add(listen);
            return "true";
        }
        if (path.equals("search/track")) {
            return page(path, q, catalogue.searchTracks(q.getOrDefault("q", "")), "track", PAGE_SIZE).toString();
        }
        if (path.equals("chart/0/tracks")) {
            return page(path, q, catalogue.list("track", catalogue.chart()), "track", PAGE_SIZE).toString();
        }
        if (p.length < 2 || p.length > 3) {
            throw noData();
        }
        String type = p[0];
        long id = id(type, p[1], q);
        JsonObject entry = catalogue.get(type, id);
        if (entry == null) {
            throw noData();
        }
        if (p.length == 2) {
            return render(type, entry, p[1].equals("me") ? OWNER : FULL).toString();
        }
        List<JsonObject> items;
        String itemType;
        switch (type + "/" + p[2]) {
            case "album/tracks":
                items = catalogue.where("track", "album", id);
                itemType = "track";
                break;
            case "playlist/tracks":
                items = catalogue.list("track", entry.getAsJsonArray("tracks"));
                itemType = "track";
                break;
            case "podcast/episodes":
                items = catalogue.where("episode", "podcast", id);
                itemType = "episode";
                break;
            case "user/tracks":
            case "user/albums":
            case "user/playlists":
            case "user/podcasts":
                itemType = p[2].substring(0, p[2].length() - 1);
                items = catalogue.list(itemType, entry.getAsJsonObject("library").getAsJsonArray(p[2]));
                break;
            case "user/flow":
                items = catalogue.list("track", entry.getAsJsonArray("flow"));
                itemType = "track";
                break;
            default:
                throw noData();
        }
        return page(path, q, items, itemType, LIST_PAGE_SIZE).toString();
    }

    /**
     * Reads the record a listen carries: "songId|mode|preview" XORed with the access token, in URL-safe Base64;
     * puts "song", "mode" and "preview" when it reads so.
     */
    private static void decodeListen(final String track, final String token, final Map<String, String> into) {
        byte[] bytes;
        try {
            bytes = Base64.getUrlDecoder().decode(track == null ? "" : track);
        } catch (IllegalArgumentException e) {
            return;
        }
        StringBuilder record = new StringBuilder();
        for (int i = 0; i < bytes.length && i < token.length(); i++) {
            record.append((char) ((bytes[i] ^ token.charAt(i)) & 0xFF));
        }
        String[] parts = record.toString().split("\\|");
        if (parts.length == 3 && parts[0].matches("\\d+")) {
            into.put("song", parts[0]);
            into.put("mode", parts[1]);
            into.put("preview", parts[2]);
        }
    }

    /** The id of a path; "me" stands for the user of the access token. */
    private static long id(final String type, final String text, final Map<String, String> q) throws ApiError {
        if (type.equals("user") && text.equals("me")) {
            String token = q.get("access_token");
            if (token == null || token.isEmpty()) {
                throw new ApiError("OAuthException",
                        "An active access token must be used to query information about the current user", 300);
            }
            Long user = userOf(token);
            if (user == null) {
                throw new ApiError("OAuthException", "Invalid OAuth access token.", 300);
            }
            return user;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw noData();
        }
    }

    private static int number(final Map<String, String> q, final String name, final int fallback)
            throws ApiError {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError("ParameterException", "Wrong parameter type: " + name, 500);
        }
    }

    /** One page of the items (size pageSize unless a limit is given), with the absolute "next" address. */
    private static JsonObject page(final String path, final Map<String, String> q, final List<JsonObject> items,
                                   final String type, final int pageSize) throws ApiError {
        int index = Math.max(0, number(q, "index", 0));
        int limit = number(q, "limit", pageSize);
        if (limit < 1) {
            limit = pageSize;
        }
        JsonArray data = new JsonArray();
        for (int i = index; i < Math.min(items.size(), index + limit); i++) {
            data.add(render(type, items.get(i), ITEM));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        if (index + limit < items.size()) {
            page.addProperty("next", address(path, q, index + limit, limit));
        }
        return page;
    }

    private static String address(final String path, final Map<String, String> q, final int index,
                                  final int limit) {
        StringBuilder url = new StringBuilder(base).append("api/").append(path).append('?');
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().equals("q")) {
                url.append("q=").append(encode(e.getValue())).append('&');
            }
        }
        return url.append("index=").append(index).append("&limit=").append(limit).toString();
    }

    // ---------------------------------------------------------------- JSON of the catalogue entries

    /** How much of an entry is rendered: inside another entry, as a page item, as the object asked for. */
    private static final int NESTED = 0, ITEM = 1, FULL = 2, OWNER = 3;

    private static JsonObject render(final String type, final JsonObject e, final int depth) {
        long id = e.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        switch (type) {
            case "track":
                o.addProperty("readable", Catalogue.readable(e));
                o.add("title", e.get("title"));
                o.addProperty("stream", base + "stream/" + id);
                o.add("artist", render("artist", catalogue.get("artist", e.get("artist").getAsLong()), NESTED));
                o.add("album", render("album", catalogue.get("album", e.get("album").getAsLong()), NESTED));
                break;
            case "album":
                o.add("title", e.get("title"));
                pictures(o, "cover", type, id);
                if (depth == NESTED) {
                    break;
                }
                o.addProperty("nb_tracks", catalogue.where("track", "album", id).size());
                o.add("artist", render("artist", catalogue.get("artist", e.get("artist").getAsLong()), NESTED));
                break;
            case "artist":
                o.add("name", e.get("name"));
                break;
            case "playlist": {
                List<JsonObject> tracks = catalogue.list("track", e.getAsJsonArray("tracks"));
                o.add("title", e.get("title"));
                o.addProperty("nb_tracks", tracks.size());
                pictures(o, "picture", type, id);
                o.add("creator", render("user", catalogue.get("user", e.get("creator").getAsLong()), NESTED));
                if (depth >= FULL) {
                    o.add("tracks", list(tracks, "track"));
                }
                break;
            }
            case "podcast":
                o.add("title", e.get("title"));
                pictures(o, "picture", type, id);
                break;
            case "episode":
                o.add("title", e.get("title"));
                o.addProperty("stream", base + "stream/" + id);
                break;
            case "user":
                o.add("name", e.get("name"));
                if (depth == OWNER) {
                    o.add("email", e.get("email"));
                }
                pictures(o, "picture", type, id);
                break;
            default:
                break;
        }
        o.addProperty("type", type);
        return o;
    }

    private static JsonObject list(final List<JsonObject> items, final String type) {
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            data.add(render(type, item, ITEM));
        }
        JsonObject list = new JsonObject();
        list.add("data", data);
        return list;
    }

    /** picture_medium and _big (or cover_...), both at the placeholder of this entry. */
    private static void pictures(final JsonObject o, final String name, final String type, final long id) {
        String url = base + "images/" + type + "/" + id + ".png";
        for (String size : new String[] {"medium", "big"}) {
            o.addProperty(name + "_" + size, url + "?size=" + size);
        }
    }

    // ---------------------------------------------------------------- pictures

    /** A placeholder picture: one solid square, its colour telling the type of the entry apart. */
    private static void image(final HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        String type = p.length > 2 ? p[2] : "";
        Color colour;
        switch (type) {
            case "album": colour = new Color(0x3F51B5); break;
            case "playlist": colour = new Color(0xE91E63); break;
            case "podcast": colour = new Color(0xFF9800); break;
            default: colour = new Color(0x607D8B); break;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query parameters, and for a POST the form parameters of its body too. */
    private static Map<String, String> params(final HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), q);
            }
        }
        return q;
    }

    private static void parse(final String query, final Map<String, String> into)
            throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    private static String encode(final String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(final HttpExchange ex, final int status, final String body, final String type)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
