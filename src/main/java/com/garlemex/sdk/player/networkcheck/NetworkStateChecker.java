package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/** Tells the player whether the network it may stream over is available. */
public interface NetworkStateChecker {

    void checkNetworkState(Context applicationContext);

    /**
     * HttpAudioStream fails at once, before any request, when this is false.
     */
    boolean isNetworkAvailable();

    void setNetworkStateListener(NetworkStateListener listener);
}
