/*
 * Logs the received action, then asks the shared AlarmUtils instance to schedule all alarms again
 * whenever this receiver gets a broadcast.
 */
package com.alrevex.deezalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.AlarmUtils;

public class RestartAlarmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DMA-DEBUG33", "Intent received :"+intent.getAction());
		AlarmUtils alarmUtils = AlarmUtils.getInstance(context);




		try {
			// Any scheduling failure is logged, and the receiver never crashes.
			alarmUtils.scheduleAllAlarms();
		} catch (Exception e) {
			Log.e("DMA-DEBUG33", "Rescheduling failed", e);
		}
	}

}
