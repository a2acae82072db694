package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Manages player's state transition according to player actions.
 * 
 * 
 */
public abstract class PlayerStateHandler {

    /**
     * Fixed for this handler's lifetime. It appears in every transition error message as the
     * "from" state.
     */
    public final PlayerState state;

    /**
     * marks the handler as active
     */
    public boolean active;

    /**
     * Constructor.
     * 
     * @param state
     *            the initial state of the player
     * @param active
     *            whether the handler is active
     */
    public PlayerStateHandler(PlayerState state, boolean active) {
        this.state = state;
        // Unlike state, active is mutable and public, so it can change after construction.
        this.active = active;
    }

    /**
     * Returns a boolean indicating the handler's activity.
     * 
     * @return the isActive
     */
    public final boolean isActive() {
        return this.active;
    }

    /**
     * Returns the state of the player
     * 
     * @return the state
     */
    public final PlayerState getState() {
        return state;
    }

    /**
     * Handles an initialize request from the player.
     * 
     * @param position
     *            the position of the item
     * @param streamToken
     *            the stream token to use to access the stream
     * @param formatId
     *            the format identifier to use
     * @param streamOffset
     *            offset from the start of the sequence to start at
     */
    public void initialize(long position, String streamToken, int formatId, int streamOffset) {
        // Every action defaults to rejecting the transition, so a subclass overrides only the
        // moves its state allows. For example, a handler built with PAUSED that does not override
        // initialize throws "Invalid transition from PAUSED to state INITIALIZING".
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.INITIALIZING);
    }

    /**
     * handles playback completion
     */
    public void complete() {
        throw new IllegalStateException("Invalid transition from " + state + " to state "
                + PlayerState.PLAYBACK_COMPLETED);
    }

    /**
     * Resets the handler to its initial state
     */
    public void reset() {
        // do nothing by default
    }

    /**
     * Releases the player.
     */
    public void release() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.RELEASED);
    }

    /**
     * Handles a request for a resume
     */
    public void resume() {
        // resume and play both name PLAYING as the target, so the message alone cannot tell which
        // of the two was called.
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PLAYING);
    }

    /**
     * Handles a request for a start
     */
    public void play() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PLAYING);
    }

    /**
     * Handles a request for a pause
     */
    public void pause() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PAUSED);
    }

    /**
     * Handles the need of buffering
     */
    public void waitForData() {
        throw new IllegalStateException("Invalid transition from " + state + " to state "
                + PlayerState.WAITING_FOR_DATA);
    }

    /**
     * Handles a request for a stop.
     */
    public void stop() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.STOPPED);
    }
}
