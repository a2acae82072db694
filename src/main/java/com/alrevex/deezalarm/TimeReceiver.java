package com.alrevex.deezalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fires when the countdown set by TimerFragment (request code 9) ends while the app is in the
 * background, and starts TimesUpActivity as the fragment does in the foreground.
 */
public class TimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DMA-DEBUG55", "TimeReceiver, times up");
        Intent timesUpIntent = new Intent(context, TimesUpActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. The other two flags
        // keep the screen out of the back stack and the recent apps list.
        timesUpIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(timesUpIntent);
    }
}
