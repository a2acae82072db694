package com.garlemex.sdk.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.support.NetworkUtils;
import com.garlemex.standin.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The request layer as DeezerActivity and the players use it, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerRequestTest {

    private Application app;
    private DeezerConnect connect;

    /** Records what a request hands back on the main thread; follows "next" pages when asked to. */
    static final class Recorder extends JsonRequestListener {
        final DeezerConnect connect;
        final boolean follow;
        /**
         * Every onResult value, in arrival order. With follow set there is one entry per page.
         */
        final List<Object> results = new ArrayList<Object>();
        /**
         * Only the last id is kept. searchReturnsTheMatchingTracks checks that it is the very
         * request object passed to execute.
         */
        Object requestId;
        Exception error;
        String unparsed;
        /**
         * Any of the three callbacks sets this flag, and run() polls it.
         */
        boolean done;

        Recorder(DeezerConnect connect, boolean follow) {
            this.connect = connect;
            this.follow = follow;
        }

        @Override
        public void onResult(Object result, Object requestId) {
            // Results must arrive on the main looper. Under Robolectric that looper only runs when
            // run() idles it, and a failed assertion here fails the test.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            results.add(result);
            this.requestId = requestId;
            // Only a PaginatedList can carry a next page, so any other result ends the run.
            // Example: with three pages, results gets three entries, and done is set on the third,
            // whose next URL is null.
            String next = result instanceof PaginatedList ? ((PaginatedList<?>) result).getNextUrl() : null;
            if (follow && next != null) {
                // The same listener is reused, so the next page lands in the same results list and
                // done stays false until the last page.
                new AsyncDeezerTask(connect, this).execute(new DeezerRequest(next));
            } else {
                done = true;
            }
        }

        @Override
        public void onUnparsedResult(String response, Object requestId) {
            unparsed = response;
            done = true;
        }

        @Override
        public void onException(Exception exception, Object requestId) {
            error = exception;
            done = true;
        }

        Recorder run(DeezerRequest request) throws InterruptedException {
            new AsyncDeezerTask(connect, this).execute(request);
            // The wait has a 15 s wall-clock limit. Each round idles the main looper so queued
            // callbacks run, then sleeps 5 ms so other threads can progress.
            long end = System.currentTimeMillis() + 15000;
            while (!done) {
                if (System.currentTimeMillis() > end) {
                    fail("no answer to " + request);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        connect = DeezerConnect.forApp("app").withContext(app).build();
    }

    /**
     * Every entry is cast to Track, so this only works on lists of tracks; any other model fails
     * with a ClassCastException.
     */
    private static List<Long> ids(List<?> entities) {
        List<Long> ids = new ArrayList<Long>();
        for (Object e : entities) {
            ids.add(((Track) e).getId());
        }
        return ids;
    }

    @Test
    public void searchReturnsTheMatchingTracks() throws Exception {
        DeezerRequest request = DeezerRequestFactory.requestSearchTracks("KETTLE");
        Recorder r = new Recorder(connect, false).run(request);
        PaginatedList<?> found = (PaginatedList<?>) r.results.get(0);
        // The upper-case query still finds four tracks, which fits the case-ignoring match of
        // Catalogue.searchTracks.
        assertEquals(Arrays.asList(310L, 311L, 312L, 324L), ids(found));
        Track kettle = (Track) found.get(1);
        assertEquals("track", kettle.getType());
        assertEquals("Kettle Song", kettle.getTitle());
        assertEquals("Kettle & Toast", kettle.getArtist().getName());
        assertEquals("Breakfast Club", kettle.getAlbum().getTitle());
        // This compares identity, not equality: the id handed back is the DeezerRequest given to
        // execute.
        assertTrue(r.requestId == request);

        Recorder none = new Recorder(connect, false).run(DeezerRequestFactory.requestSearchTracks("no such song"));
        // A search that matches nothing still ends in onResult with an empty list, not an error or
        // an unparsed answer.
        assertEquals(0, ((List<?>) none.results.get(0)).size());
    }

    @Test
    public void libraryPagesAreFollowedToTheEnd() throws Exception {
        signIn();
        Recorder r = new Recorder(connect, true).run(DeezerRequestFactory.requestCurrentUserTracks());
        List<Object> all = new ArrayList<Object>();
        for (Object page : r.results) {
            all.addAll((List<?>) page);
        }
        // Twelve library tracks arrive in three pages. The last page's next URL is null, and that
        // is what stopped the chain.
        assertEquals(3, r.results.size());
        assertEquals(Arrays.asList(301L, 304L, 306L, 309L, 311L, 313L, 316L, 318L, 320L, 322L, 323L, 325L), ids(all));
        assertNull(((PaginatedList<?>) r.results.get(2)).getNextUrl());
    }

    @Test
    public void listItemsBecomeTheModelOfTheirType() throws Exception {
        signIn();
        Recorder r = new Recorder(connect, false).run(DeezerRequestFactory.requestCurrentUserPlaylists());
        // A failed cast here would mean the list item was not built as the model its type names.
        Playlist playlist = (Playlist) ((List<?>) r.results.get(0)).get(0);
        // DeezerActivity compares the type with ==
        assertSame("playlist", playlist.getType());
        assertEquals(401L, playlist.getId());
        assertEquals("ada.wake", playlist.getCreator().getName());

        Recorder me = new Recorder(connect, false).run(DeezerRequestFactory.requestCurrentUser());
        // A single object follows the same rule: the current user comes back as a User, and
        // assertSame requires its type to be the same String instance as the literal "user".
        assertSame("user", ((User) me.results.get(0)).getType());
    }

    private void signIn() {
        app.getSharedPreferences("deezer-session", 0).edit()
                .putString("access_token", StandIn.token()).putLong("expires", 0).commit();
        assertTrue(new SessionStore().restore(connect, app));
    }

    @Test
    public void errorBodiesReachOnException() throws Exception {
        // There is no signIn here, so asking for the current user without a session must reach
        // onException as a DeezerError of type OAUTH_FAILURE.
        Recorder noSession = new Recorder(connect, false).run(DeezerRequestFactory.requestCurrentUser());
        DeezerError oauth = (DeezerError) noSession.error;
        assertEquals("OAUTH_FAILURE", oauth.getErrorType());

        // An unknown id gives an error of type DataException, and onResult is never called.
        Recorder unknown = new Recorder(connect, false).run(new DeezerRequest("track/999999"));
        DeezerError data = (DeezerError) unknown.error;
        assertEquals("DataException", data.getErrorType());
        assertTrue(unknown.results.isEmpty());
    }

    @Test
    public void anAnswerThatIsNoPageAndNoObjectIsUnparsed() throws Exception {
        // log/listen answers a bare "true", which is neither a page nor an object, so it arrives
        // unchanged in onUnparsedResult.
        Recorder r = new Recorder(connect, false).run(new DeezerRequest("log/listen"));
        assertTrue(r.results.isEmpty());
        assertEquals("true", r.unparsed);
    }

    @Test
    public void parseUrlMovesTheQueryIntoTheParameters() {
        Bundle params = new Bundle();
        String url = NetworkUtils.parseUrl("http://host/api/", "search/track?q=a+b&index=5", params);
        assertEquals("http://host/api/search/track", url);
        assertEquals("a b", params.getString("q"));
        assertEquals("5", params.getString("index"));

        Bundle next = new Bundle();
        // A full URL, which is what a next-page link is, replaces the base instead of being
        // appended to it; its query still moves into the bundle.
        assertEquals("http://other:8/api/user/me/tracks",
                NetworkUtils.parseUrl("http://host/api/", "http://other:8/api/user/me/tracks?limit=5", next));
        assertEquals("5", next.getString("limit"));
        // a sign-in redirect with a malformed escape is no session
        assertTrue(NetworkUtils.parseDeezerUrl("dzconnect://app/success#access_token=a%zz").isEmpty());
    }
}
