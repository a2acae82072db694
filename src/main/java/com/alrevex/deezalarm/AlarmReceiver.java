/*
 * Handles a fired alarm broadcast by opening the wake-up screen with every extra the broadcast
 * carried. For a repeating alarm it first books the same broadcast again one week later. The alarm
 * data travels as JSON in an extra and is read with Gson; only its hour and minute are used here.
 */
package com.alrevex.deezalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.Alarm;

import com.google.gson.Gson;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Alarm al = new Gson().fromJson(
                intent.getStringExtra("temporary alarm"), Alarm.class);
        int requestCode = intent.getIntExtra(context.getString(R.string.requestCode), 0);
        // A missing "single" extra counts as a one-time alarm, so nothing is rescheduled.
        boolean single = intent.getBooleanExtra("single", true);

        Intent wakeUpIntent = new Intent(context, WakeUpActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the wake-up screen out of the back stack and the recents list.
        wakeUpIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        wakeUpIntent.putExtras(intent);


        Log.d("DMA-DEBUG60", "Received");

        if(!single){

            // Repeating alarm: schedule the same time one week later
            Intent repeatIntent = new Intent(context, AlarmReceiver.class);
            // The wake-up intent holds the incoming extras, so the next broadcast carries the same
            // alarm JSON, request code and repeat flag.
            repeatIntent.putExtras(wakeUpIntent);
            Calendar calNext = Calendar.getInstance();
            calNext.set(Calendar.HOUR_OF_DAY, al.hour);
            calNext.set(Calendar.MINUTE, al.minute);
            calNext.set(Calendar.SECOND, 0);
            // The time is set on today's date and then moved seven days on: an alarm at 07:30
            // firing on a Monday is booked for 07:30 the following Monday.
            calNext.add(Calendar.DATE, 7);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Reusing the request code with FLAG_CANCEL_CURRENT replaces any pending broadcast
            // already registered under that code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    requestCode, repeatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(calNext.getTimeInMillis(), pendingIntent), pendingIntent);

        }
        context.startActivity(wakeUpIntent);
    }
}
