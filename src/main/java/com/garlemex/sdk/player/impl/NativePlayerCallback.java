package com.garlemex.sdk.player.impl;

/** What a player does with the events of its native player. */
public interface NativePlayerCallback {

    void onPlayerProgress(long position);

    void onPlayerError(Exception exception);
}
