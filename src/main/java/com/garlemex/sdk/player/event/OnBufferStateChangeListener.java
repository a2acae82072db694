/*
 * Callback for each buffer state change, with the percent buffered then.
 */
package com.garlemex.sdk.player.event;

public interface OnBufferStateChangeListener {

    void onBufferStateChange(BufferState state, double bufferPercent);
}
