package com.garlemex.sdk.player.impl;

/** Something that gives native player events to a {@link NativePlayerListener}. */
public interface NativePlayerAware {

    void setNativePlayerListener(NativePlayerListener listener);
}
