package app.alarm;

/**
 * Callback for a countdown timer being set or deleted.
 */
public interface AlarmTimeListener {

    void onTimerDeleted();

    void onTimerSet(int hours,int minutes,int seconds,boolean restored);
}
