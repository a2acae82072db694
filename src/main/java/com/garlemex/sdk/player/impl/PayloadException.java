/*
 * Checked wrapper that keeps whatever made PayloadEncoder.encrypt fail as its cause.
 */
package com.garlemex.sdk.player.impl;

public class PayloadException extends Exception {

    public PayloadException(final Throwable cause) {
        super(cause);
    }
}
