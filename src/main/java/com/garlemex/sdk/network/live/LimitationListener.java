package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.message.LiveException;

/**
 * NetworkMonitor implements this to hear the live channel of the user.
 */
public interface LimitationListener {

    /** Another session of the user started playing. */
    void onLimitation();

    void onError(LiveException error);
}
