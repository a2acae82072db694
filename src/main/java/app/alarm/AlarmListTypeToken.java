/*
 * Gson type token that describes an ArrayList of Alarm, used when reading stored alarm JSON.
 */
package app.alarm;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AlarmListTypeToken extends TypeToken<ArrayList<Alarm>> {

    public AlarmListTypeToken(AlarmUtils alarmUtils) {
        super();
    }
}
