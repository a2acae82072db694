/*
 * Stores the timer's state in the app's default shared preferences and reads a countdown end time
 * from them. The state is kept as an int under the "timer_sate" key: 0 for INIT, 1 RUNNING, 2
 * PAUSED and 3 STOPPED. getTimerState and setTimerState convert in opposite directions, so both
 * switches must use the same numbers.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class AlarmPrefs {

    public SharedPreferences prefs;


    public AlarmPrefs(Context context){
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Any stored value outside 1 to 3 comes back as INIT, and so does a missing key, which reads
     * as 0.
     */
    public TimerFragment.TimerState getTimerState(){
        int timerState = prefs.getInt("timer_sate", 0);
        switch (timerState){
            case 1:
                return TimerFragment.TimerState.RUNNING;
            case 2:
                return TimerFragment.TimerState.PAUSED;
            case 3:
                return TimerFragment.TimerState.STOPPED;
            default:
                return TimerFragment.TimerState.INIT;
        }
    }
    public void setTimerState(TimerFragment.TimerState timerState){
        // Starts at 0, so a state that no case matches is written as INIT.
        int state = 0;
        switch (timerState){
            case RUNNING:
                state = 1;
                Log.d("DMA-DEBUG55", "SetTimerState 1");
                break;
            case PAUSED:
                state = 2;
                Log.d("DMA-DEBUG55", "SetTimerState 2");
                break;
            case STOPPED:
                state = 3;
                Log.d("DMA-DEBUG55", "SetTimerState 3");
                break;
            case INIT:
                state = 0;
                Log.d("DMA-DEBUG55", "SetTimerState 0");
                break;
            default:
                Log.d("DMA-DEBUG55", "SetTimerState default");
                Log.d("DMA-DEBUG55", "SetTimerState, timerState = " + timerState.name());


        }
        // apply() writes to disk in the background, but later reads through prefs already see the
        // new value.
        prefs.edit().putInt("timer_sate", state).apply();
    }

    public long getCountdownEnd(){
        // Returns 0 when no end time has been stored.
        return prefs.getLong("countdown_timer_end", 0);
    }
}
