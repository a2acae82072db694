/*
 * Callback for each player state change, with the position at that moment.
 */
package com.garlemex.sdk.player.event;

public interface OnPlayerStateChangeListener {

    void onPlayerStateChange(PlayerState state, long timePosition);
}
