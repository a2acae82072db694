package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.PlayerState;

/** A player of the service's items (track, album, playlist, podcast, radio). */
public interface PlayerWrapper {

    /** How a wrapper goes on when a track ends. */
    enum RepeatMode {
        /** The list is played once. */
        NONE,
        /** The current track is played again. */
        ONE,
        /** The list starts again after its last track. */
        ALL
    }

    PlayerState getPlayerState();

    void stop();

    /**
     * After release, TrackListPlayer.playList throws IllegalStateException instead of playing.
     */
    void release();

    RepeatMode getRepeatMode();

    /**
     * Read each time a track ends, so a change applies from the current track's end.
     */
    void setRepeatMode(RepeatMode repeatMode);
}
