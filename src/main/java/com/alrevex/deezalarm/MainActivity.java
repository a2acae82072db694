/*
 * Home screen with a three-page ViewPager: the alarm list, the timer page and the player. onCreate
 * first counts and saves the launch, then attaches the ad banner unless ad removal was bought. It
 * then chooses the timer page from the saved timer state before the adapter is set, because the
 * adapter reads countdownPage for page 1. Later, onTimerSet and onTimerDeleted swap countdownPage
 * and refresh the adapter, and getItemPosition drops the replaced fragment. On the first launch
 * the intro pages are shown; on a later launch the rating dialog can appear.
 */
package com.alrevex.deezalarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.alarm.AlarmListFragment;
import app.alarm.AlarmPrefs;
import app.alarm.AlarmTimeListener;
import app.alarm.AppFlags;
import app.alarm.AttentionFragment;
import app.alarm.BackgroundPermissionFragment;
import app.alarm.DeviceOffFragment;
import app.alarm.DialogDismissListener;
import app.alarm.FragmentCachePagerAdapter;
import app.alarm.NoInternetFragment;
import app.alarm.NoThanksListener;
import app.alarm.OpenStoreListener;
import app.alarm.PlayerFragment;
import app.alarm.ResetLaunchCountListener;
import app.alarm.WelcomeFragment;
import app.alarm.TimerFragment;

/**
 * Écran d'accueil : la liste des alarmes et le minuteur, dans deux onglets.
 * La page du minuteur est le clavier (KeyBoardFragment), ou le compte à rebours (TimerFragment)
 * quand un minuteur tourne ou est en pause.
 */
public class MainActivity extends AppCompatActivity implements AlarmTimeListener {

    /**
     * Contextes par lesquels AlarmUtils et AlarmListFragment affichent leurs toasts.
     */
    public static Activity A;
    public static Context context;

    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    /**
     * The fragment that MainPagerAdapter returns for position 1. It is the keypad or a countdown,
     * and showCountdownPage replaces it.
     */
    public Fragment countdownPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A keeps this activity until the next onCreate replaces it, and context keeps the
        // application context.
        A = this;
        context = getApplicationContext();
        setContentView(R.layout.activity_main);

        // Lancements comptés pour l'invitation à noter ; l'invite de la batterie lit aussi ce compte.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The count is saved before any dialog check, so the first launch stores 1 and the rating
        // dialog first qualifies on launch 5 (LAUNCHES_UNTIL_RATE).
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();
        AppFlags.launchCount = launchCount;

        // La bannière s'affiche tant que la suppression des publicités n'est pas payée.
        App app = (App) getApplication();
        // A null adsManager counts as not purchased, so the banner is still shown.
        if (app.adsManager == null || !app.adsManager.isPurchased()) {
            app.attachAdView((RelativeLayout) findViewById(R.id.main_layout));
            app.loadAd();
        }

        TimerFragment.TimerState state = new AlarmPrefs(this).getTimerState();
        // Only RUNNING and PAUSED rebuild a countdown, with zero time and restored set to true.
        // Any other state, including null, gives the keypad.
        if (state == TimerFragment.TimerState.RUNNING || state == TimerFragment.TimerState.PAUSED) {
            countdownPage = TimerFragment.newInstance(0, 0, 0, true);
        } else {
            countdownPage = KeyBoardFragment.newInstance();
        }

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // countdownPage is already set here, so the adapter's first getItem(1) returns the right
        // page.
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // Intro and rating never both happen on one launch. intro_shown is saved before showIntro
        // runs, so leaving mid-intro does not bring the intro back. Rating needs no
        // "dontshowagain", at least 5 launches and no dialog already flagged as showing.
        if (!prefs.getBoolean("intro_shown", false)) {
            prefs.edit().putBoolean("intro_shown", true).apply();
            showIntro();
        } else if (!prefs.getBoolean("dontshowagain", false) && launchCount >= LAUNCHES_UNTIL_RATE && !AppFlags.dialogShowing) {
            showRateDialog(prefs.edit());
        }
    }

    public static final int LAUNCHES_UNTIL_RATE = 5;

    /**
     * Pages de présentation, montrées au premier lancement par-dessus l'écran d'accueil.
     */
    public void showIntro() {
        final ViewPager intro = findViewById(R.id.intro_pager);
        final View done = findViewById(R.id.intro_done);
        // The five pages are built once and kept in this array. getItem therefore hands back the
        // same instance for a position each time.
        final Fragment[] pages = {new WelcomeFragment(), new AttentionFragment(), new BackgroundPermissionFragment(),
                new DeviceOffFragment(), new NoInternetFragment()};
        intro.setAdapter(new FragmentCachePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        intro.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
        // Tapping done only hides the intro pager and the button. Nothing more is saved, since
        // intro_shown was written earlier.
        done.setOnClickListener(v -> {
            intro.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
        });
    }

    /**
     * Invitation à noter l'application.
     */
    public void showRateDialog(SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_rate);
        // All three buttons share the one editor and the dialog, so each listener can write its
        // choice and close the dialog.
        dialog.findViewById(R.id.rate_now).setOnClickListener(new OpenStoreListener(editor, this, dialog));
        dialog.findViewById(R.id.rate_later).setOnClickListener(new ResetLaunchCountListener(editor, dialog));
        dialog.findViewById(R.id.rate_never).setOnClickListener(new NoThanksListener(editor, dialog));
        dialog.setOnDismissListener(new DialogDismissListener());
        // The flag is set before show so that another onCreate (for example after rotation) does
        // not open a second rating dialog.
        AppFlags.dialogShowing = true;
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_remove_ads) {
            startActivity(new Intent(this, BillingActivity.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Le clavier a lancé un minuteur : la page passe au compte à rebours.
     */
    @Override
    public void onTimerSet(int hours, int minutes, int seconds, boolean restored) {
        // restored is passed through unchanged, the same way onCreate passes true for a countdown
        // already in progress.
        showCountdownPage(TimerFragment.newInstance(hours, minutes, seconds, restored));
    }

    /**
     * Le minuteur a été supprimé : la page revient au clavier.
     */
    @Override
    public void onTimerDeleted() {
        showCountdownPage(KeyBoardFragment.newInstance());
    }

    public void showCountdownPage(Fragment page) {
        countdownPage = page;
        // post runs the refresh later on the pager's queue. The adapter then asks getItemPosition
        // for each page: the old timer fragment no longer equals countdownPage, so it is removed,
        // and getItem(1) returns the new page.
        viewPager.post(pagerAdapter::notifyDataSetChanged); // not while the fragments are resuming
    }

    public class MainPagerAdapter extends FragmentCachePagerAdapter {

        public MainPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 2) {
                return new PlayerFragment();
            }
            // Position 0 builds a new AlarmListFragment on each call. Position 1 is whatever
            // countdownPage holds at the time.
            return position == 0 ? new AlarmListFragment() : countdownPage;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three cases in getItem and getPageTitle.
            return 3;
        }

        // Une page du minuteur remplacée est retirée du pager.
        @Override
        public int getItemPosition(Object object) {
            // The alarm list and the player keep their place. A timer fragment keeps its place
            // only while it is still countdownPage, so after a swap the old one is dropped.
            return object instanceof AlarmListFragment || object instanceof PlayerFragment || object == countdownPage
                    ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 2) {
                return getString(R.string.lecteur);
            }
            // Position 1 is titled with the timer string whether it shows the keypad or a
            // countdown.
            return getString(position == 0 ? R.string.reveil : R.string.timer);
        }
    }
}
