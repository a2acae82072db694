package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.alarm.AlarmListTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.player.PlayersTest;
import com.garlemex.sdk.player.TrackListPlayer;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import app.alarm.AlarmListFragment;
import app.alarm.AlarmListTest;
import app.alarm.AlarmUtils;

/** Jobs 5 and 6: a scheduled alarm rings, snoozes, re-arms, and comes back after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    Application app;
    AlarmManager alarmManager;
    MainActivity main;
    /**
     * The alarm list, whose view holders exist only once the adapter's changes are laid out.
     */
    RecyclerView rows;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        main = AlarmListTest.launch(app);
        rows = main.findViewById(R.id.listView);
    }

    View row(int i) {
        // The looper is idled first because findViewHolderForAdapterPosition gives null for a
        // position not yet laid out, and .itemView would then throw.
        idle(10);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    List<Integer> requestCodes() {
        return requestCodes(alarmManager);
    }

    /**
     * Takes the manager as an argument because the receiver's store may hold an AlarmManager from
     * another context. Codes follow position * 10 plus a kind: a single alarm at row 1 gives 10,
     * Monday at row 0 gives 2, a snooze at row 0 gives 8.
     */
    static List<Integer> requestCodes(AlarmManager alarmManager) {
        return AlarmListTest.requestCodes(shadowOf(alarmManager));
    }

    /** Fires the next scheduled alarm; AlarmReceiver opens the ringing screen, which is returned. */
    WakeUpActivity fire() {
        // Only the earliest scheduled alarm is fired.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        // The broadcast must reach the receiver and its startActivity be recorded before it is
        // read back.
        idle(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WakeUpActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen's start-up work has run when it is
        // returned.
        return Robolectric.buildActivity(WakeUpActivity.class, started).setup().get();
    }

    /** A single alarm labelled "Travail" with a picked track, switched on. */
    void addLabelledAlarmWithTrack() {
        main.findViewById(R.id.fab).performClick();
        // The arrow opens the music picker for a result; that request's intent is captured so the
        // fake pick goes back to it.
        row(0).findViewById(R.id.group_arrow).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeezerActivityCustom.class.getName(), picker.intent.getComponent().getClassName());
        // The extras a single-track pick returns: one track, id 304, no image URLs.
        Intent pick = new Intent().putExtra("type", "track").putExtra("song", "Titre - Artiste")
                .putExtra("songId", 304L).putExtra("urlImage", "").putExtra("smallUrl", "").putExtra("nbTracks", 1);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, pick);

        // The row is clicked open before its child label is used.
        row(0).findViewById(R.id.parent_view).performClick();
        row(0).findViewById(R.id.child_label).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename field is the first child of AlertDialog's custom panel.
        EditText input = (EditText) ((android.view.ViewGroup) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText("Travail");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Titre - Artiste", ((TextView) row(0).findViewById(R.id.child_ringtone_text)).getText().toString());
        // Switching on schedules the alarm that fire() takes later.
        row(0).findViewById(R.id.switch1).performClick();
    }

    /** That alarm with the music the menu or the picker gives in place of its track, fired. */
    WakeUpActivity ringWith(String type, long songId, int nbTracks) {
        StandIn.start();
        addLabelledAlarmWithTrack();
        row(0).findViewById(R.id.group_arrow).performClick();
        // The second pick replaces the track; song is set to the type, so the title reads e.g.
        // "flow".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", type).putExtra("song", type).putExtra("songId", songId)
                        .putExtra("urlImage", "").putExtra("smallUrl", "").putExtra("nbTracks", nbTracks));
        return fire();
    }

    /** A flow alarm plays the tracks user/me/flow lists, one after the other, past the check of the 7th tick. */
    @Test
    public void flowAlarmPlaysTheUsersFlowInOrder() throws Exception {
        WakeUpActivity ringing = ringWith("flow", 17798063L, 0);
        // Waits for the player to be a TrackListPlayer with as many tracks as PlayersTest.FLOW
        // before comparing the ids in order.
        PlayersTest.await("the flow", () -> ringing.player instanceof TrackListPlayer
                && ((TrackListPlayer) ringing.player).getTracks().size() == PlayersTest.FLOW.size());
        TrackListPlayer flow = (TrackListPlayer) ringing.player;
        assertEquals(PlayersTest.FLOW, flow.getTracks().stream().map(Track::getId).collect(Collectors.toList()));
        // Index 1 playing shows the player moved on from the first track by itself.
        PlayersTest.await("the second track", () -> flow.currentIndex == 1 && flow.getPlayerState() == PlayerState.PLAYING);
        assertEquals(PlayersTest.FLOW.get(1).longValue(), flow.currentEntity.getId());
        assertFalse(ringing.errorShown);
        // Deactivate ends the ringing screen.
        ringing.findViewById(R.id.deactivate).performClick();
    }

    /** An album alarm is still playing when its 7th tick (21 s) checks the player. */
    @Test
    public void albumAlarmStillPlaysAtTheCheckOfTheSeventhTick() throws Exception {
        WakeUpActivity ringing = ringWith("album", 201L, 3);
        // tick > 7 means the 7th tick's check has run; at 21 s that puts ticks 3 s apart.
        PlayersTest.await("the 7th tick", () -> ringing.playbackRunnable.tick > 7);
        assertEquals(PlayerState.PLAYING, ringing.player.getPlayerState());
        assertFalse(ringing.errorShown);
        ringing.findViewById(R.id.deactivate).performClick();
    }

    @Test
    public void firedAlarmRingsWithLabelTitleAndRingtoneWithoutNetwork() {
        addLabelledAlarmWithTrack();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Robolectric's MediaPlayer needs media info registered for the default alarm ringtone's
        // URI, here 60 s long, before that source can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Read before ringing, to check deactivate restores it.
        int volumeBefore = audio.getStreamVolume(AudioManager.STREAM_ALARM);

        WakeUpActivity ringing = fire();
        // The alarm's volume (70 %) while it rings.
        assertEquals((int) (0.7f * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("Travail", ((TextView) ringing.findViewById(R.id.textLabel)).getText().toString());
        assertEquals("Titre - Artiste", ((TextView) ringing.findViewById(R.id.textTitle)).getText().toString());
        idle(3500); // the first playback tick: no network, so the ringtone plays
        assertTrue(ringing.mediaPlayer.isPlaying());
        assertNull(ringing.player);
        // The network error is added as a second line under the label.
        assertEquals("Travail\nRéseau indisponible", ((TextView) ringing.findViewById(R.id.textLabel)).getText().toString());

        // A single alarm that rang is switched off, and the list shows it.
        assertFalse(AlarmUtils.getInstance(app).getAlarm(0).enabled);
        // row() idles first, so the switch shows the stored state.
        assertFalse(((Switch) row(0).findViewById(R.id.switch1)).isChecked());
        ringing.findViewById(R.id.deactivate).performClick();
        assertTrue(ringing.isFinishing());
        assertFalse(ringing.mediaPlayer.isPlaying());
        // The volume read before ringing is back.
        assertEquals(volumeBefore, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void snoozeReArmsWithNotificationThatDisableSnoozeReceiverCancels() throws Exception {
        // apply() updates the in-memory preferences at once, so the snooze sees 5 minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("snooze_inter", 5).apply();
        addLabelledAlarmWithTrack();
        StandIn.start();
        WakeUpActivity ringing = fire();
        idle(3000); // the first tick starts the track; the label stays through the check at 21 s
        MusicPickTest.waitUntil(() -> ringing.player.getPlayerState() == PlayerState.PLAYING);
        // 3 s + 18 s = 21 s, past the 7th tick's check; a label with no second line shows no error
        // was set.
        idle(18000);
        assertEquals("Travail", ((TextView) ringing.findViewById(R.id.textLabel)).getText().toString());

        // Read before the click, so whole-second division drops the few milliseconds the click
        // takes: 300000 ms gives 300.
        long before = System.currentTimeMillis();
        ringing.findViewById(R.id.snooze).performClick();
        assertTrue(ringing.isFinishing());
        assertEquals(List.of(8), requestCodes()); // position 0, snooze: 0 * 10 + 8
        long at = shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime;
        assertEquals(5 * 60, (at - before) / 1000);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The snooze notification is posted with id 0.
        Notification notification = notifications.getNotification(0);
        assertEquals("Travail", notification.extras.getString(Notification.EXTRA_TITLE));

        // Touching the notification cancels the snooze.
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            // send() throws a checked CanceledException, wrapped so the test fails with it.
            throw new AssertionError(e);
        }
        // Lets the broadcast the notification sends reach its receiver.
        idle(600);
        assertTrue(requestCodes().isEmpty());
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void repeatingAlarmReArmsAWeekLater() {
        main.findViewById(R.id.fab).performClick();
        row(0).findViewById(R.id.parent_view).performClick();
        row(0).findViewById(R.id.child_chip_0).performClick(); // Monday: Calendar day 2
        row(0).findViewById(R.id.switch1).performClick();
        // Position 0 * 10 + Calendar day 2 = 2.
        assertEquals(List.of(2), requestCodes());

        fire();
        // The alarm's broadcast reaches AlarmReceiver with the store's context, and its AlarmManager.
        AlarmManager receiverAlarms = (AlarmManager) AlarmUtils.instance.context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(List.of(2), requestCodes(receiverAlarms));
        // Today at 9:00 plus 7 days, assuming 9:00 as a new alarm's time; both sides are divided
        // by 60000 to compare whole minutes, dropping the milliseconds Calendar.getInstance keeps.
        Calendar weekLater = Calendar.getInstance();
        weekLater.set(Calendar.HOUR_OF_DAY, 9);
        weekLater.set(Calendar.MINUTE, 0);
        weekLater.set(Calendar.SECOND, 0);
        weekLater.add(Calendar.DATE, 7);
        assertEquals(weekLater.getTimeInMillis() / 60000, shadowOf(receiverAlarms).peekNextScheduledAlarm().triggerAtTime / 60000);
        // A repeating alarm stays on, unlike the single one.
        assertTrue(AlarmUtils.getInstance(app).getAlarm(0).enabled);
    }

    @Test
    public void restartReceiverReArmsTheEnabledAlarms() {
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fab).performClick();
        // Two alarms, only the second switched on.
        row(1).findViewById(R.id.switch1).performClick();
        // A reboot: nothing scheduled any more, a new process.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        // Clearing the singletons makes the receiver build a fresh store from saved data, as a new
        // process would.
        AlarmUtils.instance = null;
        AlarmListFragment.instance = null;

        // Only row 1 was on, so only 1 * 10 + 0 = 10 is scheduled again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        // The receiver's store schedules through its own context's AlarmManager (one service on a device).
        assertEquals(List.of(10), requestCodes(AlarmUtils.instance.alarmManager));
    }
}
