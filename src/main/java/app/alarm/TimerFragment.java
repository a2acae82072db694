/*
 * Runs a countdown timer screen whose state outlives the screen. The end time, total length,
 * remaining time and TimerState are kept in preferences through AlarmPrefs; onCreate seeds them
 * for a fresh timer, onResume rebuilds the CountDownTimer from the stored end time, and onPause
 * saves the remainder, cancels the in-process countdown and, if running, hands the finish to a
 * system alarm clock and, on Android O and later, a notification. The play, reset and delete
 * buttons move the timer between RUNNING, PAUSED and STOPPED, and onFinish opens the times-up
 * screen.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alrevex.deezalarm.MainActivity;
import com.alrevex.deezalarm.R;
import com.alrevex.deezalarm.TimeReceiver;
import com.alrevex.deezalarm.TimesUpActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimerFragment extends Fragment {

    /**
     * Persisted through storage: INIT is a fresh timer whose deadline is set but not yet counting,
     * RUNNING and PAUSED follow the play button, STOPPED marks a finished or deleted timer that
     * onResume tears down.
     */
    public enum TimerState {
        INIT,
        RUNNING,
        PAUSED,
        STOPPED;
    }

    public ProgressBar progressBar;
    public TextView countdownText;

    public FloatingActionButton playButton;
    public FloatingActionButton resetButton;
    public FloatingActionButton deleteButton;

    public CountDownTimer countDownTimer;

    /**
     * Milliseconds still to count; updated on every tick, saved under time_left by onPause and
     * reloaded when the timer is paused.
     */
    public long timeLeft = 6000;

    /**
     * In-memory copy of the stored state; each change is also written with storage.setTimerState,
     * since onResume and onPause reload it from there.
     */
    public TimerState timerState;

    /**
     * Wall-clock time in milliseconds at which the countdown reaches zero, stored under
     * countdown_timer_end; the remaining time is derived as endTime minus now.
     */
    public long endTime;

    public int hours;
    public int minutes;
    public int seconds;

    public boolean restored;

    /**
     * Full timer length in milliseconds, stored under total_time; it is the 100% mark of the
     * progress bar and the length reset restarts from.
     */
    public long totalTime;

    public AlarmPrefs storage;

    /**
     * Host activity as the listener, set in onAttach and cleared in onDetach; deleteTimer reports
     * through it.
     */
    public AlarmTimeListener mainActivity;

    /**
     * Redraws the progress bar and clock text from timeLeft and totalTime. Example: timeLeft 90500
     * of totalTime 181000 gives 50 percent, and its 90 whole seconds show as 00:01:30.
     */
    public final void updateDisplay()
    {
        int percentLeft = (int) (100 * ((double) timeLeft / totalTime));
        // The animated setProgress overload exists only from API 24, so older devices jump
        // straight to the value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            progressBar.setProgress(percentLeft, true);
        } else {
            progressBar.setProgress(percentLeft);
        }

        // Integer division drops the partial second, so 1999 ms left shows as 00:00:01.
        int hours = (int) (timeLeft / 1000) / 3600;
        int minutes = (int) (timeLeft / 1000 / 60) % 60;
        int seconds = (int) (timeLeft / 1000) % 60;
        String timeText = String.format(Locale.getDefault(),
                "%02d:%02d:%02d", hours, minutes, seconds);

        countdownText.setText(timeText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = new AlarmPrefs(getActivity());

        restored = getArguments().getBoolean("param4");

        timerState = storage.getTimerState();

        // Only a fresh timer takes its duration from the arguments; for any other stored state the
        // saved end time and total are kept for onResume.
        if (timerState == TimerState.INIT) {
            hours = getArguments().getInt("param1");
            minutes = getArguments().getInt("param2");
            seconds = getArguments().getInt("param3");

            // Example: 0 h 1 min 30 s gives 0 + 60000 + 30000 = 90000 ms.
            totalTime = hours * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;

            // The deadline is fixed at creation and onResume derives the remainder from it, so any
            // delay before the first resume counts against the timer.
            endTime = getCurrentTime() + totalTime;

            // Both values go to preferences now because onResume reads them back from storage
            // rather than from these fields.
            SharedPreferences.Editor editor = storage.prefs.edit();
            editor.putLong("total_time", totalTime);
            editor.apply();

            SharedPreferences.Editor endEditor = storage.prefs.edit();
            endEditor.putLong("countdown_timer_end", endTime);
            endEditor.apply();
        }


        Log.d("DMA-DEBUG55","OnCreate, tEnd " + storage.getCountdownEnd());
        Log.d("DMA-DEBUG55","OnCreate, restored " + restored);
        Log.d("DMA-DEBUG55","OnCreate, timerState " + timerState.name());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // delete timer notification if application was open
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id matches the one posted in onPause, so the "ends at" notice goes away once the screen
        // is back.
        mNotificationManager.cancel(101);

        // While the screen is visible the in-app CountDownTimer drives the finish, so the system
        // alarm set by onPause is withdrawn first.
        cancelAlarm();

        // May run before onCreate on recreation, so storage is built lazily here.
        if (storage == null) {
            storage = new AlarmPrefs(getContext());
        }
        // State is reloaded from storage rather than taken from the fields, since onFinish, the
        // play handler or an earlier instance may have written it.
        endTime = storage.getCountdownEnd();

        timerState = storage.getTimerState();
        totalTime = storage.prefs.getLong("total_time", 0L);


        Log.d("DMA-DEBUG55","TimerFragment OnResume timerState = " + timerState.name());
        Log.d("DMA-DEBUG55","TimerFragment OnResume tEnd = " + endTime);

        // A timer that finished or was deleted while away is torn down, and returning skips the
        // display and button updates below.
        if(timerState == TimerState.STOPPED) {
            deleteTimer();
            Log.d("DMA-DEBUG55","TimerFragment OnResume ARRETER");
            return;
        } else if (timerState == TimerState.INIT || timerState == TimerState.RUNNING) {

            // Example: stored end 100000 and now 40000 leave 60000 ms. INIT is handled like
            // RUNNING, so a fresh timer starts counting on its first resume.
            timeLeft = storage.getCountdownEnd() - getCurrentTime();

            Log.d("DMA-DEBUG55","Remaining Time = " + timeLeft / 1000);

            // If the deadline has already passed, no countdown is built here and the stored state
            // is left unchanged.
            if(timeLeft > 0) {

                startCountdown(timeLeft);

                // startCountdown only builds the timer; start has to be called separately, here
                // and in the play handler.
                countDownTimer.start();

                timerState = TimerState.RUNNING;
                storage.setTimerState(timerState);

                updateButtons();
            }
        } else if (timerState == TimerState.PAUSED) {
            // A paused timer gets the saved remainder and a countdown built for it but not
            // started, so the play button can resume it.
            timeLeft = storage.prefs.getLong("time_left", 0L);

            startCountdown(timeLeft);
        }

        updateDisplay();
        updateButtons();
    }

    // method to receive parameters
    public static TimerFragment newInstance(int hours, int minutes, int seconds, boolean restored) {
        // Duration and the restored flag travel as arguments under param1 to param4, which
        // onCreate reads back; arguments are kept across fragment recreation.
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putInt("param1", hours);
        args.putInt("param2", minutes);
        args.putInt("param3", seconds);
        args.putBoolean("param4", restored);
        fragment.setArguments(args);

        Log.d("DMA-DEBUG55", "TIMER NewInstance");

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-read because the play handler, onFinish or deleteTimer may have written a newer
        // state.
        timerState = storage.getTimerState();

        // check for potential leftover time
        if(timeLeft != 0) {
            // A zero remainder is not written, so an earlier saved time_left stays in place.
            SharedPreferences.Editor editor = storage.prefs.edit();
            editor.putLong("time_left", timeLeft);
            editor.apply();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Only a running timer hands its end to AlarmManager and posts the notice; a paused one
        // just keeps its saved remainder.
        if(timerState == TimerState.RUNNING) {
            setAlarm();

            // Notification channels exist only from Android O, so older devices get the alarm but
            // no notification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // on met le pendingIntent pour relancer l'activité
                Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
                // Tapping the notice relaunches MainActivity in a fresh task, clearing the task
                // that was there.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0,
                        notificationIntent, 0);

                // endTime is shown in the title as 24-hour HH:mm, for example 21:15.
                Date time = new Date(endTime);

                String dateFormat = "HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                String strEndTime = sdf.format(time);

                CharSequence timer = getString(R.string.timer);
                NotificationManager mNotificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                String NOTIFICATION_CHANNEL_ID = "DMATIMER";


                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, timer, importance);
                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                Notification.Builder builder = new Notification.Builder(getActivity(), NOTIFICATION_CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(getResources().getString(R.string.timer)).setSmallIcon(R.drawable.ic_timer_white_24dp)
                        .setContentTitle(getResources().getString(R.string.timer_end_at) + strEndTime)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

                Notification notification = builder.build();

                Log.d("DMA-DEBUG55", "Timer Fragment setNotification");

                // On O and later the channel has to exist before notify can post to it;
                // re-creating an existing channel does not duplicate it.
                mNotificationManager.createNotificationChannel(notificationChannel);

                // Id 101 is shared with the cancel in onResume.
                mNotificationManager.notify(101, notification);
            }
        }

        Log.d("DMA-DEBUG55", "Timer Fragment OnPause");

        Log.d("DMA-DEBUG55","TimerState OnPause = " + timerState);
    }

    /**
     * Current wall-clock time in milliseconds, the same clock the stored deadlines and the
     * AlarmManager alarm use.
     */
    public final long getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Schedules a broadcast to TimeReceiver at endTime as an alarm clock, which the system
     * delivers even in low-power idle modes; request code 9 with the same intent lets cancelAlarm
     * address it.
     */
    public void setAlarm() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getContext(), TimeReceiver.class);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with code 9, so only the latest
        // deadline stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(endTime, null), pendingIntent);
        }
        Log.d("DMA-DEBUG55", "SETALARM");

    }

    // Empty constructor required for fragment subclasses
    public TimerFragment() {
    }

    /**
     * Rebuilds the countdown at full totalTime without starting it, leaving state and stored end
     * time as they are; since timeLeft becomes totalTime, the next play press resumes from the
     * full length.
     */
    public final void resetTimer() {
        Log.d("DMA-DEBUG55", "Reset Timer, totalTime = " + totalTime/1000);
        Log.d("DMA-DEBUG55" , "Reset Timer, timerState = " + timerState);

        // tue la tache de fond
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        startCountdown(totalTime);
        updateDisplay();
    }

    /**
     * Stops the countdown, stores STOPPED so a later onResume will not restart it, and tells the
     * host the timer is gone.
     */
    public final void deleteTimer() {
        // tue la tache de fond
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerState = TimerState.STOPPED;
        storage.setTimerState(timerState);

        Log.d("DMA-DEBUG55" , "Delete Timer, timerState = " + timerState);

        // mainActivity is null after onDetach, so this must run only while attached.
        mainActivity.onTimerDeleted();
    }

    public void cancelAlarm() {
        // Builds a PendingIntent matching the one from setAlarm, same receiver and request code 9,
        // so AlarmManager can find and remove that alarm.
        Intent intent = new Intent(getActivity(), TimeReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getContext(), 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public static void onResetClicked(TimerFragment f) {
        f.resetTimer();
    }

    public static void onDeleteClicked(TimerFragment f) {
        f.deleteTimer();
    }

    /**
     * Play icon and reset availability follow timerState: pause icon while running, play icon
     * otherwise, reset enabled only when paused; STOPPED matches no branch and leaves the buttons
     * as they were.
     */
    public final void updateButtons() {
        if (timerState == TimerState.PAUSED) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp, getContext().getTheme()));

            resetButton.setAlpha(1.0f);
            resetButton.setEnabled(true);
        } else if (timerState == TimerState.RUNNING) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp, getContext().getTheme()));
            resetButton.setAlpha(0.3f);
            resetButton.setEnabled(false);
        }
        else if(timerState == TimerState.INIT) {
            resetButton.setAlpha(0.3f);
            resetButton.setEnabled(false);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp, getContext().getTheme()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_timer_run, container, false);
        progressBar = v.findViewById(R.id.progress_bar);
        countdownText = v.findViewById(R.id.countdown_text);

        // Shows full until onResume's updateDisplay sets the real percentage.
        progressBar.setProgress(100);

        // Init buttons
        playButton = v.findViewById(R.id.play);
        resetButton = v.findViewById(R.id.reset);
        deleteButton = v.findViewById(R.id.delete_timer);

        // Play toggles between running and paused; any other state ignores the press.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing cancels the countdown and keeps timeLeft at the last tick's value, which
                // is what resuming restarts from.
                if (timerState == TimerState.RUNNING) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    timerState = TimerState.PAUSED;
                    storage.setTimerState(timerState);
                    updateButtons();
                    Log.d("DMA-DEBUG55" , "Pause Timer, timerState = " + timerState);
                } else if(timerState == TimerState.PAUSED) {
                    // Resuming builds a fresh countdown for the remainder and moves the deadline:
                    // 30000 ms left at now 500000 gives an endTime of 530000, later used by
                    // onResume and setAlarm.
                    startCountdown(timeLeft);

                    // update endtime and reset timer
                    endTime = getCurrentTime() + timeLeft;

                    if(storage != null) {
                        SharedPreferences.Editor editor = storage.prefs.edit();
                        editor.putLong("countdown_timer_end", endTime);
                        editor.apply();
                    }

                    countDownTimer.start();

                    timerState = TimerState.RUNNING;
                    storage.setTimerState(timerState);

                    updateButtons();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked(TimerFragment.this);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked(TimerFragment.this);
            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the times-up screen started by onFinish; its return deletes the timer
        // whatever the result code.
        if (requestCode == 1)
        {
            deleteTimer();

            timerState = TimerState.STOPPED;
            storage.setTimerState(timerState);
        }
    }

    /**
     * Builds but does not start a CountDownTimer for timerValue ms that copies the remainder into
     * timeLeft on each tick and redraws; it replaces the countDownTimer field without cancelling
     * the previous one.
     */
    public final void startCountdown(long timerValue) {

        timeLeft = timerValue;

        // Ticking four times a second refreshes each displayed second several times, so a late
        // tick does not leave a stale second on screen.
        int countdownInterval = 250;
        countDownTimer = new CountDownTimer(timerValue, countdownInterval) {


            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                updateDisplay();
            }

            // Fires when the in-app countdown reaches zero while the screen is active, and opens
            // TimesUpActivity with request code 1 so onActivityResult can delete the timer.
            public void onFinish() {

                // passer acitvité timesup si l'application est ouverte
                Intent timesUpIntent = new Intent(getActivity(), TimesUpActivity.class);
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the times-up screen out of the back
                // stack and the recents list once it is left.
                timesUpIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivityForResult(timesUpIntent, 1);

                Log.d("DMA-DEBUG55", "OnFinish Called");

                // Marked STOPPED so the next onResume deletes the timer instead of restarting it.
                timerState = TimerState.STOPPED;
                storage.setTimerState(timerState);

            }
        };
    }

    // method to get an instance of the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement AlarmTimeListener fails at attach time with a
        // RuntimeException rather than later in deleteTimer.
        if (context instanceof AlarmTimeListener) {

            mainActivity = (AlarmTimeListener) context;

        } else {
            // the hosting activity has to implement the listener
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivity");
        }
    }
}
