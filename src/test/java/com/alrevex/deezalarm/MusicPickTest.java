package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.standin.StandIn;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.alarm.Alarm;
import app.alarm.AlarmAdapter;
import app.alarm.AlarmListFragment;
import app.alarm.AlarmUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Job 3 and 4: the music menu, the picker for each source, the pick coming back, the preview. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickTest {

    static String base;

    @Before
    public void startService() {
        base = StandIn.start();
        // A device starts the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alrevex.deezalarm.com.squareup.picasso");
        // A process singleton: each test is a fresh start of the app.
        AlarmUtils.instance = null;
    }

    /** Idles the main looper while the stand-in answers on other threads, until cond holds. */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check, so a timeout fails as an assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cond.getAsBoolean());
    }

    /** Opens the menu and waits for the service's sign-in to enable the library entries. */
    static DeezerActivityCustom signedInMenu() throws InterruptedException {
        DeezerActivityCustom menu = Robolectric.buildActivity(DeezerActivityCustom.class).setup().get();
        View music = menu.findViewById(R.id.music);
        // The library entries are enabled only after sign-in.
        waitUntil(music::isEnabled);
        return menu;
    }

    /** Clicks a menu entry and opens the picker it starts for request 2; waits until it has loaded. */
    static DeezerActivity open(DeezerActivityCustom menu, int entry) throws InterruptedException {
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(menu).getNextStartedActivityForResult().intent;
        DeezerActivity picker = Robolectric.buildActivity(DeezerActivity.class, next).setup().get();
        // The picker counts as loaded once its loading panel is gone.
        waitUntil(() -> picker.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return picker;
    }

    static View row(DeezerActivity picker, int position) {
        // A null convertView builds a fresh row; the clickable part is resultClick within it.
        View row = picker.adapter.getView(position, null, (ListView) picker.findViewById(R.id.listResultats));
        return row.findViewById(R.id.resultClick);
    }

    /** True when the picker shows count rows, each holding text in its title or subtitle. */
    static boolean shows(DeezerActivity picker, int count, String text) {
        // text must be lower case; with "" every row matches, so only the count is checked.
        return picker.adapter.getCount() == count && picker.adapter.results.stream()
                .allMatch(r -> (r.title + " " + r.artist).toLowerCase().contains(text));
    }

    /** What the stand-in itself answers for a path (with the session's token). */
    static JSONObject service(String path) throws Exception {
        // "" when no session has been saved.
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("deezer-session", 0).getString("access_token", "");
        // Appended with & when the path already has a query, else with ?.
        try (InputStream in = new URL(base + "api/" + path + (path.contains("?") ? "&" : "?") + "access_token=" + token).openStream()) {
            // The "\\A" delimiter reads the whole body as one token; an empty body makes next()
            // throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Types keys into a field as a keyboard does: a down and an up event each. */
    static void typeKeys(View field, int... keys) {
        for (int key : keys) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void catalogShowsChartsThenSearchAsTypedAndEnterOnEmptyFieldWarns() throws Exception {
        DeezerActivityCustom menu = signedInMenu();
        DeezerActivity picker = open(menu, R.id.deezer_catalog);
        assertEquals("Charts", ((TextView) picker.findViewById(R.id.results)).getText().toString());
        // The chart's ten tracks, all shown.
        assertEquals(10, picker.adapter.getCount()); // all the tracks of the chart

        picker.searchField.setText("tide");
        // The header switches from "Charts" to the results title once the search answer is in.
        waitUntil(() -> picker.getString(R.string.resultats).contentEquals(
                ((TextView) picker.findViewById(R.id.results)).getText()) && picker.adapter.getCount() > 0);
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            View r = row(picker, i);
            String text = ((TextView) r.findViewById(R.id.resultTitle)).getText() + " "
                    + ((TextView) r.findViewById(R.id.resultSummary)).getText();
            assertTrue(text, text.toLowerCase().contains("tide"));
        }
        // A letter at a time, then Enter: the service's answer once; the next search shows only its own rows.
        picker.searchField.setText("");
        // One character per call, so each letter is its own text change.
        for (char c : "snooze".toCharArray()) {
            picker.searchField.append(String.valueOf(c));
        }
        picker.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        int snooze = service("search/track?q=snooze").getJSONArray("data").length();
        waitUntil(() -> shows(picker, snooze, "snooze"));
        picker.searchField.setText("kettle");
        int kettle = service("search/track?q=kettle").getJSONArray("data").length();
        waitUntil(() -> shows(picker, kettle, "kettle"));
        // Emptied, the field shows the service's answer to the empty search, no longer filtered.
        picker.searchField.setText("");
        int all = service("search/track?q=").getJSONArray("data").length();
        waitUntil(() -> shows(picker, all, ""));

        // Keys from a keyboard reach the field: 5, then Backspace.
        typeKeys(picker.searchField, KeyEvent.KEYCODE_5);
        assertEquals("5", picker.searchField.getText().toString());
        typeKeys(picker.searchField, KeyEvent.KEYCODE_DEL);
        assertEquals("", picker.searchField.getText().toString());
        // Counted before, so exactly one toast must follow the single Enter.
        int toasts = ShadowToast.shownToastCount();
        typeKeys(picker.searchField, KeyEvent.KEYCODE_ENTER); // one hint for one key
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(picker.getString(R.string.please_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSessionTheLibraryIsDisabledUntilSignInSavesOne() throws Exception {
        // With no session, the flow picker opens all the same.
        assertFalse(Robolectric.buildActivity(DeezerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeezerActivity.class).putExtra("type", "flow")).setup().get().isFinishing());
        // The sign-in's answer waits in the main looper's queue until the test idles it.
        DeezerActivityCustom menu = Robolectric.buildActivity(DeezerActivityCustom.class).create().get();
        View albums = menu.findViewById(R.id.album);
        assertFalse(albums.isEnabled());
        assertTrue(menu.findViewById(R.id.deezer_catalog).isEnabled());
        waitUntil(albums::isEnabled);
        assertEquals(1f, albums.getAlpha(), 0f);
        // The saved session is what the next screens restore.
        assertTrue(new com.garlemex.sdk.network.connect.SessionStore().restore(
                com.garlemex.sdk.network.connect.DeezerConnect.forApp("x").withContext(menu).build(), menu));
    }

    @Test
    public void libraryPagesAreFollowedToTheEndWithTheirCounts() throws Exception {
        DeezerActivityCustom menu = signedInMenu();
        DeezerActivity tracks = open(menu, R.id.music);
        // Twelve tracks over 3 pages: the picker followed every page.
        int all = 12; // the user's tracks, on 3 pages
        assertEquals(all, tracks.adapter.getCount());
        // Typing filters the loaded rows on the device, with no new query.
        tracks.searchField.setText("Kettle");
        // Filtering may need a looper pass before the count drops.
        waitUntil(() -> tracks.adapter.getCount() < all);
        assertEquals(1, tracks.adapter.getCount());
        assertEquals("Kettle Song", tracks.adapter.results.get(0).title);
        assertEquals(7, open(menu, R.id.album).adapter.getCount());

        DeezerActivity playlists = open(menu, R.id.playlist);
        assertEquals(7, playlists.adapter.getCount());
        int last = playlists.adapter.getCount() - 1;
        long id = playlists.adapter.results.get(last).id;
        row(playlists, last).performClick();
        Intent pick = shadowOf(playlists).getResultIntent();
        assertEquals(service("playlist/" + id).getInt("nb_tracks"), pick.getIntExtra("nbTracks", -1));
    }

    /** The row's music control → menu → album picker → tap: the pick is in the row and in the scheduled alarm. */
    @Test
    public void aTapBringsThePickIntoTheRowAndTheScheduledAlarm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmListFragment list = null;
        // The last AlarmListFragment found is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            list = f instanceof AlarmListFragment ? (AlarmListFragment) f : list;
        }
        // The fab adds an alarm at position 0.
        list.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmAdapter.AlarmViewHolder holder = (AlarmAdapter.AlarmViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        // Only an enabled alarm is checked in the scheduled alarms below, so it is switched on
        // first.
        if (!list.adapter.getAlarm(0).isEnabled()) {
            holder.enabledSwitch.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AlarmAdapter.AlarmViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0)).alarmImage.performClick();
        Intent toMenu = shadowOf(main).getNextStartedActivityForResult().intent;
        DeezerActivityCustom menu = Robolectric.buildActivity(DeezerActivityCustom.class, toMenu).setup().get();
        waitUntil(menu.findViewById(R.id.album)::isEnabled);

        DeezerActivity albums = open(menu, R.id.album);
        // receiveResult matches the request by Intent.filterEquals, which ignores extras, so a
        // bare intent to DeezerActivity matches the one the menu started.
        Intent toPicker = new Intent(menu, DeezerActivity.class);
        row(albums, 0).performClick();
        assertTrue(albums.isFinishing());
        long albumId = albums.adapter.results.get(0).id;
        Intent pick = shadowOf(albums).getResultIntent();
        assertEquals(service("album/" + albumId).getInt("nb_tracks"), pick.getIntExtra("nbTracks", -1));
        shadowOf(menu).receiveResult(toPicker, Activity.RESULT_OK, pick);
        assertTrue(menu.isFinishing());
        // The menu's own result, passed on under the request that opened it.
        shadowOf(main).receiveResult(toMenu, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The title extra's key is the R.string.song text.
        String title = pick.getStringExtra(main.getString(R.string.song));
        holder = (AlarmAdapter.AlarmViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(title, holder.ringtoneText.getText().toString());
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        // The scheduled broadcast carries the alarm as JSON under "temporary alarm".
        Alarm scheduled = new Gson().fromJson(fired.getStringExtra("temporary alarm"), Alarm.class);
        assertEquals(albumId, scheduled.songId);
        assertEquals("album", scheduled.type);
        assertEquals(title, scheduled.title);
    }

    /** Long-press on a row opens the preview, which plays it; dismiss stops it and leaves real alarms alone. */
    @Test
    public void longPressPreviewPlaysAndDismissStopsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first alarm's schedule (request code 0) must survive the preview.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600_000L, PendingIntent.getBroadcast(app, 0,
                new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        DeezerActivity picker = open(signedInMenu(), R.id.deezer_catalog);
        row(picker, 0).performLongClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PreListenActivity.class.getName(), intent.getComponent().getClassName());

        PreListenActivity preview = Robolectric.buildActivity(PreListenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(preview.player);
        waitUntil(() -> preview.player.getPlayerState() == PlayerState.PLAYING);

        preview.findViewById(R.id.deactivate).performClick();
        // Dismiss drops the player before the screen finishes.
        assertNull(preview.player);
        assertTrue(preview.isFinishing());
        // Still only the alarm set above: the preview neither cancelled it nor scheduled another.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        // Opened without a type, the picker is the catalog's: its preview plays, and a recreated
        // preview releases the old screen's player; a tap returns the pick as the catalog's.
        DeezerActivity untyped = Robolectric.buildActivity(DeezerActivity.class).setup().get();
        waitUntil(() -> untyped.adapter.getCount() > 0);
        row(untyped, 0).performLongClick();
        ActivityController<PreListenActivity> again = Robolectric.buildActivity(PreListenActivity.class,
                shadowOf(untyped).getNextStartedActivity()).setup();
        PreListenActivity first = again.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(first.player);
        again.recreate();
        // Recreating releases and drops the old screen's player.
        assertNull(first.player);
        row(untyped, 0).performClick();
        assertEquals("catalog", shadowOf(untyped).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void previewWithoutNetworkPlaysTheRingtone() throws Exception {
        DeezerActivity picker = open(signedInMenu(), R.id.deezer_catalog);
        row(picker, 0).performLongClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // 4 is RingtoneManager.TYPE_ALARM; the media is registered so the ringtone can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picker, RingtoneManager.getDefaultUri(4)),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        PreListenActivity preview = Robolectric.buildActivity(PreListenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Offline, no player is built and the ringtone plays instead.
        assertNull(preview.player);
        assertTrue(preview.mediaPlayer.isPlaying());
        assertTrue(((TextView) preview.findViewById(R.id.textLabel)).getText().toString()
                .contains(preview.getString(R.string.reseau_indispo)));

        // Back stops the ringtone.
        preview.onBackPressed();
        assertFalse(preview.mediaPlayer.isPlaying());
    }
}
