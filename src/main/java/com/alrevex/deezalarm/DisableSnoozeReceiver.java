/*
 * Cancels a pending snooze alarm and its notification. It uses the request code, notification id
 * and single flag stored in default shared preferences. For a single alarm it then disables the
 * alarm through AlarmUtils, and half a second later it asks the alarm list, if one exists, to
 * reload. The next system alarm clock is logged before and after the cancel.
 */
package com.alrevex.deezalarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import app.alarm.AlarmListFragment;
import app.alarm.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * DisableSnoozeReceiver is used to detect notification intents,
 * this is needed for disabling the snooze alarm after a dismiss
 * 
 */

public class DisableSnoozeReceiver extends BroadcastReceiver {

	/**
	 * Posted to the main looper. It does nothing when no AlarmListFragment instance is set, and
	 * any failure while reloading is ignored.
	 */
	private class StopSnoozeTask implements Runnable {
		@Override
		public void run() {
			AlarmListFragment alarmListFragment = AlarmListFragment.instance;
			if(alarmListFragment != null)
				try {
					alarmListFragment.reloadAlarms();	
				}catch(Exception ex){

				}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmUtils alarmUtils = AlarmUtils.getInstance(context);
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults apply when no snooze was stored: request code 8 gives alarm id 0, and the
		// notification id is 0.
		int RequestCode = mPrefs.getInt("Snooze_requestCode", 8);
		int notificationId = mPrefs.getInt("Snooze_id", 0);
		// The alarm id is the request code without its last digit, so code 42 yields alarm 4.
		int alarmId = RequestCode/10;
		boolean single = mPrefs.getBoolean("Snooze_single", false);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Log.d("DMA-DEBUG40 Disable S", "requestcode = "+ RequestCode);
		Log.d("DMA-DEBUG40 Disable S", "notificationid = "+ notificationId);
		Log.d("DMA-DEBUG40 Disable S", "single = "+ single);
		try{
		// getNextAlarmClock returns null when no alarm clock is set. The resulting
		// NullPointerException is caught, because this block only logs.
		long timeInMillis = alarmManager.getNextAlarmClock().getTriggerTime();	
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		Log.d("DMA-DEBUG40 Disable S", "pendingIntent before : "+date.format(c.getTime()));
		}
		catch (NullPointerException ne){}

		// Rebuilt with the same request code and an intent for the same receiver class, so it
		// matches the PendingIntent that scheduled the snooze and cancel can remove it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode,
				new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
		try{
		long timeInMillis = alarmManager.getNextAlarmClock().getTriggerTime();	
		SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		Log.d("DMA-DEBUG40 Disable S", "pendingIntent after : "+date.format(c.getTime()));
		}
		catch (Exception ne){Log.d("DMA-DEBUG40 Disable S", "pendingIntent after : "+"Exception, "+ne.getMessage());}

		// Only single alarms are switched off. The list reload is deferred by 500 ms on the main
		// thread instead of running inside the receiver.
		if (single) {
			alarmUtils.disableAlarm(alarmId);
			new Handler(Looper.getMainLooper()).postDelayed(new StopSnoozeTask(), 500);
		}
	}

}
