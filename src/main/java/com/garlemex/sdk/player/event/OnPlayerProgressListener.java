/*
 * Callback reporting the playback position at each progress step.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerProgressListener {

    void onPlayerProgress(long timePosition);
}
