package app.alarm;

/**
 * Callback for an alarm time being set or dismissed; the parameter meanings are not defined here.
 */
public interface AlarmTimeListener {

    void onTimerDeleted();

    void onAlarmSet(int h,int m,int s,boolean a);
}
