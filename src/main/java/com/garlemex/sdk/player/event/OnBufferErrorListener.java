/*
 * Callback for a buffering failure, with the exception and the percent buffered.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferErrorListener {

    void onBufferError(Exception exception, double bufferPercent);
}
