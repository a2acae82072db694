/*
 * Callback for a playback failure, with the exception and the playback position.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerErrorListener {

    void onPlayerError(Exception exception, long timePosition);
}
