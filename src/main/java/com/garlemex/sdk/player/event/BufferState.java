package com.garlemex.sdk.player.event;

/** The states of the buffer of an audio stream. */
public enum BufferState {
    /**
     * Each change is given with the buffered percentage at that time.
     */
    STARTED,
    STOPPED,
    COMPLETED
}
