/*
 * Settings screen hosting SnoozeSettings, a PreferenceFragment with the snooze length and a label.
 * The length is read from "snooze_inter" (10 when unset), shown as "N min" and changed through a
 * single-choice dialog. Picks go to snoozeDuration, and only OK copies that into duration and
 * saves it. The label preference is built in code, seeded from "label", and its listener keeps its
 * text field in step with edits.
 */
package com.alrevex.deezalarm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.alarm.DurationDialogListener;
import app.alarm.EmptyDialogListener;
import app.alarm.SnoozeChoiceListener;

/**
 * Settings screen: the snooze length (5, 10, 15 or 20 min, saved as "snooze_inter", which the
 * snooze reads) and the label.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.parametres);
        }
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SnoozeSettings()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SnoozeSettings extends PreferenceFragment {
        /** The saved snooze length in minutes. */
        public int duration;
        /** The length picked in the open dialog, saved on OK. */
        public int snoozeDuration;
        public Preference durationPref;
        public MyEditTextPreference labelPref;
        public SharedPreferences prefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            duration = prefs.getInt("snooze_inter", 10);
            durationPref = findPreference("snooze_inter");
            durationPref.setSummary(duration + " min");
            // Returning true marks the click as handled, so the dialog replaces the default
            // behaviour.
            durationPref.setOnPreferenceClickListener(preference -> {
                showDurationDialog();
                return true;
            });

            // Added after the XML preferences, so the label appears last on the screen.
            labelPref = new MyEditTextPreference(getActivity());
            labelPref.setKey("label");
            labelPref.text = prefs.getString("label", "");
            labelPref.setSummary(labelPref.text);
            labelPref.listener = value -> labelPref.text = value;
            getPreferenceScreen().addPreference(labelPref);
        }

        public void showDurationDialog() {
            // Reset on each opening, so a pick made in a cancelled dialog does not carry over to
            // the next one.
            snoozeDuration = duration;
            // 5, 10, 15 and 20 map to 0, 1, 2 and 3. This assumes snooze_durations lists the
            // lengths in that order; other values give an index outside that range.
            int checked = duration / 5 - 1;
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setTitle(R.string.snooze_duration)
                    .setSingleChoiceItems(R.array.snooze_durations, checked, new SnoozeChoiceListener(this))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        duration = snoozeDuration;
                        // The new length is saved before DurationDialogListener runs, so it sees
                        // the updated duration.
                        prefs.edit().putInt("snooze_inter", duration).apply();
                        new DurationDialogListener(this).onClick(dialog, which);
                    })
                    .setNegativeButton(R.string.annuler, new EmptyDialogListener(this))
                    .show();
        }
    }
}
