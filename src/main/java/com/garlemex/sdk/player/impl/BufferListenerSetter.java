/*
 * Declares one setter for each buffer event kind, so a caller can register separate handlers for
 * buffering failures, for progress and for state changes.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/** Takes the one listener of each kind of buffer event. */
public interface BufferListenerSetter {

    void setOnBufferErrorListener(OnBufferErrorListener errorListener);

    void setOnBufferProgressListener(OnBufferProgressListener progressListener);

    void setOnBufferStateChangeListener(OnBufferStateChangeListener stateChangeListener);
}
