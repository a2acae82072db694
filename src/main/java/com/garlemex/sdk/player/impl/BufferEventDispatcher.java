package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Allows to dispatch events to the buffer listeners
 * 
 * 
 */
public abstract class BufferEventDispatcher implements BufferListenerSetter {

    /**
     * Only one listener per event kind is kept; each setter replaces the previous one, and passing
     * null stops that kind of event from being delivered.
     */
    public OnBufferErrorListener errorListener;

    public OnBufferProgressListener progressListener;

    public OnBufferStateChangeListener stateChangeListener;

    /**
     * Dispatches buffer error to the {@link OnBufferErrorListener}
     * 
     * @param ex
     *            the raised exception
     * @param bufferPercent
     *            the buffer percentage
     */
    public final void notifyBufferError(Exception ex, double bufferPercent) {
        // With no error listener set, the error is dropped silently rather than rethrown.
        if (this.errorListener != null) {
            this.errorListener.onBufferError(ex, bufferPercent);
        }
    }

    /**
     * Dispatches buffer progress to the {@link OnBufferProgressListener}
     * 
     * @param bufferPercent
     *            the buffer percentage
     */
    public final void notifyBufferProgress(double bufferPercent) {
        // Progress updates are discarded while no listener is set; nothing is queued for a
        // listener set later.
        if (this.progressListener != null) {
            this.progressListener.onBufferProgress(bufferPercent);
        }
    }

    /**
     * Dispatches buffer state changes to the {@link OnBufferStateChangeListener}
     * 
     * @param newState
     *            the new state
     * @param bufferPercent
     *            the buffer percentage
     */
    public final void notifyBufferStateChange(BufferState newState, double bufferPercent) {
        if (this.stateChangeListener != null) {
            this.stateChangeListener.onBufferStateChange(newState, bufferPercent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setOnBufferErrorListener(OnBufferErrorListener errorListener) {
        // Overwrites any earlier listener instead of adding to it, unlike the list-based add
        // methods on the player.
        this.errorListener = errorListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setOnBufferProgressListener(OnBufferProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setOnBufferStateChangeListener(OnBufferStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }
}
