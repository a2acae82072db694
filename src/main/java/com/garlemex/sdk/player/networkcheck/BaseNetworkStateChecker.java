/*
 * Keeps the last known network availability and reports only real changes to a single registered
 * listener. Subclasses decide availability and push it through setNetworkAvailable.
 */
package com.garlemex.sdk.player.networkcheck;

abstract public class BaseNetworkStateChecker implements NetworkStateChecker {

    /**
     * Starts as true, so a first check that also finds a network notifies no one.
     */
    public boolean networkAvailable = true;

    public NetworkStateListener listener;

    public final void setNetworkAvailable(final boolean available) {
        if (networkAvailable != available) {
            networkAvailable = available;
            if (listener != null) {
                listener.networkStateChanged(networkAvailable);
            }
        }
    }

    @Override
    public final boolean isNetworkAvailable() {
        return networkAvailable;
    }

    @Override
    public final void setNetworkStateListener(final NetworkStateListener listener) {
        this.listener = listener;
    }

}
