package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * A state of {@link PlayerStateMachine}. Every call a state does not override is an invalid
 * transition and throws IllegalStateException (see {@link PlayerStateHandler}).
 */
public abstract class AbstractPlayerState extends PlayerStateHandler {

    /**
     * @param state the state this object stands for.
     * @param seekAllowed whether a seek is allowed in this state.
     */
    public AbstractPlayerState(final PlayerState state, final boolean seekAllowed) {
        super(state, seekAllowed);
    }

    /** Called once the machine has entered this state and told its listeners. */
    public abstract void onEnter();

    /**
     * These defaults map each event to its transition: init to initialize, ahead to resume, behind
     * to waitForData, end to complete.
     */
    public void init(final long position, final String streamToken, final int formatId, final int streamOffset) {
        initialize(position, streamToken, formatId, streamOffset);
    }

    public void onBufferAhead() {
        resume();
    }

    public void onBufferBehind() {
        waitForData();
    }

    public void onPlaybackCompleted() {
        complete();
    }

    /**
     * Final, so every state follows isActive for seek.
     */
    public final boolean isSeekAllowed() {
        return isActive();
    }
}
