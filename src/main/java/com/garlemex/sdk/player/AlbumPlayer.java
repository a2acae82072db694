package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/** Plays the tracks of an album in order. */
public class AlbumPlayer extends TrackListPlayer {

    public AlbumPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    /**
     * Plays the album from its first track.
     */
    public void playAlbum(long albumId) {
        playAlbum(albumId, 0);
    }

    /** Fetches the tracks of the album and plays them from the given index. */
    public void playAlbum(long albumId, int trackIndex) {
        // The album id becomes the list id, so a second call with the same id while it plays or is
        // paused does not fetch it again.
        playList(albumId, trackIndex, new DeezerRequest("album/" + albumId + "/tracks"));
    }
}
