package com.garlemex.sdk.player.impl;

/**
 * Dispatches native player events to a listener
 * 
 */
public abstract class NativePlayerDispatcher implements NativePlayerAware {

    /** Defines the listener to get all the events from native player */
    public NativePlayerListener listener;

    /**
     * Allows to dispatch an error to the listener
     * 
     * @param exception
     *            the raised exception
     */
    public final void notifyError(Exception exception) {
        // With no listener set, the exception is dropped rather than thrown.
        if (this.listener != null) {
            this.listener.notifyError(exception);
        }
    }

    /**
     * Allows to dispatch the playing progress to the listener
     * 
     * @param position
     *            the current position
     */
    public final void notifyProgress(long position) {
        if (this.listener != null) {
            this.listener.notifyProgress(position);
        }
    }

    /**
     * Sets the {@link NativePlayerListener}
     * 
     * @param listener
     *            the {@link NativePlayerListener}
     */
    @Override
    public final void setNativePlayerListener(NativePlayerListener listener) {
        // Only one listener is held; a later call replaces it, and null turns off all dispatch.
        this.listener = listener;
    }
}
