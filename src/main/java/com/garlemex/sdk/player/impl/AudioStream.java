package com.garlemex.sdk.player.impl;

/** The audio of one track, buffered from its address into a file the native player reads. */
public interface AudioStream extends BufferListenerSetter {

    /** Starts buffering; the buffer events follow on the thread that called this. */
    void start();

    /** Stops buffering and forgets the buffered data. */
    void stop();

    /** @return the length of the track in milliseconds, 0 until it is known. */
    long getTrackLength();

    /** @return the file that holds the buffered audio (a WAV file). */
    String getFilePath();
}
