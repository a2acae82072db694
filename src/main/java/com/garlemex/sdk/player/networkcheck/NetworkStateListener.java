/*
 * Callback given to a NetworkStateChecker and told whether the network became available.
 */
package com.garlemex.sdk.player.networkcheck;

public interface NetworkStateListener {

    void networkStateChanged(boolean networkAvailable);
}
