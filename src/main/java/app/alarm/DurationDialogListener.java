/*
 * Whichever button is pressed, shows the snooze duration as the preference summary.
 */
package app.alarm;

import android.content.DialogInterface;

import com.alrevex.deezalarm.SettingsActivity;

public class DurationDialogListener implements DialogInterface.OnClickListener{
    public final SettingsActivity.SnoozeSettings settingsHolder;
    @Override
    public void onClick(DialogInterface dialog, int which) {
       // A duration of 10 appears as "10 min".
       settingsHolder.durationPref.setSummary(String.valueOf(settingsHolder.duration)+" min");
    }
    public DurationDialogListener(SettingsActivity.SnoozeSettings settings){
        settingsHolder=settings;
    }
}
