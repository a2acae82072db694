/*
 * Makes the DeezerRequests for the API paths that the app and its players use. All are GET
 * requests, and only search carries a parameter. Each path is relative, e.g. "user/me/tracks", and
 * DeezerConnect.requestSync joins it to the API base URL.
 */
package com.garlemex.sdk.network.request;

import android.os.Bundle;

/** The requests of the API that the app and the players send. */
public final class DeezerRequestFactory {

    private DeezerRequestFactory() {
    }

    public static DeezerRequest requestChartTracks() {
        return new DeezerRequest("chart/0/tracks");
    }

    public static DeezerRequest requestSearchTracks(final String query) {
        Bundle params = new Bundle();
        // The text is stored as given, under "q"; any encoding happens later, when the URL or body
        // is built.
        params.putString("q", query);
        return new DeezerRequest("search/track", params);
    }

    public static DeezerRequest requestCurrentUser() {
        return new DeezerRequest("user/me");
    }

    public static DeezerRequest requestCurrentUserTracks() {
        return new DeezerRequest("user/me/tracks");
    }

    public static DeezerRequest requestCurrentUserAlbums() {
        return new DeezerRequest("user/me/albums");
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest("user/me/playlists");
    }

    public static DeezerRequest requestCurrentUserPodcasts() {
        return new DeezerRequest("user/me/podcasts");
    }

    public static DeezerRequest requestCurrentUserFlow() {
        return new DeezerRequest("user/me/flow");
    }

    public static DeezerRequest requestPodcastEpisodes(final long podcastId) {
        // The id is written in decimal, e.g. 42 gives "podcast/42/episodes".
        return new DeezerRequest("podcast/" + podcastId + "/episodes");
    }
}
