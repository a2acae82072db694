/*
 * Checked exception for a song that may not be played, built from a message and an optional cause.
 */
package com.garlemex.sdk.player.exception;

public class NotAllowedToPlayThatSongException extends Exception {

    public NotAllowedToPlayThatSongException(final String message) {
        super(message);
    }

    public NotAllowedToPlayThatSongException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
