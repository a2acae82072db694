package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerErrorType;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

public class PodcastPlayer extends AbstractPlayerWrapper {

    public final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        @Override
        public final void onPlayerStateChange(PlayerState playerState, long timePosition) {
            switch (playerState) {

            case PLAYBACK_COMPLETED:
                onPlaybackCompleted();
                // ONE replays the same index without advancing.
                if (repeatMode == PlayerWrapper.RepeatMode.ONE) {
                    playCurrentEpisode();
                } else {
                    // The index advances first. Past the end, ALL wraps to 0 and other modes
                    // finish.
                    currentIndex += 1;
                    if (currentIndex < episodes.size()) {
                        playCurrentEpisode();
                    } else if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
                        currentIndex = 0;
                        playCurrentEpisode();
                    } else {
                        finish();
                    }
                }
                break;
            }
        }
    };

    public final class EpisodesListener extends JsonRequestListener {

        public boolean started;

        @Override
        public final void onResult(Object result, Object requestId) {

            // The pages of a podcast no longer played are dropped.
            if (this != episodesListener) {
                return;
            }

            PaginatedList<Episode> page = (PaginatedList<Episode>) result;
            PodcastPlayer.this.episodes.addAll(page);

            String nextUrl = page.getNextUrl();

            // Playback begins on the first page that brings the list past startIndex. If the pages
            // run out before that, playback starts at 0 instead. An empty podcast plays nothing
            // but is still marked started.
            if (!started) {

                if (PodcastPlayer.this.episodes.size() > startIndex) {
                    // Start at given index
                    currentIndex = startIndex;
                    playCurrentEpisode();
                    started = true;

                } else if (nextUrl == null) {
                    // We don't have any next url to fetch
                    // Start anyway

                    if (PodcastPlayer.this.episodes.size() > 0) {
                        currentIndex = 0;
                        playCurrentEpisode();
                    }

                    started = true;
                }
            }

            // more data ?
            if (nextUrl != null) {
                // The next page reuses this listener, so started carries across pages and episodes
                // are appended in fetch order.
                new AsyncDeezerTask(connect, this).execute(new DeezerRequest(nextUrl));
            }
        }

        @Override
        public final void onException(Exception e, Object requestId) {
            onError(e, requestId);
        }

        @Override
        public final void onUnparsedResult(String requestResponse, Object requestId) {
            // A response that could not be parsed is reported as PARSING_RESPONSE_FAILURE through
            // the same onError path.
            onError(DeezerErrorType.PARSING_RESPONSE_FAILURE.toError(), requestId);
        }

    }

    /** The repeat mode {@link PlayerWrapper.RepeatMode#NONE} by default. */
    public PlayerWrapper.RepeatMode repeatMode = PlayerWrapper.RepeatMode.NONE;

    /** The current index within {@link #episodes}. */
    public int currentIndex;

    /** {@link #episodes}'s index at which we should start the playback once fetched. */
    public int startIndex;

    /** Episodes from the podcast. */
    public final List<Episode> episodes = new ArrayList<Episode>();

    /** The id of podcast played, -1 by default. */
    public long podcastId = -1;

    /** The listener of the pages of the podcast played. */
    public EpisodesListener episodesListener;

    public PodcastPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);

        // Without this registration, a finished episode would not advance the queue.
        playerWrapper.addOnPlayerStateChangeListener(this.playerStateListener);
    }

    private void loadPodcast(long aPodcastId) {
        podcastId = aPodcastId;
        // The player is stopped and the old list is cleared before the fetch, so indices always
        // refer to the new podcast's episodes.
        playerWrapper.stop();
        episodes.clear();

        DeezerRequest listEpisodes = DeezerRequestFactory.requestPodcastEpisodes(podcastId);
        onFetchRequest(listEpisodes);
        episodesListener = new EpisodesListener();
        new AsyncDeezerTask(connect, episodesListener).execute(listEpisodes);
    }

    /**
     * @return The current Episode, or null if none.
     */
    public final Episode getCurrentEpisode() {
        if (episodes.isEmpty()) {
            return null;
        }

        // currentIndex can exceed the list, for example when startIndex was beyond every fetched
        // episode.
        if (currentIndex >= episodes.size()) {
            return null;
        }

        return episodes.get(currentIndex);
    }

    /**
     * @return The index of the current episode.
     */
    public int getCurrentEpisodeIndex() {
        return currentIndex;
    }

    /**
     * @return All the episodes that were fetched
     */
    public final List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * @see com.garlemex.sdk.player.AbstractPlayerWrapper#getRepeatMode()
     */
    @Override
    public final PlayerWrapper.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Tries to play the podcast associated with the given id. It fetches the podcast's episodes, add the them to the
     * episode queue and try to play the first episode of the podcast.
     * If the given podcast is already paused or playing, no fetch is done: a paused podcast is resumed.
     *
     * @param podcastId
     *            Id of the podcast played
     */
    public void playPodcast(long podcastId) {
        playPodcast(podcastId, 0);
    }

    /**
     * Tries to play the episode at an index of the podcast associated with the given id. It fetches the podcast's
     * episodes, add the them to the episode queue and try to play the episode at the given index of the podcast.
     * If the given podcast is already paused or playing, no fetch is done: a paused podcast is resumed.
     *
     * @param podcastId
     *            Id of the podcast played
     * @param episodeIndex
     *            Index of the episode in the podcast to start playing
     */
    public void playPodcast(long podcastId, int episodeIndex) {

        // startIndex is stored even when the podcast is only resumed and nothing is fetched.
        startIndex = episodeIndex;
        switch (playerWrapper.getPlayerState()) {

        case PAUSED:
            // Resuming the same podcast ignores episodeIndex.
            if (podcastId == this.podcastId) {
                // Just resume
                playerWrapper.play();
            } else {
                // It's a different podcast that should be played
                loadPodcast(podcastId);
            }
            break;

        case READY:
        case PLAYING:
        case INITIALIZING:
        case WAITING_FOR_DATA:
            // In these states, the same podcast id ignores episodeIndex and keeps the current
            // playback.
            if (this.podcastId == podcastId) {
                // Already playing that one. Do nothing
                break;
            }
            // FALLTHROUGH

        case PLAYBACK_COMPLETED:
            // FALLTHROUGH

        case STARTED:
            // FALLTHROUGH

        case STOPPED:
            loadPodcast(podcastId);
            break;

        case RELEASED:
            // A released player cannot be reused.
            throw new IllegalStateException("PlaylistPlayer has been released. Create a new player to play a Playlist");

        default:
            // Any other state leaves the player untouched.
            break;
        }
    }

    @Override
    public final void setRepeatMode(PlayerWrapper.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * @see com.garlemex.sdk.player.AbstractPlayerWrapper#skipToNextTrack()
     */
    @Override
    public final boolean skipToNextTrack() {

        if (episodes.size() == 0) {
            return false;
        }

        if (currentIndex + 1 < episodes.size()) {
            // It's ok we're not at the end
            currentIndex += 1;
        } else if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            // Rotate to first
            currentIndex = (currentIndex + 1) % episodes.size();
        } else {
            return false;
        }

        playCurrentEpisode();
        return true;
    }

    /**
     * @see com.garlemex.sdk.player.AbstractPlayerWrapper#skipToPreviousTrack()
     */
    @Override
    public final boolean skipToPreviousTrack() {

        if (episodes.size() == 0) {
            return false;
        }

        if (currentIndex > 0) {
            currentIndex -= 1;
        } else if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            // From index 0 this jumps to the last episode. For example, with 5 episodes it gives 0
            // + 4 = 4.
            currentIndex += -1 + episodes.size();
        } else {
            return false;
        }

        playCurrentEpisode();
        return true;
    }

    /**
     * @see com.garlemex.sdk.player.AbstractPlayerWrapper#skipToTrack(int)
     */
    @Override
    public final boolean skipToTrack(int episodeIndex) {

        // An out-of-range index returns false and leaves currentIndex unchanged.
        if (episodeIndex >= 0 && episodeIndex < episodes.size()) {
            currentIndex = episodeIndex;
            playCurrentEpisode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plays the Episode at {@link #currentIndex}.
     */
    private void playCurrentEpisode() {
        // Precondition: currentIndex must lie within episodes, otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        playEpisode(episodes.get(currentIndex));
    }

}
