package com.garlemex.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.live.websocket.LiveServiceImpl;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamLimitationException;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.garlemex.standin.StandIn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The players as the app builds them, playing from the stand-in service (the device clock is Robolectric's). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayersTest {

    /** The tracks the user's flow lists (user/me/flow), in order. */
    public static final List<Long> FLOW = List.of(302L, 305L, 308L, 310L, 314L, 317L, 319L, 321L);

    private Application app;
    private DeezerConnect connect;
    /**
     * Every player made through add. tearDown releases them all, so a test that fails midway still
     * releases its players.
     */
    private final List<AbstractPlayerWrapper> players = new ArrayList<>();

    /** Records the listener events as "play:id", "end:id", "all", "error:ExceptionClass". */
    static final class Recorder implements RadioPlayerListener {
        /**
         * Both lists are synchronized because events may be added from other threads while await
         * polls them from the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

        @Override
        public void onPlayTrack(PlayableEntity entity) {
            events.add("play:" + entity.getId());
        }

        @Override
        public void onTrackEnded(PlayableEntity entity) {
            events.add("end:" + entity.getId());
        }

        @Override
        public void onAllTracksEnded() {
            events.add("all");
        }

        @Override
        public void onRequestException(Exception exception, Object requestId) {
            errors.add(exception);
            events.add("error:" + exception.getClass().getSimpleName());
        }

        @Override
        public void onTooManySkipsException() {
            events.add("skips");
        }

        int count(String event) {
            // The list is copied first so that frequency iterates a snapshot. Iterating the
            // synchronized list directly would require holding its lock.
            return Collections.frequency(new ArrayList<>(events), event);
        }
    }

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        connect = DeezerConnect.forApp("players-test").withContext(app).build();
    }

    @After
    public void tearDown() {
        for (AbstractPlayerWrapper player : players) {
            player.release();
        }
    }

    /**
     * The listener is attached before the caller starts playback, so the first play event is
     * recorded.
     */
    private <T extends AbstractPlayerWrapper> T add(T player, Recorder recorder) {
        players.add(player);
        player.addPlayerListener(recorder);
        return player;
    }

    /** Lets the main looper and the device clock run (500 ms a step) while the player threads work. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The wait has a 30 s wall-clock limit. Each step moves the Robolectric clock 500 ms and
        // runs what falls due. If playback follows the device clock, the first test's 38 s track
        // needs about 76 steps. The 3 ms sleep lets the player threads run.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(3);
        }
    }

    @Test
    public void trackPlaysToItsEndThenStopAndReleaseThePlayer() throws Exception {
        Recorder r = new Recorder();
        TrackPlayer player = add(new TrackPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), r);
        // No tracks are queued before playTrack.
        assertTrue(player.getTracks().isEmpty());
        player.playTrack(301);
        // The wait also requires a buffer of 100, so the whole track is loaded before the seek
        // below.
        await("PLAYING, all buffered", () -> player.getPlayerState() == PlayerState.PLAYING
                && player.playerWrapper.bufferProgress == 100);
        // a seek while paused moves the native player, and play goes on from there
        player.playerHandler.post(() -> {
            // Posting to the player's handler runs the pause and then the seek on the player's own
            // thread, in that order.
            player.playerWrapper.pause();
            player.playerWrapper.seek(30000);
        });
        // The seek lands 30000 ms into the track, leaving 8 s of its 38000 ms (asserted below) to
        // play out.
        await("the seek", () -> player.playerWrapper.getPosition() == 30000);
        player.playerHandler.post(player.playerWrapper::play);
        await("the end", () -> r.events.contains("all"));
        // There must be exactly one play, its end and the all-ended event; the pause and seek add
        // none.
        assertEquals(List.of("play:301", "end:301", "all"), r.events);
        assertEquals(PlayerState.PLAYBACK_COMPLETED, player.getPlayerState());
        assertEquals(38000, player.playerWrapper.getTrackDuration());
        // 320 kilobits is 320 × 1000 / 8 = 40000 bytes.
        assertEquals(40000, UnitConverter.convert(320, UnitConverter.Unit.KILOBITS));

        // Each state is awaited rather than read straight after the call, because it changes off
        // the test thread.
        player.stop();
        await("STOPPED", () -> player.getPlayerState() == PlayerState.STOPPED);
        player.release();
        await("RELEASED", () -> player.getPlayerState() == PlayerState.RELEASED);
        assertTrue(r.errors.isEmpty());
    }

    @Test
    public void albumFromAnIndexAndPlaylistPlayTheirTracksInOrder() throws Exception {
        Recorder albumEvents = new Recorder();
        Recorder playlistEvents = new Recorder();
        AlbumPlayer album = add(new AlbumPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), albumEvents);
        PlaylistPlayer playlist = add(new PlaylistPlayer(app, connect, new WifiAndMobileNetworkStateChecker()),
                playlistEvents);
        // Playback starts from index 1, so only 302 and 303 are expected.
        album.playAlbum(201, 1);
        // Both players run at once, and each Recorder sees only its own player's events.
        playlist.playPlaylist(402);
        await("both ends", () -> albumEvents.events.contains("all") && playlistEvents.events.contains("all"));
        assertEquals(List.of("play:302", "end:302", "play:303", "end:303", "all"), albumEvents.events);
        assertEquals(List.of("play:304", "end:304", "play:319", "end:319", "play:320", "end:320", "all"),
                playlistEvents.events);
    }

    @Test
    public void repeatOneAndAllPlayAgain() throws Exception {
        Recorder one = new Recorder();
        Recorder all = new Recorder();
        AlbumPlayer album = add(new AlbumPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), one);
        // ONE replays the current track: 302 must end twice while 303 never plays.
        album.setRepeatMode(PlayerWrapper.RepeatMode.ONE);
        album.playAlbum(201, 1);
        PlaylistPlayer playlist = add(new PlaylistPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), all);
        playlist.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
        // Index 2 of playlist 402 is 320, the third of 304, 319 and 320 in the previous test. With
        // ALL, play wraps from 320 to 304 and 319, then back to 320.
        playlist.playPlaylist(402, 2);
        await("replays", () -> one.count("end:302") >= 2 && all.count("play:320") >= 2);
        assertEquals(0, one.count("play:303"));
        assertTrue(all.events.subList(0, 6).equals(
                List.of("play:320", "end:320", "play:304", "end:304", "play:319", "end:319")));
        // A repeating player never reports that all tracks ended.
        assertFalse(one.events.contains("all") || all.events.contains("all"));
    }

    @Test
    public void podcastFollowsItsEpisodePagesAndUserRadioPlays() throws Exception {
        Recorder podcastEvents = new Recorder();
        Recorder radioEvents = new Recorder();
        PodcastPlayer podcast = add(new PodcastPlayer(app, connect, new WifiAndMobileNetworkStateChecker()),
                podcastEvents);
        RadioPlayer radio = add(new RadioPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), radioEvents);
        // another podcast asked for first: its pages are dropped
        podcast.playPodcast(502);
        // This starts at episode index 7. The skip below happens before any play event, so the
        // player moves to index 8 and the first event is play:608.
        podcast.playPodcast(501, 7);
        radio.playRadio(RadioPlayer.RadioType.USER, 17798063);
        // This waits only for the first pages: at least 10 episodes cover index 7 and the skip to
        // 8.
        await("the page that starts it", () -> podcast.getEpisodes().size() >= 10);
        assertTrue(podcast.skipToNextTrack());
        // Twelve episodes means the remaining page has arrived. The radio must have queued all
        // eight FLOW tracks.
        await("all pages and both playing", () -> podcast.getEpisodes().size() == 12
                && radio.getTracks().size() == FLOW.size()
                && podcast.getPlayerState() == PlayerState.PLAYING && radio.getPlayerState() == PlayerState.PLAYING);
        assertEquals("play:608", podcastEvents.events.get(0));
        // the last page keeps the index skipped to
        assertEquals(8, podcast.getCurrentEpisodeIndex());
        // the user's radio is the user's flow (user/{id}/flow, 2 pages), in its order
        assertEquals(FLOW, radio.getTracks().stream().map(Track::getId).collect(Collectors.toList()));
        // The radio starts at the flow's first track.
        assertEquals("play:302", radioEvents.events.get(0));
        // The radio player does not allow seeking.
        assertFalse(radio.playerWrapper.isAllowedToSeek());
    }

    @Test
    public void unplayableTrackEndsInRequestException() throws Exception {
        Recorder r = new Recorder();
        TrackPlayer player = add(new TrackPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), r);
        player.playTrack(325);
        await("the refusal", () -> !r.errors.isEmpty());
        assertTrue(r.errors.get(0) instanceof NotAllowedToPlayThatSongException);
        // After the refusal the player stops, and no end event is sent for the track.
        assertEquals(PlayerState.STOPPED, player.getPlayerState());
        assertFalse(r.events.contains("end:325"));
    }

    @Test
    public void aPlayOfTheSameUserElsewhereStopsThisPlayer() throws Exception {
        String token = StandIn.token();
        // Signs in with expiry 0 under the keys SessionStore uses, so the player runs with a user
        // session and joins the live service.
        app.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SessionStore.KEY_TOKEN, token).putLong(SessionStore.KEY_EXPIRES, 0).commit();
        assertTrue(new SessionStore().restore(connect, app));
        Recorder r = new Recorder();
        TrackPlayer player = add(new TrackPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), r);
        // Repeat ALL keeps the single track playing, so the player is still PLAYING when the other
        // session's message arrives.
        player.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
        player.playTrack(303);
        await("PLAYING", () -> player.getPlayerState() == PlayerState.PLAYING);

        // another session of the same user (another device) starts a track
        String live = System.getProperty("garlemex.live.url").replaceFirst("^http", "ws");
        // All callbacks are empty: this client only sends and ignores what it receives.
        WebSocketClient other = new WebSocketClient(new URI(live + "ws/" + StandIn.token())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking waits for the handshake and returns false if the connection failed.
        assertTrue(other.connectBlocking());
        other.send("[\"sub\",\"USER_17798063\"]");
        LiveServiceImpl service = (LiveServiceImpl) player.playerWrapper.networkMonitor.liveService;
        // The play message is sent only after this session's live manager exists and has a
        // listener.
        await("this session subscribed", () -> player.getPlayerState() == PlayerState.PLAYING
                && service.liveManager != null && service.liveManager.listener != null);
        Thread.sleep(300);
        // A LIMITATION PLAY for the same user and track 304 must stop this player and end in a
        // StreamLimitationException.
        other.send("[\"send\",\"USER_17798063\",{\"APP\":\"LIMITATION\",\"ACTION\":\"PLAY\",\"VALUE\":"
                + "{\"USER_ID\":17798063,\"UNIQID\":\"17\",\"SNG_ID\":304}}]");
        await("STOPPED", () -> player.getPlayerState() == PlayerState.STOPPED);
        other.closeBlocking();
        await("the error", () -> !r.errors.isEmpty());
        assertTrue(r.errors.get(0) instanceof StreamLimitationException);
        player.release();
        // After release, the live message queue thread must end. isAlive is polled because the
        // thread ends asynchronously.
        await("the live queue ends", () -> !service.liveManager.messageQueue.isAlive());
    }

    @Test
    public void aSessionTheServiceRefusesReleasesThePlayerAndEndsItsLiveThreads() throws Exception {
        // restore accepts the token "expired". The refusal comes later, from the service, and must
        // release the player without any call from the test.
        app.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SessionStore.KEY_TOKEN, "expired").putLong(SessionStore.KEY_EXPIRES, 0).commit();
        assertTrue(new SessionStore().restore(connect, app));
        TrackPlayer player = add(new TrackPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), new Recorder());
        await("RELEASED", () -> player.getPlayerState() == PlayerState.RELEASED);
        // Every thread's stack is scanned, and none may still contain a frame of a method named
        // awaitUserId.
        await("no live thread waiting", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> Arrays.toString(s).contains("awaitUserId")));
    }

    @Test
    public void aPlayLongerThanTheReportingThresholdSendsLogListen() throws Exception {
        // The separate app id means the listen found below can only come from this test.
        connect = DeezerConnect.forApp("stats-test").withContext(app).build();
        Recorder r = new Recorder();
        TrackPlayer player = add(new TrackPlayer(app, connect, new WifiAndMobileNetworkStateChecker()), r);
        player.playTrack(306);
        // Each listen from StandIn.listens() is a map of the sent parameters, matched here on
        // app_id.
        await("a listen", () -> StandIn.listens().stream().anyMatch(l -> "stats-test".equals(l.get("app_id"))));
        // sent during the track's one play (3 min 34 s), once 30 s were heard
        assertEquals(List.of("play:306"), r.events);
    }
}
