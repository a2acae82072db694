/*
 * Stand-in for the music service's audio streaming servers: part of the stand-in server (StandIn) that serves
 * {base}stream/{id}, the audio of a track or episode of the catalogue as a WAV file (8 kHz, 16 bit, mono: a
 * tone as long as the catalogue's duration). A track the catalogue marks unreadable is refused (403), an
 * unknown id answers 404, and a request without a well-formed stream key (header X-Stream-Key, the payload the
 * SDK's PayloadEncryptor makes: bytes 10, 11, 12, then the cipher length plus 10, then the cipher) answers 403,
 * each with the service's error body.
 */
package com.garlemex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** The audio stream endpoint of the stand-in. */
public final class StreamPart implements StandIn.Part {

    static final int SAMPLE_RATE = 8000;

    @Override
    public void attach(final HttpServer server, final String base) {
        server.createContext("/stream/", StreamPart::stream);
    }

    private static void stream(final HttpExchange ex) throws IOException {
        final String[] p = ex.getRequestURI().getPath().split("/");
        JsonObject media = null;
        try {
            media = p.length == 3 ? StandIn.catalogue().media(Long.parseLong(p[2])) : null;
        } catch (NumberFormatException e) {
            media = null;
        }
        if (media == null) {
            refuse(ex, 404, "DataException", "no data", 800);
        } else if (!Catalogue.readable(media)) {
            refuse(ex, 403, "NotAllowedException", "This track is not readable", 403);
        } else if (!wellFormedKey(ex.getRequestHeaders().getFirst("X-Stream-Key"))) {
            refuse(ex, 403, "NotAllowedException", "Missing or malformed stream key", 403);
        } else {
            final byte[] wav = wav(media.get("duration").getAsInt(), media.get("id").getAsLong());
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, wav.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(wav);
            }
        }
    }

    private static boolean wellFormedKey(final String hex) {
        if (hex == null || hex.length() < 10 || hex.length() % 2 != 0) {
            return false;
        }
        final byte[] key = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return key[0] == 10 && key[1] == 11 && key[2] == 12 && key[3] == (byte) (key.length - 4 + 10);
    }

    /** A WAV file of the given seconds of a tone whose pitch follows the id. */
    static byte[] wav(final int seconds, final long id) {
        final int samples = SAMPLE_RATE * seconds;
        final ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        final double hz = 220 + (id % 12) * 40;
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    private static void refuse(final HttpExchange ex, final int status, final String type, final String message,
                               final int code) throws IOException {
        final JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("message", message);
        error.addProperty("code", code);
        final JsonObject body = new JsonObject();
        body.add("error", error);
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
