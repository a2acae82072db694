package com.garlemex.sdk.network.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in and the saved session, as the activities restore it, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionStoreTest {

    private Activity activity;

    @Before
    public void setUp() {
        StandIn.start();
        // setup() takes the activity through creation and resume, so authorize is given a running
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void afterAuthorizeARestoredConnectHasTheSessionAndItsUser() throws Exception {
        final DeezerConnect connect = DeezerConnect.forApp("app").withContext(activity).build();
        // These are one-element arrays because the anonymous listener can only capture effectively
        // final locals. The wait loop ends once either slot is set.
        final Bundle[] values = new Bundle[1];
        final Exception[] error = new Exception[1];
        connect.authorize(activity, new String[] {"basic_access", "offline_access"}, new DialogListener() {
            @Override
            public void onComplete(Bundle v) {
                // The session is saved before values[0] is set, so it is already stored when the
                // loop sees the answer.
                new SessionStore().save(connect, activity);
                values[0] = v;
            }

            @Override
            public void onCancel() {
                error[0] = new Exception("cancelled");
            }

            @Override
            public void onException(Exception e) {
                error[0] = e;
            }
        });
        // The loop has a 15 s wall-clock limit. Each round idles the main looper so the callbacks
        // queued there can run; without it the listener would never be called.
        long end = System.currentTimeMillis() + 15000;
        while (values[0] == null && error[0] == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer to authorize");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNull(error[0]);
        assertEquals(connect.getAccessToken(), values[0].getString("access_token"));

        DeezerConnect restored = DeezerConnect.forApp("app").withContext(activity).build();
        // A new connect starts with no session, so a successful restore below can only come from
        // the saved values.
        assertFalse(restored.isSessionValid());
        assertTrue(new SessionStore().restore(restored, activity));
        assertTrue(restored.isSessionValid());
        assertEquals(connect.getAccessToken(), restored.getAccessToken());
        // An expiry of 0 can be restored, and signIn in DeezerRequestTest relies on this too. A
        // past timestamp cannot be restored, as the next test shows.
        assertEquals(0L, restored.getAccessExpires());
        assertEquals(17798063L, restored.getCurrentUser().getId());
        assertEquals("ada.wake@example.org", restored.getCurrentUser().getEmail());

        restored.logout(activity);
        // After logout, a fresh connect cannot restore anything, so logout must also remove the
        // saved session.
        assertFalse(new SessionStore().restore(DeezerConnect.forApp("app").withContext(activity).build(), activity));
    }

    @Test
    public void anExpiredSavedSessionIsNotRestored() {
        Application app = activity.getApplication();
        // Mode 0 is MODE_PRIVATE. The expiry is set one second in the past.
        app.getSharedPreferences("deezer-session", 0).edit()
                .putString("access_token", StandIn.token())
                .putLong("expires", System.currentTimeMillis() - 1000).commit();
        DeezerConnect connect = DeezerConnect.forApp("app").withContext(app).build();
        // restore must refuse the session and leave the connect without one.
        assertFalse(new SessionStore().restore(connect, app));
        assertFalse(connect.isSessionValid());
    }
}
