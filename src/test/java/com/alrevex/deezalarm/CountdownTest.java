/*
 * Drives the countdown timer through MainActivity's keypad and TimerFragment, with the main
 * looper's clock advanced by hand. openMain gives the default alarm ringtone media info so
 * TimesUpActivity's media player can play it. startTenSeconds enters ten seconds and returns the
 * running TimerFragment, which the tests then pause, resume, reset, delete or let run out. The end
 * is checked in front, where MainActivity starts TimesUpActivity, and in the background, where a
 * scheduled broadcast starts it and TimeReceiver plays the saved timer music. Timer state is read
 * back through AlarmPrefs after each step.
 */
package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.standin.StandIn;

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

import java.time.Duration;

import app.alarm.AlarmPrefs;
import app.alarm.TimerFragment;

/** Job 7: keypad entry, countdown, pause/resume, reset, delete, the end in front and in the background. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    /**
     * Application context, used for AlarmPrefs and system services.
     */
    Context app;
    /**
     * Kept so tests can pause, stop and restart MainActivity.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void openMain() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's media player can only be prepared for a data source it has media info for.
        // This gives the alarm ringtone a length of 3,600,000 ms, one hour, which is longer than
        // any test plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    <T extends Fragment> T page(Class<T> type) {
        // Idling first lets pending fragment transactions commit before the fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, so only the page on screen is returned. Null
            // means no matching page is shown.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idling after each click lets posted updates reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Types 1 then 0 (ten seconds) and starts. */
    TimerFragment startTenSeconds() {
        KeyBoardFragment keys = page(KeyBoardFragment.class);
        // Start stays disabled until a digit is typed.
        assertFalse(keys.getView().findViewById(R.id.start_timer).isEnabled());
        click(keys, R.id.t9_key_1);
        click(keys, R.id.t9_key_0);
        // Digits enter from the right: 1 gives 01s, then 0 shifts it to 10s. Backspace drops the
        // newest digit, giving 01s, and the next 0 brings back 10s.
        assertEquals("10s", text(keys, R.id.seconds));
        click(keys, R.id.backspace);
        assertEquals("01s", text(keys, R.id.seconds));
        click(keys, R.id.t9_key_0);
        assertTrue(keys.getView().findViewById(R.id.start_timer).isEnabled());
        click(keys, R.id.start_timer);
        TimerFragment timer = page(TimerFragment.class);
        assertNotNull(timer);
        return timer;
    }

    @Test
    public void countdownRunsPausesResumesResetsAndDeletes() {
        TimerFragment timer = startTenSeconds();
        assertEquals(TimerFragment.TimerState.RUNNING, new AlarmPrefs(app).getTimerState());
        // The looper's clock moves three seconds with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:06", text(timer, R.id.countdown_text));

        click(timer, R.id.play);
        assertEquals(TimerFragment.TimerState.PAUSED, new AlarmPrefs(app).getTimerState());
        // Paused, three more seconds leave the display unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:06", text(timer, R.id.countdown_text));

        click(timer, R.id.play);
        assertEquals(TimerFragment.TimerState.RUNNING, new AlarmPrefs(app).getTimerState());
        // Resumed from 6 s, two seconds bring it down to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:04", text(timer, R.id.countdown_text));

        click(timer, R.id.play);
        // Reset is clicked while paused and brings back the full ten seconds.
        click(timer, R.id.reset);
        assertEquals("00:00:10", text(timer, R.id.countdown_text));

        click(timer, R.id.delete_timer);
        assertEquals(TimerFragment.TimerState.STOPPED, new AlarmPrefs(app).getTimerState());
        // Deleting clears the stored state and returns to the keypad page.
        assertNotNull(page(KeyBoardFragment.class));
    }

    @Test
    public void atItsEndTimesUpRingsTheRingtoneUntilStop() {
        startTenSeconds();
        // Eleven seconds take the ten-second timer past its end. MainActivity then starts
        // TimesUpActivity for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent ring = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TimesUpActivity.class.getName(), ring.getComponent().getClassName());

        // The started intent is launched by hand, because Robolectric only records it.
        ActivityController<TimesUpActivity> ringing = Robolectric.buildActivity(TimesUpActivity.class, ring).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ringing.get().mediaPlayer.isPlaying());
        // Recreated (a rotation): the old screen's ringtone stops, the new screen rings alone.
        ShadowMediaPlayer old = shadowOf(ringing.get().mediaPlayer);
        TimesUpActivity timesUp = ringing.recreate().get();
        // Any state but STARTED counts as stopped.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, old.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(timesUp.mediaPlayer.isPlaying());

        timesUp.findViewById(R.id.stop).performClick();
        assertFalse(timesUp.mediaPlayer.isPlaying());
        // Stop ends the ringtone and finishes the screen.
        assertTrue(timesUp.isFinishing());
    }

    /** Unstopped, it gives up after 30 minutes, and leaves the first alarm's snooze (request code 8) alone. */
    @Test
    public void unstoppedItTurnsItselfOffAfterHalfAnHour() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Stands for another alarm's snooze. After the auto-off, exactly this one scheduled alarm
        // must remain.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600_000L, PendingIntent.getBroadcast(app, 8,
                new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        TimesUpActivity timesUp = Robolectric.buildActivity(TimesUpActivity.class).setup().get();
        // At 29 minutes it still rings; one more minute reaches the 30-minute limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(timesUp.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(timesUp.isFinishing());
        assertFalse(timesUp.mediaPlayer.isPlaying());
        // On giving up, it shows the alarm-deactivated toast.
        assertEquals(timesUp.getString(R.string.alarm_desactivee), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    /** In the background the alarm clock and notification 101 take over; TimeReceiver rings the timer's music. */
    @Test
    public void inTheBackgroundTimeReceiverRingsTheTimersMusic() throws Exception {
        StandIn.start();
        // The saved timer alarm: title and label are shown on TimesUpActivity, and songId with
        // type picks the music played.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("timer_alarm", "{\"label\":\"Thé\",\"title\":\"Snooze Again\",\"songId\":304,\"type\":\"track\",\"volume\":50}")
                .commit();
        startTenSeconds();
        // Leaving the foreground is when the alarm clock and notification 101 are set up.
        controller.pause().stop();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo clock = am.getNextAlarmClock();
        assertNotNull(clock);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(101));

        // The scheduled PendingIntent is sent at once instead of waiting ten seconds of clock
        // time.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Started from the application, not from MainActivity, so it is read from the
        // application's shadow.
        Intent ring = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(TimesUpActivity.class.getName(), ring.getComponent().getClassName());

        TimesUpActivity timesUp = Robolectric.buildActivity(TimesUpActivity.class, ring).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Played through the music player, not the ringtone's media player.
        assertNotNull(timesUp.player);
        MusicPickTest.waitUntil(() -> timesUp.player.getPlayerState() == PlayerState.PLAYING);
        assertEquals("Snooze Again", ((TextView) timesUp.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Thé", ((TextView) timesUp.findViewById(R.id.textLabel)).getText().toString());

        timesUp.findViewById(R.id.stop).performClick();
        // Stop releases the player, leaving the field null, and finishes the screen.
        assertTrue(timesUp.player == null && timesUp.isFinishing());
        controller.restart().resume(); // back in the app: the keypad again
        assertNotNull(page(KeyBoardFragment.class));
    }
}
