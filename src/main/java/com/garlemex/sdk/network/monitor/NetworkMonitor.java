package com.garlemex.sdk.network.monitor;

import android.os.Handler;

import com.garlemex.sdk.network.live.LimitationListener;
import com.garlemex.sdk.network.live.LiveService;
import com.garlemex.sdk.network.live.message.LiveException;
import com.garlemex.sdk.network.monitor.event.NetworkEvent;
import com.garlemex.sdk.player.impl.NativePlayer;
import com.garlemex.sdk.player.impl.StreamRights;

/**
 * Follows the live channel of the user for one player: tells it each track the player starts,
 * and tells the player (on its handler's thread) when the user plays in another session or the
 * channel fails.
 */
public final class NetworkMonitor implements LimitationListener {

    public final LiveService liveService;
    public final StreamRights streamRights;
    public final NativePlayer nativePlayer;
    public final Handler handler;
    public NetworkMonitorListener listener;

    public NetworkMonitor(final LiveService liveService, final StreamRights streamRights,
            final NativePlayer nativePlayer, final Handler handler) {
        this.liveService = liveService;
        this.streamRights = streamRights;
        this.nativePlayer = nativePlayer;
        this.handler = handler;
    }

    public void setListener(final NetworkMonitorListener listener) {
        this.listener = listener;
    }

    public void startMonitoring() {
        liveService.addListener(this);
        // The listener is added first, so events raised while connecting reach this monitor.
        liveService.connect();
    }

    public void stopMonitoring() {
        liveService.disconnect();
    }

    /** A track starts: the other sessions of the user are told so. */
    public void onTrackInit(final long position) {
        final StreamRights.StreamInfo info = streamRights.getStreamInfo(nativePlayer.getId());
        // With no stream info for the player's id, nothing is sent.
        if (info != null) {
            liveService.notifyPlaying(info.getSongId());
        }
    }

    @Override
    public void onLimitation() {
        // Posted so the listener runs on the player's handler thread; listener is read when the
        // post runs, so a later setListener counts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStreamLimitation();
                }
            }
        });
    }

    @Override
    public void onError(final LiveException error) {
        // The same thread hop as onLimitation; the error becomes the NetworkEvent whose type has
        // the same name.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNetworkEvent(NetworkEvent.of(error));
                }
            }
        });
    }
}
