package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.impl.StreamRights;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayDeque;
import java.util.Deque;

/** Plays a radio: its tracks in order, as a radio (no seek); skips are limited. */
public class RadioPlayer extends TrackListPlayer {

    /** The radios that can be played. */
    public enum RadioType {
        /** The radio of a user, by the user's id: the user's flow. */
        USER
    }

    /** The most skips a radio allows in an hour. */
    public static final int MAX_SKIPS_PER_HOUR = 6;

    /**
     * Times in ms of the accepted skips, oldest first; purged to the last hour, it never holds
     * more than MAX_SKIPS_PER_HOUR entries.
     */
    public final Deque<Long> skipTimes = new ArrayDeque<Long>();

    public RadioPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    /**
     * RADIO mode plays the stream as a radio, without seek.
     */
    @Override
    protected StreamRights.StreamMode getStreamMode() {
        return StreamRights.StreamMode.RADIO;
    }

    /** Fetches the tracks of the radio (the flow of the user radioId) and plays them. */
    public void playRadio(RadioType radioType, long radioId) {
        // Always starts from the first track of the flow.
        playList(radioId, 0, new DeezerRequest("user/" + radioId + "/flow"));
    }

    /** Skips to the next track, unless the hour's skips are used up (the listeners are told). */
    @Override
    public boolean skipToNextTrack() {
        final long now = System.currentTimeMillis();
        // Drops skips older than 3 600 000 ms, so a skip made at time t frees its slot once now -
        // t exceeds that.
        while (!skipTimes.isEmpty() && now - skipTimes.peekFirst() > 3600 * 1000L) {
            skipTimes.pollFirst();
        }
        // With six skips in the last hour the seventh is refused; only RadioPlayerListener
        // listeners hear of it.
        if (skipTimes.size() >= MAX_SKIPS_PER_HOUR) {
            notifyListeners(new Notice() {
                @Override
                public void tell(final PlayerWrapperListener listener) {
                    if (listener instanceof RadioPlayerListener) {
                        ((RadioPlayerListener) listener).onTooManySkipsException();
                    }
                }
            });
            return false;
        }
        final boolean skipped = super.skipToNextTrack();
        // Only a skip that happened uses a slot; one refused at the end of the list costs nothing.
        if (skipped) {
            skipTimes.addLast(now);
        }
        return skipped;
    }
}
