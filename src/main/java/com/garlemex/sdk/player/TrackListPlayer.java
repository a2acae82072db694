/*
 * Keeps an ordered list of tracks, fetched page by page, and an index into it, and plays the
 * indexed track through the wrapped player. playList looks at the wrapped player's state and then
 * resumes, carries on, or clears the list and fetches anew. TracksListener appends pages, starts
 * playback and chains the page requests. The state listener registered in the constructor moves
 * the index after each completed track according to the repeat mode, and the skip methods move it
 * by hand.
 */
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of tracks fetched page after page (an album, a playlist, a radio, one track), in
 * order, as {@link PodcastPlayer} plays the episodes of a podcast.
 */
public abstract class TrackListPlayer extends AbstractPlayerWrapper {

    public final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        @Override
        public final void onPlayerStateChange(PlayerState playerState, long timePosition) {
            // Reacts only to PLAYBACK_COMPLETED; every other state is ignored.
            if (playerState == PlayerState.PLAYBACK_COMPLETED) {
                onPlaybackCompleted();
                // ONE replays the same index; otherwise the index advances. With 3 tracks at index
                // 2 it becomes 3, so ALL wraps to 0 (unless the list is empty) and NONE finishes.
                if (repeatMode == PlayerWrapper.RepeatMode.ONE) {
                    playCurrentTrack();
                } else {
                    currentIndex += 1;
                    if (currentIndex < tracks.size()) {
                        playCurrentTrack();
                    } else if (repeatMode == PlayerWrapper.RepeatMode.ALL && !tracks.isEmpty()) {
                        currentIndex = 0;
                        playCurrentTrack();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /** Adds each page of tracks (or the one track) to the list and starts at startIndex. */
    public final class TracksListener extends JsonRequestListener {

        /**
         * Set once playback has begun or finish ran, so later pages only append; one listener
         * serves every page of a fetch, so the flag persists across them.
         */
        public boolean started;

        @Override
        public final void onResult(Object result, Object requestId) {
            String nextUrl = null;
            // A single track is appended; from a page only Track items are kept, and its next-page
            // address is read.
            if (result instanceof Track) {
                tracks.add((Track) result);
            } else if (result instanceof PaginatedList) {
                for (Object item : (PaginatedList<?>) result) {
                    if (item instanceof Track) {
                        tracks.add((Track) item);
                    }
                }
                nextUrl = ((PaginatedList<?>) result).getNextUrl();
            } else {
                // Anything else is reported as a parsing failure, and no further page is
                // requested.
                onUnparsedResult(String.valueOf(result), requestId);
                return;
            }

            if (!started) {
                // Starts as soon as the list reaches past startIndex. With startIndex 30 and pages
                // of 25, the first page does nothing; the second brings 50 tracks and starts at
                // 30.
                if (tracks.size() > startIndex) {
                    currentIndex = startIndex;
                    playCurrentTrack();
                    started = true;
                } else if (nextUrl == null) {
                    if (tracks.size() > 0) {
                        currentIndex = 0;
                        playCurrentTrack();
                    } else {
                        finish();
                    }
                    started = true;
                }
            }

            // Requests the next page with this same listener, so pages keep arriving while tracks
            // play.
            if (nextUrl != null) {
                new AsyncDeezerTask(connect, this).execute(new DeezerRequest(nextUrl));
            }
        }

        @Override
        public final void onException(Exception e, Object requestId) {
            onError(e, requestId);
        }

        @Override
        public final void onUnparsedResult(String requestResponse, Object requestId) {
            onError(DeezerErrorType.PARSING_RESPONSE_FAILURE.toError(), requestId);
        }
    }

    public PlayerWrapper.RepeatMode repeatMode = PlayerWrapper.RepeatMode.NONE;

    /**
     * Can reach tracks.size() after the last track completes under NONE.
     */
    public int currentIndex;

    public int startIndex;

    public final List<Track> tracks = new ArrayList<Track>();

    /** The id of the list played, -1 before the first. */
    public long listId = -1;

    public TrackListPlayer(Application application, DeezerConnect deezerConnect,
            NetworkStateChecker networkStateChecker) throws DeezerError {
        super(application, deezerConnect, networkStateChecker);
        playerWrapper.addOnPlayerStateChangeListener(this.playerStateListener);
    }

    /**
     * Plays the list of the given id from the given index: a paused list of the same id is
     * resumed, a playing one goes on, any other is fetched with the request and played.
     */
    protected void playList(long id, int index, DeezerRequest request) {
        // A PAUSED list with the same id resumes, and an active one is left alone. RELEASED
        // throws. Every other case, including a different id, goes on to a fresh fetch.
        startIndex = index;
        switch (playerWrapper.getPlayerState()) {
        case PAUSED:
            if (id == listId) {
                playerWrapper.play();
                return;
            }
            break;
        case READY:
        case PLAYING:
        case INITIALIZING:
        case WAITING_FOR_DATA:
            if (id == listId) {
                return;
            }
            break;
        case RELEASED:
            throw new IllegalStateException("The player has been released. Create a new player to play");
        default:
            break;
        }
        // listId is recorded before the fetch, so a repeat call for this id while the player is
        // active returns early instead of fetching again.
        listId = id;
        stop();
        // Cleared first so the new pages do not follow the old list's tracks.
        tracks.clear();
        onFetchRequest(request);
        new AsyncDeezerTask(connect, new TracksListener()).execute(request);
    }

    /** @return the tracks fetched so far (none before the first page arrives). */
    public List<Track> getTracks() {
        return tracks;
    }

    @Override
    public PlayerWrapper.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(PlayerWrapper.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public boolean skipToNextTrack() {
        if (tracks.isEmpty()) {
            return false;
        }
        // With 5 tracks at index 4, NONE returns false and ALL wraps to 0; an empty list has
        // already returned false.
        if (currentIndex + 1 < tracks.size()) {
            currentIndex += 1;
        } else if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            currentIndex = 0;
        } else {
            return false;
        }
        playCurrentTrack();
        return true;
    }

    @Override
    public boolean skipToPreviousTrack() {
        if (tracks.isEmpty()) {
            return false;
        }
        if (currentIndex > 0) {
            currentIndex -= 1;
        } else if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            currentIndex = tracks.size() - 1;
        } else {
            return false;
        }
        playCurrentTrack();
        return true;
    }

    @Override
    public boolean skipToTrack(int index) {
        // Only indexes already fetched count: with 10 tracks fetched, 10 or -1 return false.
        if (index >= 0 && index < tracks.size()) {
            currentIndex = index;
            playCurrentTrack();
            return true;
        }
        return false;
    }

    private void playCurrentTrack() {
        playTrack(tracks.get(currentIndex));
    }
}
