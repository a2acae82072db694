package com.garlemex.sdk.player.impl;

/** Hands the events a native player dispatches on to a {@link NativePlayerCallback}. */
public final class NativePlayerListener {

    public final NativePlayerCallback callback;

    /**
     * Events are passed on at once, on the thread that dispatches them.
     */
    public NativePlayerListener(final NativePlayerCallback callback) {
        this.callback = callback;
    }

    public void notifyError(final Exception exception) {
        callback.onPlayerError(exception);
    }

    public void notifyProgress(final long position) {
        callback.onPlayerProgress(position);
    }
}
