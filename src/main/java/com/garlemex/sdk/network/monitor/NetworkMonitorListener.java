package com.garlemex.sdk.network.monitor;

import com.garlemex.sdk.network.monitor.event.NetworkEvent;

/**
 * Called on the handler thread of the NetworkMonitor it is set on.
 */
public interface NetworkMonitorListener {

    void onNetworkEvent(NetworkEvent networkEvent);

    /** The user plays in another session. */
    void onStreamLimitation();
}
