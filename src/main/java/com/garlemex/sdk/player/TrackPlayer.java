package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/** Plays one track; repeated, it plays again. */
public class TrackPlayer extends TrackListPlayer {

    public TrackPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    /** Fetches the track of the given id and plays it. */
    public void playTrack(long trackId) {
        // The track id is the list id; its request answers one Track, played as a one-track list,
        // so ONE or ALL plays it again.
        playList(trackId, 0, new DeezerRequest("track/" + trackId));
    }
}
