/*
 * Checked exception for a refused stream token, built from a message and an optional cause.
 */
package com.garlemex.sdk.player.exception;

public class InvalidStreamTokenException extends Exception {

    public InvalidStreamTokenException(final String message) {
        super(message);
    }

    public InvalidStreamTokenException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
