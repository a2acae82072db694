/*
 * Declares a single-stream player. It is set up with init and driven by transport calls. It can be
 * asked for its state, position, duration and audio session. Listeners come in six kinds, three
 * about buffering and three about playback, each added and removed through its own pair of calls.
 */
package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/** A player of one audio stream at a time, driven by a stream token. */
public interface Player {

    /**
     * Takes the start position, stream token, format id and stream offset; AudioTrackPlayer.init
     * takes the same values except the token.
     */
    void init(long position, String streamToken, int formatId, int streamOffset);

    void play();

    void pause();

    void stop();

    void seek(long position);

    void release();

    /**
     * Lets callers check, before calling seek, whether the current state permits it.
     */
    boolean isAllowedToSeek();

    int getAudioSessionId();

    long getTrackDuration();

    PlayerState getPlayerState();

    long getPosition();

    /**
     * Sets the spacing between progress events.
     */
    void setPlayerProgressInterval(long progressInterval);

    /**
     * Sets the left and right channel gains; the boolean reports whether the change succeeded.
     */
    boolean setStereoVolume(float leftVolume, float rightVolume);

    void addOnBufferErrorListener(OnBufferErrorListener listener);

    void addOnBufferProgressListener(OnBufferProgressListener listener);

    void addOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnPlayerProgressListener(OnPlayerProgressListener listener);

    void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void removeOnBufferErrorListener(OnBufferErrorListener listener);

    void removeOnBufferProgressListener(OnBufferProgressListener listener);

    void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

    void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);
}
