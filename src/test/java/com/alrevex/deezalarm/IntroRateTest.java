/*
 * Tests MainActivity's start-up screens and menu. The intro pager shows on the first launch only.
 * The rate dialog depends on the stored launch_count and dontshowagain preferences. The settings
 * and remove-ads menu items start their own activities. setUp reads the default shared preferences
 * and clears the static AppFlags.dialogShowing, because both outlive a single launch. rateDialog
 * picks the rate dialog out of every dialog Robolectric has recorded as shown.
 */
package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.AppFlags;

/** MainActivity's first-start intro pages, its rate dialog, and the settings and remove-ads menu. */
@RunWith(RobolectricTestRunner.class)
public class IntroRateTest {
    /**
     * Default shared preferences, which tests seed and then read back.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A static flag; left true from an earlier test, it could hold back a dialog.
        AppFlags.dialogShowing = false;
    }

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rate dialog shown last (the alarm list may show its battery prompt too), or null. */
    static Dialog rateDialog() {
        // The loop runs to the end, so the latest rate dialog wins over older ones still in the
        // list.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rate_now) != null) {
                found = dialog;
            }
        }
        return found;
    }

    @Test
    public void introPagesShowOnlyOnFirstStart() {
        MainActivity first = launch();
        ViewPager intro = first.findViewById(R.id.intro_pager);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // The intro pager has five pages.
        assertEquals(5, intro.getAdapter().getCount());
        assertEquals("Bienvenue", ((TextView) first.findViewById(R.id.welcome_title)).getText().toString());
        first.findViewById(R.id.intro_done).performClick();
        assertEquals(View.GONE, intro.getVisibility());

        // Finishing the intro is remembered, so a second launch keeps the pager hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.intro_pager).getVisibility());
    }

    @Test
    public void rateDialogAfterEnoughLaunchesAndItsButtons() {
        // intro_shown skips the intro. Launch count 3 becomes 4 on this launch with no dialog, and
        // the next launch shows the dialog.
        prefs.edit().putBoolean("intro_shown", true).putLong("launch_count", 3).apply();
        launch();
        assertNull(rateDialog());
        assertEquals(4, AppFlags.launchCount);

        launch();
        Dialog dialog = rateDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_later).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Later resets the count to 0 and closes the dialog without setting dontshowagain.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertFalse(dialog.isShowing());
        assertFalse(AppFlags.dialogShowing);

        // A count of 9 is past the point where the dialog shows again.
        prefs.edit().putLong("launch_count", 9).apply();
        MainActivity main = launch();
        rateDialog().findViewById(R.id.rate_now).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Rate now opens the app's store page and stops any further prompts.
        assertEquals("market://details?id=com.alrevex.deezalarm", store.getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // Clears the recorded dialogs, so a null below means this launch showed none.
        ShadowDialog.reset();
        launch();
        assertNull(rateDialog());

        // A device with no store app: rate closes the dialog all the same.
        prefs.edit().putBoolean("dontshowagain", false).apply();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as on a device without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        dialog = rateDialog();
        dialog.findViewById(R.id.rate_now).performClick();
        assertFalse(dialog.isShowing());

        // Never also sets dontshowagain.
        prefs.edit().putBoolean("dontshowagain", false).apply();
        launch();
        rateDialog().findViewById(R.id.rate_never).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void menuOpensSettingsAndRemoveAds() {
        MainActivity main = launch();
        // Each menu item starts its own activity; the started intent is read back from the shadow.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
