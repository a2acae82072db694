package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/** Plays the tracks of a playlist in order. */
public class PlaylistPlayer extends TrackListPlayer {

    public PlaylistPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    /**
     * Plays the playlist from its first track.
     */
    public void playPlaylist(long playlistId) {
        playPlaylist(playlistId, 0);
    }

    /** Fetches the tracks of the playlist and plays them from the given index. */
    public void playPlaylist(long playlistId, int trackIndex) {
        // The playlist id becomes the list id, so the same id while it plays or is paused is
        // resumed or left going, not fetched again.
        playList(playlistId, trackIndex, new DeezerRequest("playlist/" + playlistId + "/tracks"));
    }
}
