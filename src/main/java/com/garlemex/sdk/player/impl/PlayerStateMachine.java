package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.network.monitor.NetworkMonitor;
import com.garlemex.sdk.network.monitor.NetworkMonitorListener;
import com.garlemex.sdk.network.monitor.event.NetworkEvent;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamLimitationException;
import com.garlemex.sdk.stats.ListeningSession;
import com.garlemex.sdk.stats.StatsReporter;

import java.net.URISyntaxException;

/**
 * State machine based player.<br/>
 * This class is a wrapper around a native player.<br/>
 * The current {@link AbstractPlayerState} rules how the player reacts to each call.
 */
public final class PlayerStateMachine
        extends AbstractPlayer {

    /**
     * Current state of the player.
     */
    public AbstractPlayerState state = new StoppedState();

    /**
     * Check if it is possible to seek in the stream.
     */
    public boolean seekable;

    /**
     * Last read position as reported by the native player.<br/>
     * In milliseconds from the player.
     */
    public long position;

    /**
     * Listening time for the current track. It is null before the first stream and after a report
     * has been sent.
     */
    public ListeningSession listeningTimer;

    /**
     * Buffered share of the track, from 0 to 100. It only moves backward when reset to 0.
     */
    public double bufferProgress;

    /**
     * Current audio stream.
     */
    public AudioStream stream;

    /**
     * Native platform player.
     */
    public NativePlayer nativePlayer;

    public final BufferListener bufferListener = new BufferListener();

    public final StreamRights streamRights;

    public final StreamLoader streamLoader;

    public final AudioStreamFactory streamFactory;

    public final NetworkMonitorListener networkListener = new NetworkListener();

    public final String primaryId;

    public final String secondaryId;

    public final StatsReporter statsReporter;

    public final boolean offline;

    public final NetworkMonitor networkMonitor;

    /**
     * Construct a state machine based audio player.<br/>
     *
     * @param nativePlayer the native audio player.
     * @param streamRights the stream checker collaborator that manages the rights to access tracks.
     * @param streamFactory the audio stream factory.
     * @param streamLoader the audio stream loading mechanism, responsible for loading tracks to be played.
     * @param statsReporter the stats reporter to use.
     *
     */
    public PlayerStateMachine(final NativePlayer nativePlayer, final StreamRights streamRights, final AudioStreamFactory streamFactory,
                 final StreamLoader streamLoader, final NetworkMonitor networkMonitor, final StatsReporter statsReporter, final String primaryId, final String secondaryId, final boolean offline) {

        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.nativePlayer = nativePlayer;
        // The listener is attached first so that native callbacks reach this machine from the
        // start.
        this.nativePlayer.setNativePlayerListener(new com.garlemex.sdk.player.impl.NativePlayerListener(new NativePlayerListener()));
        this.streamRights = streamRights;
        this.streamFactory = streamFactory;
        this.streamLoader = streamLoader;
        this.offline = offline;
        // The network monitor is used only with a primaryId. Otherwise it stays null, and every
        // use checks for null.
        if (primaryId != null) {
            this.networkMonitor = networkMonitor;
            this.networkMonitor.setListener(networkListener);
            this.networkMonitor.startMonitoring();
        } else {
            this.networkMonitor = null;
        }
        this.statsReporter = statsReporter;
        // The stats reporter runs until ReleasedState stops it in releaseNative().
        this.statsReporter.start();
        // The constructor already notifies listeners of the STARTED state.
        setState(new StartedState());

    }

    /**
     * Indicates if it is allowed to seek in the stream.
     *
     * @return <code>true</code> if it is allowed to seek,<br/>
     */
    @Override
    public final boolean isAllowedToSeek() {

        return seekable;
    }

    @Override
    public final int getAudioSessionId() {

        return nativePlayer.getAudioSessionId();
    }

    /**
     * Retrieves the current playback total duration, in milliseconds
     */
    @Override
    public final long getTrackDuration() {

        return nativePlayer.getTrackDuration();
    }
    
    @Override
    public final PlayerState getPlayerState() {

        return state.getState();
    }

    @Override
    public final long getPosition() {

        return nativePlayer.getPosition();
    }

    /**
     * Sets the playback progression interval, in milliseconds.<br/>
     *
     * @param progressInterval how often (in millisecond) should the callback be called
     */
    @Override
    public final void setPlayerProgressInterval(final long progressInterval) {

        nativePlayer.setPlayerProgressInterval(progressInterval);
    }

    /**
     * Prepare the player for playback with the given parameters.<br/>
     *
     * @param position how many milliseconds into the track playback should start.
     * @param streamToken the stream token to use to access the stream.
     * @param formatId the format identifier to use.
     * @param streamOffset offset from the start of the sequence to start at.
     */
    @Override
    public final void init(final long position, final String streamToken, final int formatId, final int streamOffset) {

        // Only init catches every Exception. The other commands catch only IllegalStateException
        // from the current state.
        try {
            state.init(position, streamToken, formatId, streamOffset);
        } catch (final Exception e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Start the track playback, if the buffer is ahead playback starts
     * instantly, otherwise it waits for the buffer to be ahead.<br/>
     */
    @Override
    public final void play() {
        try {
            state.play();
        } catch (final IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Pause the player playback.<br/>
     */
    @Override
    public final void pause() {
        try {
            state.pause();
        } catch (final IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Stop the playback and stop the stream process.<br/>
     */
    @Override
    public final void stop() {
        try {
            state.stop();
        } catch (final IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Seek the playback position to the new position,
     * if the current state allows it.
     */
    @Override
    public final void seek(long position) {
        // Seeks are ignored unless the stream is seekable. The target is capped 6 points below the
        // buffered share. For example, with a 50% buffer and a 200000 ms track the cap is 44%, so
        // a seek to 150000 becomes 88000. Below 6% the cap is negative, the target becomes -1 and
        // the seek is dropped.
        if(!seekable) {
            return;
        }
        // keep the current player state
        final PlayerState playerState = getPlayerState();

        // if the previous operations are authorized
        if (state.isSeekAllowed()) {
            // cannot seek before the start of the track
            if (position < 0) {
                // The buffer cap below can still turn this 0 into -1.
                position = 0;
            }
            // if the buffer is already full
            double maxProgress = isBufferComplete() ? 100 : bufferProgress - 6;
            // if the seeking will kill our buffer lower
            if (position * 100.0 / getTrackDuration() >= maxProgress) {
                // shift the seek position to accommodate the buffer
                position = isBufferComplete() ? getTrackDuration() - 1 :
                           (long) Math.max(-1, Math.floor(maxProgress * getTrackDuration() / 100));
            }
            // still possible ? can't seek further than full buffer
            if (position >= 0) {
                // set position
                updatePosition(position, false);
                // The state re-evaluates buffer ahead or behind at the new position before the
                // resume choice below.
                checkPlaybackState();
                notifyPlayerProgress(position);
                // if previously playing if the buffer is ahead continue playing
                if (playerState == PlayerState.PLAYING &&
                    isBufferAhead() && (getTrackDuration() - this.position) > 1000) {
                    // Playback resumes only with more than 1000 ms left. Going through PausedState
                    // keeps the native player paused during the seek, and play() then picks
                    // Playing or Waiting from the buffer.
                    pause();
                    nativePlayer.seek(position);
                    play();
                } else {
                    // Only a track playing with the buffer ahead and 1000 ms or less left completes
                    // here. The native player moves in every case (a replay after the end starts
                    // from 0).
                    if (playerState == PlayerState.PLAYING && isBufferAhead()) {
                        advanceState();
                    }
                    nativePlayer.seek(position);
                }
            }
        }
    }

    /**
     * Adjust the sound level.
     * <br/>
     * @param leftVolume
     * The left channel related volume to adjust.
     * @param rightVolume
     * The right channel related volume to adjust.
     *
     */
    @Override
    public final boolean setStereoVolume(final float leftVolume, final float rightVolume) {
        return nativePlayer.setStereoVolume(leftVolume, rightVolume);
    }

    /**
     * Releases the player and delete associated resources.<br/>
     * Can only be used if the player is stopped.<br/>
     */
    @Override
    public final void release() {
        try {
            state.release();
        } catch (final IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Initialize the music stream.<br/>
     *
     * @param position absolute position in the player.
     * @param streamToken the stream token to render the music stream.
     * @param format the audio format.
     * @param streamOffset offset from the start of the sequence to start at.
     */
    private void initStream(final long position, final String streamToken, final int format, final int streamOffset) {
        // The monitor is told about each new track, even if the URL check below then fails.
        if (networkMonitor != null) {
            this.networkMonitor.onTrackInit(position);
        }
        // A null URL means the error was already handled and the player stopped.
        final String streamUrl = resolveStreamUrl(streamToken);
        if (streamUrl == null) {
            return;
        }
        byte[] encryptionKey = null;
        try {
            // determine the state of the playback and prepare the native player
            nativePlayer.init(position, format, streamOffset);
            // seekable is set only after native init succeeds. On failure it keeps its previous
            // value.
            seekable = offline || streamRights.getStreamMode(nativePlayer.getId()) == StreamRights.StreamMode.MOD;
            encryptionKey = streamLoader.loadStreamKey(position, streamToken);
        } catch (StreamLoadingException | IllegalStateException e) {
            handleError(e);
            return;
        }
        // before overriding reference to the previous buffer thread, we ensure the previous one is correctly terminated
        if (this.stream != null) {
            // Detaching the listeners keeps callbacks from the old stream out of this machine.
            this.stream.setOnBufferErrorListener(null);
            this.stream.setOnBufferProgressListener(null);
            this.stream.setOnBufferStateChangeListener(null);
            this.stream = null;
        }
        try {
            // start buffering
            this.stream = streamFactory.createStream(streamUrl, encryptionKey);
            this.stream.setOnBufferErrorListener(bufferListener);
            this.stream.setOnBufferProgressListener(bufferListener);
            this.stream.setOnBufferStateChangeListener(bufferListener);
            nativePlayer.setFilePath(this.stream.getFilePath());
        } catch (final URISyntaxException e) {
            // The stream stays null, so the Ready transition below is skipped.
            stop();
            notifyBufferError(e, bufferProgress);
        }
        if (this.stream != null) {
            // Each stream starts a fresh listening session at its start position.
            this.listeningTimer = new ListeningSession(position, streamRights.getStreamMode(nativePlayer.getId()), streamRights.getStreamInfo(nativePlayer.getId()));
            // 0 is the only value allowed to move the buffer backward.
            applyBufferProgress(0.0);
            // we are ready to play
            updatePosition(0, false);
            // Ready is set before start() so that buffer callbacks fired by start() are handled in
            // ReadyState.
            setState(new ReadyState());
            // depending on where we are in playback and the buffering
            // the instruction might do nothing or bring us to should play state / play
            this.stream.start();
        }
    }

    /**
     * Get the URL to use to load the tracks.
     *
     * @param streamToken the stream token to use.
     *
     * @return the URl to use to access the track.
     */
    private String resolveStreamUrl(final String streamToken) {
        try {

            // The primaryId is used if present, otherwise the secondaryId.
            streamRights.checkStreamToken(streamToken, primaryId != null ? primaryId : secondaryId, nativePlayer.getId());
            return streamRights.getStreamUrl(nativePlayer.getId());

        } catch (final InvalidStreamTokenException|NotAllowedToPlayThatSongException e) {
            // handleError stops the player, so callers only need to check for null.
            handleError(e);
            return null;
        }
    }

    /**
     * Updates the position according to the provided absolute position.<br/>
     * The position will be checked and corrected (if it is an invalid position).
     *
     * @param newPosition new position of the playback.
     * @param reportStats <code>true</code> if we want to report stats.
     */
    private void updatePosition(final long newPosition, final boolean reportStats) {

        // The position is clamped to [0, duration]. With reportStats, the delta is added. For
        // example, 10000 to 12000 adds 2000 ms.
        final long previousPosition = this.position;
        this.position = newPosition;
        if (this.position < 0) {
            this.position = 0;
        } else if (this.position > getTrackDuration()) {
            this.position = getTrackDuration();
        }
        if (reportStats && listeningTimer != null) {
            listeningTimer.addListeningTime(this.position - previousPosition);
            // After more than 30000 ms, the session is reported once and dropped, so it is not
            // reported again for this track.
            if(listeningTimer != null && this.listeningTimer.getListeningTime() > 30*1000) {
                statsReporter.report(listeningTimer);
                this.listeningTimer = null;
            }
        }
    }

    /**
     * Check if the playback is fine<br/>
     * can determine whether the playback is ahead or behind the buffer.<br/>
     */
    private void checkPlayback() {
        // The position > 0 guard keeps a zero duration at position 0 from counting as the end of
        // the track.
        if(position > 0 && position == getTrackDuration()){
            advanceState();
        } else {
            final boolean bufferAhead = isBufferAhead();
            try {
                if (bufferAhead) {
                    state.onBufferAhead();
                } else {
                    state.onBufferBehind();
                }
            } catch (final IllegalStateException e) {
                notifyPlayerError(e, this.position);
            }
        }
    }

    /**
     * The buffer progress has changed and the playback position is not at the end.
     *
     * @return <code>true</code>, buffer is ahead, otherwise <code>false</code>, buffer is behind.
     */
    private boolean isBufferAhead() {
        // With a 200000 ms track at 50000 ms (25%), the buffer is ahead from 31%. A zero duration
        // makes the ratio NaN or infinite, so the result is false.
        final double playbackProgress = position * 100d / getTrackDuration();

        // A full buffer counts as ahead until playback reaches 100%.
        if (bufferProgress == 100) {
            return playbackProgress < 100;
        }

        return (bufferProgress - playbackProgress) >= 6D;
    }

    private boolean isBufferComplete() {
        return bufferProgress == 100d;
    }

    /**
     * Applies the progress of the buffer.<br/>
     * <code>0</code> (empty) to <code>100</code> (full).
     *
     * @param progressValue the progress to apply.
     */
    private void applyBufferProgress(final double progressValue) {
        // Any nonzero decrease throws. Values outside the range are clamped, so 104.2 becomes 100.
        if (progressValue != 0D && progressValue < this.bufferProgress) {
            throw new IllegalStateException("Buffer progress can't go backward.");
        }
        this.bufferProgress = progressValue;
        if (this.bufferProgress < 0) {
            this.bufferProgress = 0;
        } else if (this.bufferProgress > 100) {
            this.bufferProgress = 100;
        }
    }

    /**
     * Handle native and playback errors.<br/>
     * Stop the playback, then notify the corresponding listeners.<br/>
     *
     * @param e {@link Exception} The error to be handled.
     */
    private void handleError(final Exception e) {
        // The player is stopped before listeners hear about the error.
        stop();
        notifyPlayerError(e, position);
    }

    private void onOAuthFailure() {
        notifyPlayerError(DeezerErrorType.OAUTH_FAILURE.toError(), position);
        // Stop then release, unless the player is already released. Release is accepted only from
        // StoppedState.
        if (getPlayerState() != PlayerState.RELEASED) {
            stop();
            release();
        }
    }

    private void onUnknownFailure() {
        notifyPlayerError(DeezerErrorType.UNKNOWN_FAILURE.toError(), position);
        if (getPlayerState() != PlayerState.RELEASED) {
            stop();
            release();
        }
    }

    private void advanceState() {
        try {
            state.onPlaybackCompleted();
        } catch (final IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    /**
     * Change the current {@link AbstractPlayerState}.<br/>
     *
     * @param newState
     *         {@link AbstractPlayerState} The new state, must not be <code>null</code>.
     */
    private void setState(final AbstractPlayerState newState) {
        // A null state would break every later delegation, so it is rejected here.
        if (newState == null) {
            throw new IllegalStateException("The Player can't have a null state.");
        }
        // The order is assign, notify, then onEnter. onEnter may call setState again, which nests
        // transitions such as Initializing to Ready.
        this.state = newState;
        notifyPlayerStateChange(this.state.getState(), position);
        this.state.onEnter();
    }

    /**
     * State occurring as soon as the player is created, where effectively nothing happens.
     */
    public final class StartedState
            extends AbstractPlayerState {

        /**
         * Create a new {@link StartedState}.
         */
        public StartedState() {

            // Besides its entry action, it handles only stop and init.
            super(PlayerState.STARTED, false);
        }

        @Override
        public final void onEnter() {
        }

        @Override
        public final void stop() {

            setState(new StoppedState());
        }

        @Override
        public final void init(final long position, final String streamToken, final int formatId, final int streamOffset) {

            setState(new InitializingState(position, streamToken, formatId, streamOffset));
        }

    }

    /**
     * State occurring while the player is opening & getting the stream.
     */
    public final class InitializingState
            extends AbstractPlayerState {

        public final long position;

        public final String streamToken;

        public final int formatId;

        public final int streamOffset;

        /**
         * Create a new {@link InitializingState}.
         *
         * @param position
         *         Position where the player needs to start playing.
         * @param streamToken
         *         The stream identifier to use to start playing.
         * @param formatId
         *         The stream format identifier to use to retrieve the stream.
         * @param streamOffset
         *         The start offset of the stream.
         */
        public InitializingState(final long position, final String streamToken, final int formatId, final int streamOffset) {

            super(PlayerState.INITIALIZING, false);
            this.position = position;
            this.streamToken = streamToken;
            this.formatId = formatId;
            this.streamOffset = streamOffset;
        }

        @Override
        public final void onEnter() {
            // initStream runs synchronously. It ends in ReadyState on success, or in StoppedState
            // through stop() on failure.
            initStream(position, streamToken, formatId, streamOffset);
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }
    }

    /**
     * State occurring while the player is releasing native resources.
     */
    public final class ReleasedState
            extends AbstractPlayerState {

        /**
         * Create a new {@link ReleasedState}.
         */
        public ReleasedState() {

            super(PlayerState.RELEASED, false);
        }

        @Override
        public final void onEnter() {

            // Releases the native player, stops network monitoring and stops the stats reporter.
            releaseNative();
        }

        @Override
        public final void release() {
            // nothing to do, the player is already released
        }

    }

    /**
     * State occurring while the player is actually playing.
     *
     */
    public final class PlayingState
            extends AbstractPlayerState {

        /**
         * Create a new {@link PlayingState}.
         */
        public PlayingState() {

            super(PlayerState.PLAYING, true);
        }

        @Override
        public final void onEnter() {

            startPlayback();
        }

        @Override
        public final void play() {
        }

        @Override
        public final void onBufferAhead() {
        }

        @Override
        public final void onBufferBehind() {
            // WaitingState pauses the native player until the buffer catches up.
            setState(new WaitingState());
        }

        @Override
        public final void pause() {
            setState(new PausedState());
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void onPlaybackCompleted() {
            setState(new PlaybackCompletedState());
        }
    }

    /**
     * State occurring while the player is waiting for data
     * in order to start playback while the buffer is ahead.
     */
    public final class WaitingState
            extends AbstractPlayerState {

        /**
         * Create a new {@link WaitingState}.
         */
        public WaitingState() {

            super(PlayerState.WAITING_FOR_DATA, true);
        }

        @Override
        public final void onEnter() {

            pauseNative();
        }

        @Override
        public final void pause() {

            setState(new PausedState());
        }

        @Override
        public final void onBufferBehind() {
        }

        @Override
        public final void onBufferAhead() {
            // PlayingState resumes the native player once the buffer is ahead.
            setState(new PlayingState());
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }
    }

    /**
     * State occurring while the player is paused.
     *
     */
    public final class PausedState
            extends AbstractPlayerState {

        /**
         * Create a new {@link PausedState}.
         */
        public PausedState() {

            super(PlayerState.PAUSED, true);
        }

        @Override
        public final void onEnter() {

            // Entering this state pauses the native player. Buffer changes then cause no
            // transition until play().
            pauseFromPaused();
        }

        @Override
        public final void pause() {
        }

        @Override
        public final void onBufferBehind() {
        }

        @Override
        public final void onBufferAhead() {
        }

        @Override
        public final void stop() {

            setState(new StoppedState());
        }

        @Override
        public final void play() {

            setState(isBufferAhead() ? new PlayingState() : new WaitingState());
        }
    }

    /**
     * State occurring when the playback reached the end of the track.
     *
     */
    public final class PlaybackCompletedState
            extends AbstractPlayerState {

        /**
         * Create a new {@link PlaybackCompletedState}.
         */
        public PlaybackCompletedState() {

            super(PlayerState.PLAYBACK_COMPLETED, true);
        }

        @Override
        public final void onEnter() {

            pauseFromPlaying();
        }

        @Override
        public final void pause() {
        }

        @Override
        public final void onBufferBehind() {
        }

        @Override
        public final void onBufferAhead() {
        }

        @Override
        public final void onPlaybackCompleted() {
        }

        @Override
        public final void stop() {

            setState(new StoppedState());
        }

        @Override
        public final void play() {

           // Rewinding first makes the replay start from 0 before the native player resumes.
           PlayerStateMachine.this.seek(0);
           setState(new PlayingState());
        }

    }

    /**
     * State occurring while the player is stopped.
     */
    public final class StoppedState
            extends AbstractPlayerState {

        /**
         * Create a new {@link StoppedState}.
         */
        public StoppedState() {
            super(PlayerState.STOPPED, false);
        }

        @Override
        public final void onEnter() {

            // Stopping also resets the position and the buffer progress to 0.
            stopPlayback();
        }

        @Override
        public final void release() {

            setState(new ReleasedState());
        }

        @Override
        public final void init(final long position, final String streamToken, final int formatId, final int streamOffset) {

            setState(new InitializingState(position, streamToken, formatId, streamOffset));
        }

        @Override
        public final void onBufferAhead() {
            // Nothing to do here
        }

        @Override
        public final void onBufferBehind() {
            // Nothing to do here
        }

        @Override
        public final void stop() {
            // Nothing to do here
        }
    }

    /**
     * State occurring once the stream is initialized and the player is ready to play.
     *
     */
    public final class ReadyState
            extends AbstractPlayerState {

        /**
         * Create a new {@link ReadyState}.
         */
        public ReadyState() {

            super(PlayerState.READY, false);
        }

        @Override
        public final void onEnter() {
            // Nothing to do.
        }

        @Override
        public final void stop() {

            setState(new StoppedState());
        }

        @Override
        public final void play() {

            // Playback starts only if the buffer is ahead. Otherwise the player waits in
            // WaitingState.
            setState(isBufferAhead() ? new PlayingState() : new WaitingState());
        }

        @Override
        public final void onBufferAhead() {
            // nothing to do
        }

        @Override
        public final void onBufferBehind() {
            // nothing to do
        }

    }

    /**
     * Listener that is plugged to the native media player.
     *
     */
    public final class NativePlayerListener
            implements NativePlayerCallback {

        @Override
        public final void onPlayerProgress(final long position) {

            // Only native progress adds listening time. Seeks and resets pass false.
            updatePosition(position, true);
            PlayerStateMachine.this.notifyPlayerProgress(readPosition());
            checkPlaybackState();
        }

        @Override
        public final void onPlayerError(final Exception exception) {

            // The position is reset first, so the error is reported at 0.
            updatePosition(0, false);
            PlayerStateMachine.this.notifyPlayerError(exception, readPosition());
            if (getPlayerState() != PlayerState.RELEASED) {
                PlayerStateMachine.this.stop();
            }
        }
    }

    /**
     * Listener that is plugged to the buffer.
     */
    public final class BufferListener
            implements OnBufferErrorListener, OnBufferProgressListener, OnBufferStateChangeListener {

        @Override
        public final void onBufferError(final Exception caughtException, final double bufferProgress) {

            setBufferProgress(bufferProgress);
            notifyBufferError(caughtException, readBufferProgress());
            // DeezerError buffer errors are reported without stopping playback.
            if (!(caughtException instanceof DeezerError) && getPlayerState() != PlayerState.RELEASED) {
                PlayerStateMachine.this.stop();
            }
        }

        @Override
        public final void onBufferProgress(final double bufferProgress) {

            if (getStream() != null) {
                // Once any data is buffered, the stream's track length is passed to the native
                // player.
                if (bufferProgress > 0) {
                    getNativePlayer().setTrackLength(getStream().getTrackLength());
                }
            }

            setBufferProgress(bufferProgress);
            notifyBufferProgress(readBufferProgress());
            checkPlaybackState();
        }

        @Override
        public final void onBufferStateChange(final BufferState newBufferState, final double bufferProgress) {

            setBufferProgress(bufferProgress);
            notifyBufferStateChange(newBufferState, readBufferProgress());
            checkPlaybackState();
        }
    }

    /**
     * Listener to network events.<br/>
     *
     */
    public final class NetworkListener
            implements NetworkMonitorListener {

        @Override
        public final void onNetworkEvent(final NetworkEvent networkState) {
            switch (networkState.getType()) {
                case ERROR_NEED_API_AUTH:
                    onOAuthFailure();
                    break;

                // A lost connection is ignored here.
                case CONNECTION_LOST:
                    break;

                default:
                    // Any other network event releases the player.
                    onUnknownFailure();
            }
        }

        @Override
        public final void onStreamLimitation() {
            notifyPlayerError(new StreamLimitationException(), readPosition());
            // A stream limitation stops playback but does not release the player.
            if (getPlayerState() != PlayerState.RELEASED) {
                PlayerStateMachine.this.stop();
            }
        }
    }

    private long readPosition() {
        return position;
    }

    private double readBufferProgress() {
        return bufferProgress;
    }

    private NativePlayer getNativePlayer() {
        return nativePlayer;
    }

    private AudioStream getStream() {
        return stream;
    }

    /**
     * Check if the playback is fine, unless the player is initializing,
     * released or stopped.
     *
     * @see #checkPlayback()
     */
    private void checkPlaybackState() {
        // Buffer and progress callbacks in these states cause no transitions.
        switch (this.state.getState()) {
            case INITIALIZING:
            case RELEASED:
            case STOPPED:
                break;

            default:
                checkPlayback();
        }
    }

    private void releaseNative() {

        nativePlayer.release();
        if (networkMonitor != null) {
            this.networkMonitor.stopMonitoring();
        }
        this.statsReporter.stop();
    }

    private void startPlayback() {
        if (stream != null) {
            nativePlayer.setTrackLength(stream.getTrackLength());
        }
        nativePlayer.play();
    }

    private void pauseFromPaused() {
        nativePlayer.pause();
    }

    private void pauseFromPlaying() {
        nativePlayer.pause();
    }

    private void stopPlayback() {
        nativePlayer.stop();
        if (stream != null) {
            stream.stop();
        }
        updatePosition(0, false);
        // Resetting to 0 passes the backward-progress check.
        applyBufferProgress(0);
    }

    private void pauseNative() {
        nativePlayer.pause();
    }

    private void setBufferProgress(final double progress) {
        applyBufferProgress(progress);
    }
}
