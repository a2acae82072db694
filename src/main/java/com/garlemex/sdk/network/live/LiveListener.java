/*
 * Callback interface for messages received on the live channel and for channel errors.
 */
package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.message.LiveException;
import com.garlemex.sdk.network.live.message.LiveMessage;

public interface LiveListener {

    void onMessage(LiveMessage message);

    void onError(LiveException error);
}
