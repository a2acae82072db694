package com.garlemex.sdk.player.exception;

/** The user plays in another session: this one has been stopped. */
public class StreamLimitationException extends Exception {

    /**
     * Its message is fixed and it carries no cause.
     */
    public StreamLimitationException() {
        super("The user is playing in another session");
    }
}
