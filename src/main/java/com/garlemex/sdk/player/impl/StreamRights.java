package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rights of each native player (by its id) on the track it is given: the stream token of the
 * track, then what the service answers for it (whether it may be played, and its stream address).
 */
public final class StreamRights {

    /** How a stream is played: on demand (seekable) or as a radio. */
    public enum StreamMode {
        MOD,
        RADIO
    }

    /** The track of a stream token. */
    public static final class StreamInfo {

        public final String token;
        public final long songId;
        /**
         * Fixed when the token is made: true if there was no valid session then.
         */
        public final boolean preview;

        public StreamInfo(final String token, final long songId, final boolean preview) {
            this.token = token;
            this.songId = songId;
            this.preview = preview;
        }

        public long getSongId() {
            return songId;
        }

        /** @return true if the track is played without a user session. */
        public boolean isPreview() {
            return preview;
        }
    }

    public final DeezerConnect deezerConnect;
    public final StreamMode streamMode;
    /**
     * Both maps are keyed by player id. A url is only present once the player's current token
     * passed checkStreamToken.
     */
    public final Map<Integer, StreamInfo> infos = new ConcurrentHashMap<Integer, StreamInfo>();
    public final Map<Integer, String> urls = new ConcurrentHashMap<Integer, String>();

    public StreamRights(final DeezerConnect deezerConnect, final StreamMode streamMode) {
        this.deezerConnect = deezerConnect;
        this.streamMode = streamMode;
    }

    /**
     * Gives the player the track to play next.
     *
     * @return the stream token of the track: its address in the API.
     */
    public String newStreamToken(final int playerId, final PlayableEntity entity) {
        // Example: a type "track" and id 42 give "track/42".
        final String token = entity.getType() + "/" + entity.getId();
        // Dropped first, so the address of the previous track is never returned for the new one
        // before it is checked.
        urls.remove(playerId);
        infos.put(playerId, new StreamInfo(token, entity.getId(), !deezerConnect.isSessionValid()));
        return token;
    }

    /**
     * Asks the service for the rights of the user on the track of the token, and keeps its stream address.
     *
     * @param streamToken the token given by {@link #newStreamToken}.
     * @param userId the access token of the user, or the application id without a session.
     * @param playerId the id of the native player.
     */
    public void checkStreamToken(final String streamToken, final String userId, final int playerId)
            throws InvalidStreamTokenException, NotAllowedToPlayThatSongException {
        final StreamInfo info = infos.get(playerId);
        // Only the last token given to this player is accepted; an older one, or a null userId, is
        // refused.
        if (info == null || !info.token.equals(streamToken) || userId == null) {
            throw new InvalidStreamTokenException("Unknown stream token " + streamToken);
        }
        final JSONObject rights;
        try {
            rights = new JSONObject(deezerConnect.requestSync(new DeezerRequest(streamToken)));
        } catch (DeezerError e) {
            // DataException means the service has no such track. Any other service error means the
            // track may not be played.
            if ("DataException".equals(e.getErrorType())) {
                throw new InvalidStreamTokenException("No track for the stream token " + streamToken, e);
            }
            throw new NotAllowedToPlayThatSongException(e.getMessage(), e);
        } catch (IOException | JSONException e) {
            throw new NotAllowedToPlayThatSongException("The rights of " + streamToken + " could not be read", e);
        }
        // A JSON null stream counts as missing, whatever optString would make of it.
        final String url = rights.isNull("stream") ? null : rights.optString("stream", null);
        // A missing readable field counts as true. The track plays only when readable is not false
        // and there is a stream address.
        if (!rights.optBoolean("readable", true) || url == null) {
            throw new NotAllowedToPlayThatSongException("The track " + info.songId + " can't be played");
        }
        // Kept only after every check passed.
        urls.put(playerId, url);
    }

    public String getStreamUrl(final int playerId) {
        return urls.get(playerId);
    }

    public StreamMode getStreamMode(final int playerId) {
        // Every player shares the one mode given to the constructor.
        return streamMode;
    }

    public StreamInfo getStreamInfo(final int playerId) {
        return infos.get(playerId);
    }
}
