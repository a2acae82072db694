/*
 * Drives the settings screen through its preference list and dialogs, reading each change back
 * from the preference summary and the default SharedPreferences. The snooze length is chosen from
 * its list dialog and confirmed; the label is typed key by key and saved with Enter. A
 * WakeUpActivity built with request code 10 is then snoozed, and AlarmManager's next alarm clock
 * must fall about 15 minutes after the click.
 */
package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the snooze length picked on the settings screen is the one the ringing alarm's snooze uses; the label takes typed keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void savedSnoozeLengthIsUsedBySnoozeAndTheLabelTakesKeys() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment is looked up only after the main looper has run the activity's
        // pending work.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SnoozeSettings page = (SettingsActivity.SnoozeSettings)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The summary before any choice.
        assertEquals("10 min", page.durationPref.getSummary().toString());

        ListView list = settings.findViewById(android.R.id.list);
        // Item 0 of the preference list is the snooze length.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog item 2 is the 15-minute choice, as the summary and stored value then show.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15 min", page.durationPref.getSummary().toString());
        // Stored as whole minutes under snooze_inter, the key the snooze reads.
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app).getInt("snooze_inter", 0));

        // The label: keys from a keyboard reach its field, and Enter saves it.
        shadowOf(list).performItemClick(1);
        EditText label = page.labelPref.getEditText();
        MusicPickTest.typeKeys(label, KeyEvent.KEYCODE_5);
        assertEquals("5", label.getText().toString());
        MusicPickTest.typeKeys(label, KeyEvent.KEYCODE_DEL);
        assertEquals("", label.getText().toString());
        MusicPickTest.typeKeys(label, KeyEvent.KEYCODE_7);
        // Enter's key-down saves the label; the looper then runs so the summary and stored value
        // update.
        label.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        label.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // the key's release does nothing more
        assertEquals("7", page.labelPref.getSummary().toString());
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app).getString("label", ""));

        WakeUpActivity ringing = Robolectric.buildActivity(WakeUpActivity.class,
                new Intent(app, WakeUpActivity.class).putExtra("requestCode", 10)).setup().get();
        long before = System.currentTimeMillis();
        ringing.findViewById(R.id.snooze).performClick();
        // Read through the next alarm clock, so the snooze must be set as an alarm clock.
        long at = ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getTriggerTime();
        // 15 * 60000 = 900000 ms after the click, within 5 s for the time the click takes.
        assertTrue(Math.abs(at - before - 15 * 60000L) < 5000);
    }
}
