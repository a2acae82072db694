package com.garlemex.sdk.player.event;

/** The states of a player, as {@link com.garlemex.sdk.player.impl.PlayerStateMachine} enters them. */
public enum PlayerState {
    STARTED,
    INITIALIZING,
    READY,
    PLAYING,
    PAUSED,
    WAITING_FOR_DATA,
    /**
     * The state TrackListPlayer uses to move to the next track.
     */
    PLAYBACK_COMPLETED,
    STOPPED,
    /**
     * Final: TrackListPlayer refuses to play once in it.
     */
    RELEASED
}
