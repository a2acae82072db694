package com.garlemex.sdk.player;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.websocket.LiveServiceImpl;
import com.garlemex.sdk.network.monitor.NetworkMonitor;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.impl.AudioTrackPlayer;
import com.garlemex.sdk.player.impl.HttpAudioStreamFactory;
import com.garlemex.sdk.player.impl.PayloadEncryptor;
import com.garlemex.sdk.player.impl.PlayerStateMachine;
import com.garlemex.sdk.player.impl.StreamLoader;
import com.garlemex.sdk.player.impl.StreamRights;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.stats.StatsReporter;
import com.garlemex.sdk.util.SdkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the players of the service's items. It drives a {@link PlayerStateMachine} on a thread
 * of its own, and gives the {@link PlayerWrapperListener} events on the main thread.
 */
public abstract class AbstractPlayerWrapper implements PlayerWrapper {

    /** The most players that may be alive (created and not released) at once. */
    public static final int MAX_PLAYERS = 5;

    /**
     * Counts players across all instances; changed only under the AbstractPlayerWrapper.class
     * lock, in the constructor and in release.
     */
    public static int alivePlayers;

    public final Application application;
    public final DeezerConnect connect;
    public final NetworkStateChecker networkStateChecker;
    public final List<PlayerWrapperListener> listeners = new CopyOnWriteArrayList<PlayerWrapperListener>();
    public final HandlerThread playerThread;
    public final Handler playerHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AudioTrackPlayer nativePlayer;
    public final StreamRights streamRights;
    /** The player of the streams. */
    public final PlayerStateMachine playerWrapper;
    /** The track or episode played last, or null. */
    public volatile PlayableEntity currentEntity;
    /**
     * Guarded by the same class lock, so that release counts down only once.
     */
    public boolean released;

    public AbstractPlayerWrapper(final Application application, final DeezerConnect deezerConnect,
            final NetworkStateChecker networkStateChecker) throws DeezerError {
        // Check and increment under one lock, so two threads can't both take the last place: with
        // 5 alive, the sixth throws TooManyPlayersExceptions.
        synchronized (AbstractPlayerWrapper.class) {
            if (alivePlayers >= MAX_PLAYERS) {
                throw new TooManyPlayersExceptions(MAX_PLAYERS);
            }
            alivePlayers++;
        }
        this.application = application;
        this.connect = deezerConnect;
        this.networkStateChecker = networkStateChecker;
        networkStateChecker.checkNetworkState(application);
        // stop, release and playEntity post their work to this thread, so it runs in the order it
        // was asked for.
        playerThread = new HandlerThread("GarlemexPlayer");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
        nativePlayer = new AudioTrackPlayer(playerHandler);
        // getStreamMode runs during construction, before a subclass's own fields are set, so an
        // override must not read them.
        streamRights = new StreamRights(deezerConnect, getStreamMode());
        // the live channel needs the user's session
        final String user = deezerConnect.isSessionValid() ? deezerConnect.getAccessToken() : null;
        // Without a valid session there is no NetworkMonitor, and the state machine is given no
        // user.
        final NetworkMonitor networkMonitor = user == null ? null
                : new NetworkMonitor(new LiveServiceImpl(deezerConnect), streamRights, nativePlayer, playerHandler);
        playerWrapper = new PlayerStateMachine(nativePlayer, streamRights,
                new HttpAudioStreamFactory(SdkUtils.userAgent(application, deezerConnect.getAppId()), networkStateChecker),
                new StreamLoader(new PayloadEncryptor(application), streamRights, nativePlayer), networkMonitor,
                new StatsReporter(new LogSender(deezerConnect)), user, deezerConnect.getAppId(), false);
        // Player and buffer errors both reach listeners through onError, with the entity playing
        // as requestId.
        playerWrapper.addOnPlayerErrorListener(new OnPlayerErrorListener() {
            @Override
            public void onPlayerError(final Exception exception, final long timePosition) {
                onError(exception, currentEntity);
            }
        });
        playerWrapper.addOnBufferErrorListener(new OnBufferErrorListener() {
            @Override
            public void onBufferError(final Exception exception, final double bufferPercent) {
                onError(exception, currentEntity);
            }
        });
    }

    /** @return how this player's streams are played. */
    protected StreamRights.StreamMode getStreamMode() {
        return StreamRights.StreamMode.MOD;
    }

    public void addPlayerListener(final PlayerWrapperListener listener) {
        listeners.add(listener);
    }

    @Override
    public PlayerState getPlayerState() {
        return playerWrapper.getPlayerState();
    }

    /** Stops the playback (on the player's thread). */
    @Override
    public void stop() {
        // Posted, so it runs after the play work already queued on the player thread.
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                playerWrapper.stop();
            }
        });
    }

    /** Stops and releases the player (on the player's thread); it can't play any more. */
    @Override
    public void release() {
        synchronized (AbstractPlayerWrapper.class) {
            // A second release returns here, so alivePlayers goes down only once per player.
            if (released) {
                return;
            }
            released = true;
            alivePlayers--;
        }
        // Stop, release, then quitSafely: messages already due still run first, and posts made
        // after it are dropped.
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                playerWrapper.stop();
                playerWrapper.release();
                playerThread.quitSafely();
            }
        });
    }

    public abstract boolean skipToNextTrack();

    public abstract boolean skipToPreviousTrack();

    public abstract boolean skipToTrack(int index);

    protected void playTrack(final Track track) {
        playEntity(track);
    }

    protected void playEpisode(final Episode episode) {
        playEntity(episode);
    }

    /**
     * Plays a track or an episode. The one that just ended is played again from its start without
     * loading it again.
     */
    protected void playEntity(final PlayableEntity entity) {
        // Read before it is overwritten, on the caller's thread; the player thread compares
        // against it later.
        final PlayableEntity previous = currentEntity;
        currentEntity = entity;
        // Listeners hear of the new entity on the main thread, whenever the player thread gets to
        // start it.
        notifyListeners(new Notice() {
            @Override
            public void tell(final PlayerWrapperListener listener) {
                listener.onPlayTrack(entity);
            }
        });
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the same object, not an equal one, that completed is replayed, with no stop
                // and no new stream token.
                if (entity == previous && playerWrapper.getPlayerState() == PlayerState.PLAYBACK_COMPLETED) {
                    playerWrapper.play();
                    return;
                }
                // Stopped first, then a new stream token is made for every entity played this way.
                playerWrapper.stop();
                final String streamToken = streamRights.newStreamToken(nativePlayer.getId(), entity);
                playerWrapper.init(0, streamToken, AudioTrackPlayer.FORMAT_WAV, 0);
                // Plays only when init left it READY; otherwise the state stays as init left it.
                if (playerWrapper.getPlayerState() == PlayerState.READY) {
                    playerWrapper.play();
                }
            }
        });
    }

    /** The current track or episode was played to its end. */
    protected void onPlaybackCompleted() {
        // Captured now, because currentEntity may change before the main thread runs the notice.
        final PlayableEntity ended = currentEntity;
        notifyListeners(new Notice() {
            @Override
            public void tell(final PlayerWrapperListener listener) {
                listener.onTrackEnded(ended);
            }
        });
    }

    /** The last track ended and nothing follows. */
    protected void finish() {
        notifyListeners(new Notice() {
            @Override
            public void tell(final PlayerWrapperListener listener) {
                listener.onAllTracksEnded();
            }
        });
    }

    /** A request, or the playback, failed. */
    protected void onError(final Exception exception, final Object requestId) {
        notifyListeners(new Notice() {
            @Override
            public void tell(final PlayerWrapperListener listener) {
                listener.onRequestException(exception, requestId);
            }
        });
    }

    /** A request of the list to play is sent: the network state the streams follow is checked again. */
    protected void onFetchRequest(final DeezerRequest request) {
        networkStateChecker.checkNetworkState(application);
    }

    /** An event for the listeners. */
    protected interface Notice {
        void tell(PlayerWrapperListener listener);
    }

    /** Gives an event to every listener on the main thread. */
    protected void notifyListeners(final Notice notice) {
        // CopyOnWriteArrayList lets listeners be added while this loop runs; the loop sees the
        // list as it was when it began.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerWrapperListener listener : listeners) {
                    notice.tell(listener);
                }
            }
        });
    }
}
