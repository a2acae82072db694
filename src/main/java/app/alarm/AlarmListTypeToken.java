package app.alarm;

import java.util.ArrayList;

/**
 * Anonymous-subclass type token capturing ArrayList<Alarm> for parsing; the constructor argument
 * is not used.
 */
public class AlarmListTypeToken extends d.d.d.d0.a_2<ArrayList<Alarm>> {

    public AlarmListTypeToken(AlarmUtils alarmUtils) {
        super();
    }
}
