package com.alrevex.deezalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import app.alarm.Alarm;
import app.alarm.AlarmListFragment;
import app.alarm.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Écran du réveil, lancé par AlarmReceiver avec les extras de l'alarme programmée. La lecture
 * (musique du service par ses lecteurs, ou la sonnerie sans réseau ou si le lecteur échoue) est
 * celle de PreListenActivity ; le réveil y ajoute le volume de l'alarme, le rappel (snooze)
 * programmé avec sa notification, et l'arrêt d'une alarme unique qui a sonné.
 */
public class WakeUpActivity extends PreListenActivity {

    /**
     * Un rappel est programmé sous le code de l'alarme (position * 10) + 8.
     */
    public static final int SNOOZE_OFFSET = 8;

    /**
     * -1 means no volume is saved and nothing is to be restored.
     */
    public int savedMusicVolume = -1;
    public int savedAlarmVolume = -1;

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // The code is position * 10 plus a last digit. For example, 38 is the snooze of alarm 3,
        // and code / 10 gives 3.
        int code = intent.getIntExtra(getString(R.string.requestCode), -1);
        Gson gson = new Gson();
        Alarm rung = gson.fromJson(intent.getStringExtra("temporary alarm"), Alarm.class);
        if (rung != null && code >= 0) {
            // L'alarme enregistrée porte les derniers réglages (libellé, volume, musique) faits
            // après sa programmation.
            Alarm stored = AlarmUtils.getInstance(this).getAlarm(code / 10);
            // The stored alarm is used only while it still rings at this time. Otherwise the copy
            // sent with the intent is kept.
            if (stored.hour == rung.hour && stored.minute == rung.minute) {
                rung = stored;
                // Rewritten before super.onCreate, so every later read of the extra gets the
                // stored alarm.
                intent.putExtra("temporary alarm", gson.toJson(stored));
            }
        }
        super.onCreate(bundle);

        if (rung != null) {
            ((TextView) findViewById(R.id.textLabel)).setText(rung.label);
            ((TextView) findViewById(R.id.textTitle)).setText(rung.getTitle());
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The current volumes are kept so that stopPlayback can put them back.
            savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        }

        findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeAlarm();
            }
        });

        // Une alarme unique a sonné : elle est désactivée (un rappel, code en 8, l'a déjà été).
        if (single && requestCode >= 0 && requestCode % 10 != SNOOZE_OFFSET) {
            AlarmUtils.getInstance(this).disableAlarm(position);
            if (AlarmListFragment.instance != null) {
                AlarmListFragment.instance.reloadAlarms();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Restores only once: the reset to -1 makes later calls do nothing, and savedAlarmVolume
        // is read only together with it.
        if (savedMusicVolume >= 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
            savedMusicVolume = -1;
        }
    }

    /**
     * Arrête la sonnerie et fait sonner l'alarme à nouveau dans "snooze_inter" minutes ; la
     * notification du rappel l'annule par DisableSnoozeReceiver, qui lit les valeurs Snooze_*.
     */
    public void snoozeAlarm() {
        stopPlayback();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The long factor keeps the product in long arithmetic. For example, 10 minutes gives now
        // + 600000 ms.
        long at = System.currentTimeMillis() + prefs.getInt("snooze_inter", 10) * 60000L;
        // Every snooze of one alarm uses the same code, so a new snooze replaces the one still
        // pending. For example, position 3 gives 38.
        int snoozeCode = position * 10 + SNOOZE_OFFSET;

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Copies the ringing extras, including the alarm rewritten in onCreate. The code and the
        // single flag are then overridden.
        alarmIntent.putExtras(getIntent());
        alarmIntent.putExtra(getString(R.string.requestCode), snoozeCode);
        // Un rappel sonne une fois : AlarmReceiver ne le reprogramme pas une semaine plus tard.
        alarmIntent.putExtra("single", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, snoozeCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // setAlarmClock fires even while the device is idle. No show intent is given.
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(at, null), pendingIntent);

        // DisableSnoozeReceiver reads these values to find the snooze to cancel.
        prefs.edit().putInt("Snooze_requestCode", snoozeCode).putInt("Snooze_id", position)
                // Un rappel d'un rappel garde ce que l'alarme elle-même a écrit (le rappel sonne toujours "single").
                .putBoolean("Snooze_single", requestCode % 10 == SNOOZE_OFFSET ? prefs.getBoolean("Snooze_single", false) : single).apply();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on, and creating an existing channel again changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("snooze",
                    getString(R.string.snooze), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Uses the same request code as the snooze alarm but another receiver, so the two pending
        // intents don't replace each other.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this, snoozeCode,
                new Intent(this, DisableSnoozeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // In the default time zone, for example "7:05" or "14:30".
        String time = new SimpleDateFormat("H:mm").format(new Date(at));
        // The notification id is the position, so a later snooze of the same alarm replaces its
        // notification.
        notificationManager.notify(position, new NotificationCompat.Builder(this, "snooze")
                .setSmallIcon(R.drawable.ic_alarm_pink_24dp)
                .setContentTitle(alarmLabel == null || alarmLabel.isEmpty() ? getString(R.string.app_name) : alarmLabel)
                .setContentText(getString(R.string.snooze_notif, time))
                .setContentIntent(cancelIntent)
                .setAutoCancel(true)
                .build());
        finish();
    }

    /**
     * Plein écran pendant que l'alarme sonne : barres système masquées.
     */
    public static void configureWindow(Activity activity) {
        // Sticky immersive mode: a swipe shows the bars briefly, then they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
