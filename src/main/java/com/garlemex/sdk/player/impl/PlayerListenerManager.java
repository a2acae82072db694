/*
 * Fans each buffer and player event out to every listener registered for it, keeping one list per
 * event kind: three for buffer error, progress and state change, and three for player error,
 * progress and state change. The add and remove methods required by Player edit those lists, and
 * each notify method walks the matching list in registration order, passing its arguments
 * unchanged. Unlike BufferEventDispatcher and NativePlayerDispatcher, which hold a single nullable
 * listener each, this class supports many listeners per event. The other Player methods are left
 * to subclasses, which call the notify methods when events occur.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages all the listeners
 * 
 */
public abstract class PlayerListenerManager implements Player {

    // Buffer listener
    public final List<OnBufferErrorListener> bufferErrorListeners = new ArrayList<OnBufferErrorListener>();

    /**
     * The list reference is final but its contents are public and can be changed directly,
     * bypassing the add and remove methods.
     */
    public final List<OnBufferProgressListener> bufferProgressListeners = new ArrayList<OnBufferProgressListener>();

    public final List<OnBufferStateChangeListener> bufferStateChangeListeners = new ArrayList<OnBufferStateChangeListener>();

    // Player listener
    public final List<OnPlayerErrorListener> playerErrorListeners = new ArrayList<OnPlayerErrorListener>();

    /**
     * Order in each list is the order of registration, and dispatch follows that order.
     */
    public final List<OnPlayerProgressListener> playerProgressListeners = new ArrayList<OnPlayerProgressListener>();

    public final List<OnPlayerStateChangeListener> playerStateChangeListeners = new ArrayList<OnPlayerStateChangeListener>();

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnBufferErrorListener(OnBufferErrorListener bufferErrorListener) {
        // Neither duplicates nor null are rejected: a listener added twice is called twice per
        // event, and a null entry makes every later dispatch of this event throw a
        // NullPointerException when it is reached.
        this.bufferErrorListeners.add(bufferErrorListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnBufferProgressListener(OnBufferProgressListener bufferProgressListener) {
        this.bufferProgressListeners.add(bufferProgressListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnBufferStateChangeListener(OnBufferStateChangeListener bufferStateChangeListener) {
        this.bufferStateChangeListeners.add(bufferStateChangeListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener) {
        this.playerErrorListeners.add(playerErrorListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnPlayerProgressListener(OnPlayerProgressListener playerProgressListener) {
        this.playerProgressListeners.add(playerProgressListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addOnPlayerStateChangeListener(OnPlayerStateChangeListener playerStateChangeListener) {
        this.playerStateChangeListeners.add(playerStateChangeListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnBufferErrorListener(OnBufferErrorListener bufferErrorListener) {
        // Removes only the first entry equal to the argument, so a listener added twice must be
        // removed twice; removing a listener that was never added changes nothing.
        this.bufferErrorListeners.remove(bufferErrorListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnBufferProgressListener(OnBufferProgressListener bufferProgressListener) {
        this.bufferProgressListeners.remove(bufferProgressListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnBufferStateChangeListener(OnBufferStateChangeListener bufferStateChangeListener) {
        this.bufferStateChangeListeners.remove(bufferStateChangeListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener) {
        this.playerErrorListeners.remove(playerErrorListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnPlayerProgressListener(OnPlayerProgressListener playerProgressListener) {
        this.playerProgressListeners.remove(playerProgressListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener playerStateChangeListener) {
        // Removal during a notify loop on the same list makes that loop fail with
        // ConcurrentModificationException, so listeners should not unregister themselves from
        // inside their callback.
        this.playerStateChangeListeners.remove(playerStateChangeListener);
    }

    /**
     * Dispatches the buffer error
     * 
     * @param ex
     *            the root exception
     * @param bufferPercent
     *            the buffer percentage
     */
    public final void notifyBufferError(Exception ex, double bufferPercent) {
        // An empty list makes this a no-op; there is no null check on each listener.
        for (OnBufferErrorListener listener : this.bufferErrorListeners) {
            // An exception thrown by a listener leaves this loop at once, so listeners after it in
            // the list miss this event.
            listener.onBufferError(ex, bufferPercent);
        }
    }

    /**
     * Handles the buffer progress notification
     * 
     * @param bufferPercent
     *            the percentage filled
     */
    public final void notifyBufferProgress(double bufferPercent) {
        for (OnBufferProgressListener listener : this.bufferProgressListeners) {
            // The percentage is passed through as given; no range check is made here.
            listener.onBufferProgress(bufferPercent);
        }
    }

    /**
     * Dispatches buffer state changes
     * 
     * @param newState
     *            the new state
     * @param bufferPercent
     *            the buffer percentage
     */
    public final void notifyBufferStateChange(BufferState newState, double bufferPercent) {
        // The same state and percentage reach every listener; this method does not track or
        // compare against a previous state.
        for (OnBufferStateChangeListener listener : this.bufferStateChangeListeners) {
            listener.onBufferStateChange(newState, bufferPercent);
        }
    }

    /**
     * Dispatches the player error
     * 
     * @param ex
     *            the root exception
     * @param position
     *            the current position in the track
     */
    public final void notifyPlayerError(Exception ex, long position) {
        // Runs on the caller's thread with no locking, so listeners registered from another thread
        // may or may not see a given event.
        for (OnPlayerErrorListener listener : this.playerErrorListeners) {
            listener.onPlayerError(ex, position);
        }
    }

    /**
     * Handles the player notification
     * 
     * @param position
     *            the current position
     */
    public final void notifyPlayerProgress(long position) {
        for (OnPlayerProgressListener listener : this.playerProgressListeners) {
            // The position is forwarded unchanged; its unit is whatever the caller supplies.
            listener.onPlayerProgress(position);
        }
    }

    /**
     * Dispatches player state changes
     * 
     * @param newState
     *            the new state
     * @param position
     *            the position in the track
     */
    public final void notifyPlayerStateChange(PlayerState newState, long position) {
        for (OnPlayerStateChangeListener listener : this.playerStateChangeListeners) {
            // As with every notify method here, adding a listener from inside this callback also
            // ends the loop with ConcurrentModificationException.
            listener.onPlayerStateChange(newState, position);
        }
    }
}
