/*
 * Declares the operations a native audio player exposes: initialisation with a seek position,
 * token and sample rate, source and length setup, transport and seek, stereo volume, position and
 * identity queries, and a progress interval and listener.
 */
package com.garlemex.sdk.player.impl;

public interface NativePlayer {

    void init(long seek, int token, int sampleRate);

    void setFilePath(String path);

    void setTrackLength(long length);

    void play();

    void pause();

    void stop();

    void release();

    void seek(long seek);

    boolean setStereoVolume(float left, float right);

    int getAudioSessionId();

    long getPosition();

    long getTrackDuration();

    int getId();

    int getUniquePlayerId();

    void setPlayerProgressInterval(long progressInterval);

    void setNativePlayerListener(NativePlayerListener listener);

}
