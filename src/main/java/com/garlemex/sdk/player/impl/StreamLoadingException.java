/*
 * Thrown by StreamLoader.loadStreamKey; the cause is null when no track is known.
 */
package com.garlemex.sdk.player.impl;

public class StreamLoadingException extends Exception {

    public StreamLoadingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
