/*
 * Keeps the alarm list in shared preferences as one JSON string and turns each enabled alarm into
 * system alarm clocks. The single instance from getInstance holds the in-memory list, the storage
 * context and the AlarmManager. loadAlarms fills the list from storage. setAlarm puts an alarm
 * into the list, writes the whole list back through saveAlarms, then calls setUpAlarm. setUpAlarm
 * picks a one-shot or a weekly schedule and calls scheduleAlarm per day; scheduleAlarm builds the
 * broadcast PendingIntent and returns the trigger time used for the next-alarm toast. disableAlarm
 * and getAlarm work on the stored JSON directly, not on the in-memory list.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.alrevex.deezalarm.AlarmReceiver;
import com.alrevex.deezalarm.MainActivity;
import com.alrevex.deezalarm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.AlarmFormatter;

public class AlarmUtils {
    /**
     * Shared instance, created lazily by getInstance and null until its first call.
     */
    public static AlarmUtils instance = null;
    /**
     * In-memory copy of the stored list, whose indexes are the positions used for request codes.
     * It stays null until loadAlarms runs, and saveAlarms writes nothing while it is null.
     */
    public ArrayList<Alarm> alarms;
    /**
     * Context used for every preferences read and write. On Android 7.0 and later this is the
     * device-protected storage context, so the data can be read before the user unlocks the
     * device.
     */
    public Context context;
    public AlarmManager alarmManager;

    /**
     * Last toast shown, kept so that showToast can cancel it before showing the next one.
     */
    public Toast toast;
    /**
     * Static switch read by showToast. scheduleAllAlarms turns it off while rescheduling, so no
     * toast appears for each alarm.
     */
    public static boolean toastsEnabled = true;

    public AlarmUtils(Context context) {
        // On API 24 and later the preferences file is first moved into device-protected storage,
        // so the reads below find it there. A failed move is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
            // Move shared preferences to device protected storage
            if (!deviceProtectedContext.moveSharedPreferencesFrom(context, "ALARM_PREFERENCES")) {
                Log.w("AlarmUtils", "Failed to migrate shared preferences.");
            }
            this.context = deviceProtectedContext;
        } else {
            this.context = context;
        }
        // Migration gets the original context so it can reach the old default preferences file.
        // Any exception is ignored, so the instance is still built.
        try {
            migratePreferences(context);
        }
        catch (Exception e)
        {

        }
        // The AlarmManager comes from the original context, not from the storage context.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Copies the stored alarm JSON from the default preferences file of the given context into
     * ALARM_PREFERENCES of this.context. The copy is committed synchronously before the old key is
     * removed, so a failure between the two steps leaves a duplicate rather than no data. A key
     * that holds null is removed without being copied; when the key is absent nothing changes.
     */
    @SuppressWarnings("deprecation")
    public final void migratePreferences(Context context) {
        SharedPreferences oldPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences newPreferences = this.context.getSharedPreferences("ALARM_PREFERENCES", Context.MODE_PRIVATE);

        String alarmsKey = "State Alarms List";
        if (oldPreferences.contains(alarmsKey)) {
            String itemsJson = oldPreferences.getString(alarmsKey, null);
            Log.d("AlarmUtils", "ItemsJson : " + itemsJson);
            if (itemsJson != null) {
                SharedPreferences.Editor editor = newPreferences.edit();
                editor.putString(alarmsKey, itemsJson);
                editor.commit();
            }
            oldPreferences.edit().remove(alarmsKey).commit();
        }
    }

    /**
     * Returns the shared instance, built from the context of the first call; later calls ignore
     * their context argument.
     */
    public static AlarmUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmUtils(context);
        }
        return instance;
    }

    /**
     * Marks the alarm at position as disabled in the stored JSON only. The in-memory alarms list
     * and any scheduled PendingIntent stay as they are. A position of -1 does nothing.
     */
    public void disableAlarm(int position) {
        SharedPreferences prefs = context.getSharedPreferences("ALARM_PREFERENCES",
                Context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        if (position != -1) {
            String alarmsListJson = prefs.getString("State Alarms List", "");
            if (alarmsListJson != "") {
                ArrayList<Alarm> alarmsList = jsonMapper.fromJson(alarmsListJson,
                        new TypeToken<ArrayList<Alarm>>() {
                        }.getType());
                try {
                    // An out-of-range position throws here and is caught below, so nothing is
                    // written. The write uses apply and reaches disk asynchronously.
                    alarmsList.get(position).setEnabled(false);
                    SharedPreferences.Editor editor = prefs.edit();
                    alarmsListJson = jsonMapper.toJson(alarmsList);
                    editor.putString("State Alarms List", alarmsListJson);
                    Log.d("DMA-DEBUG40", "WakeUP, list : " + alarmsListJson);
                    editor.apply();

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads one alarm straight from storage by position. If there is no stored list, or the
     * position is out of range, it returns a freshly constructed default Alarm instead of
     * throwing.
     */
    public Alarm getAlarm(int position) {
        Alarm alarm = new Alarm();
        try {
            //lecture de la liste d'alarmes et récupération de l'itemSelected
            SharedPreferences prefs = context.getSharedPreferences("ALARM_PREFERENCES", Context.MODE_PRIVATE);
            String ItemsJson;
            if (prefs.contains("State Alarms List")) {
                ItemsJson = prefs.getString("State Alarms List", null);
                Log.d("ReveillerFragment", "ItemsJson : " + ItemsJson);
                Gson jsonMapper = new Gson();
                ArrayList<Alarm> listFromJson = jsonMapper.fromJson(ItemsJson, new AlarmListTypeToken(this).getType());
                alarm = listFromJson.get(position);

            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }
        return alarm;
    }

    /**
     * Serializes the whole in-memory list over the stored value, and writes nothing when the list
     * is null. apply is asynchronous, but later reads through the same preferences object see the
     * new value at once.
     */
    public void saveAlarms() {
        Log.d("[SaveAlarms]", "called");
        try {
            if (alarms != null) {

                SharedPreferences prefs = context.getSharedPreferences("ALARM_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("State Alarms List", new Gson().toJson(alarms));
                editor.apply();
                Log.d("saveAlarms", prefs.getString("State Alarms List", ""));
                Log.d("DMA-DEBUG13", "Reveiller - save Alarm - alarmList " + prefs.getString("State Alarms List", ""));
            }
        } catch (RuntimeException e) {
            // When serialization fails, the user sees a short toast and the stored list stays
            // unchanged.
            Toast.makeText(MainActivity.A, "Sauvegard impossible.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reloads from storage and re-registers every enabled alarm, with toasts off until it ends.
     */
    public boolean scheduleAllAlarms() {
        // Toasts stay off for the whole rebuild and are turned back on at both exits below.
        toastsEnabled = false;
        Log.d("DMA-DEBUG33", "Setting up Alarms");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {

            loadAlarms();
            // setAlarm puts each enabled alarm back at its own index, saves the list again and
            // schedules the alarm; disabled alarms get no new PendingIntent. Any exception stops
            // the loop, so alarms after the failing one are not scheduled and the method returns
            // false.
            for (int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                if (alarm.isEnabled()) {
                    setAlarm(i, alarm);
                }
            }
        } catch (Exception e) {
            Log.d("deezalarmBUG", String.valueOf(e.getMessage()));
            Log.d("deezalarm", String.valueOf(e.getMessage()));

            toastsEnabled = true;
            return false;
        }

        toastsEnabled = true;
        return true;
    }

    public void loadAlarms() {
        Log.d("DMA-DEBUG33", "loadAlarms");

        SharedPreferences prefs = context.getSharedPreferences("ALARM_PREFERENCES", Context.MODE_PRIVATE);
        String ItemsJson;

        if (prefs.contains("State Alarms List")) {
            ItemsJson = prefs.getString("State Alarms List", null);
            Log.d("ReveillerFragment", "ItemsJson : " + ItemsJson);

            ArrayList<Alarm> listFromJson = new Gson().fromJson(ItemsJson, new TypeToken<ArrayList<Alarm>>() {
            }.getType());
            if (alarms == null) {
                alarms = new ArrayList<Alarm>();
            }
            // The existing list object is cleared and refilled rather than replaced, so any holder
            // of a reference to alarms sees the new contents.
            alarms.clear();
            alarms.addAll(listFromJson);
            Log.d("DMA-DEBUG22", "Reveiller, loadAlarm : list" + alarms.toString());
            Log.d("DMA-DEBUG22", "Reveiller, loadAlarm : json" + ItemsJson);
        } else {
            // With no stored key the list becomes a new empty list, and any unsaved in-memory
            // alarms are dropped.
            alarms = new ArrayList<Alarm>();
        }
    }

    /**
     * A position at or past the end appends the alarm; otherwise it replaces the alarm there. The
     * full list is saved before scheduling, so storage already matches what is about to be
     * registered.
     */
    public void setAlarm(int position, Alarm alarm) {
        if (position >= alarms.size()) {
            alarms.add(alarm);
        } else {
            alarms.set(position, alarm);
            Log.d("setAlarm ", "Alarm " + position + " changed state : \n" + alarms.toString());
        }
        Log.d("setAlarm", "Called");
        saveAlarms();
        setUpAlarm(position, alarm);
    }

    /**
     * Registers system alarms for one alarm and shows a toast with the time until it next rings.
     * If no repeat day is set one alarm is scheduled; otherwise one is scheduled for each selected
     * day.
     */
    public final void setUpAlarm(int position, Alarm alarm) {
        boolean[] repeatDays = alarm.getRepeatDays();
        Log.d("setUpAlarms", "Setting Up the alarm");
        String prochaine = context.getResources().getString(R.string.prochaine_alarm) + " ";
        String et = context.getString(R.string.et);
        Log.d("setUpAlarms", "Setting Up the alarm");
        // No repeat day is selected, so the alarm is scheduled once with today's DAY_OF_WEEK
        // value. scheduleAlarm moves it to tomorrow if that time has already passed today.
        if (AlarmFormatter.noDays(repeatDays)) {
            //schedule single alarm
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            Log.d("setUpAlarms", "Today : " + today);
            long offsetTime = scheduleAlarm(today, alarm, true, position);
            Log.d("setUpAlarms", "Setting Single Alarm");
            Log.d("DMA-DEBUG13", "Reveiller - setUpAlarm - Once " + alarm.toString());
            long timeRemaining = offsetTime - System.currentTimeMillis();
            //show a toast
            long minutes = timeRemaining / 1000 / 60 % 60L;
            long hours = timeRemaining / 1000 / 3600 % 24L;
            int days = (int) (timeRemaining / 1000 / 86400);
            String day = "";
            if (days == 1) {
                day = context.getString(R.string.day);
            } else {
                day = context.getString(R.string.days);
            }
            String hour = "";
            if (hours == 1) {
                hour = context.getString(R.string.hour);
            } else {
                hour = context.getString(R.string.hours);
            }
            String minute = "";
            if (minutes == 1) {
                minute = context.getString(R.string.minute);
            } else {
                minute = context.getString(R.string.minutes);
            }
            try {

                String remaining = "";
                // Leading zero units are left out: with 0 days and 0 hours only minutes are shown,
                // and with 0 days only hours and minutes.
                if (days == 0 && hours == 0L) {
                    remaining = String.format("%d " + minute + ".", minutes);
                } else if (days == 0) {
                    remaining = String.format("%d " + hour + " " + et + " %d " + minute + ".", hours, minutes);
                } else {
                    remaining = String.format("%d " + day + ", %d " + hour + " " + et + " %d " + minute + ".", days, hours, minutes);
                }
                showToast(prochaine + remaining);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
//            schedule repeating alarm
            Log.d("setUpAlarms", "Setting Multiple Alarms");
            Log.d("DMA-DEBUG13", "setupAlarm - Multiple Alarms " + alarm.toString());
            long tempOffset;
            // Starts at Long.MAX_VALUE so that the first scheduled day always becomes the current
            // earliest.
            long offsetTime = Long.MAX_VALUE;
            String str = "";
            for (int i = 0; i < repeatDays.length; i++) {
                if (repeatDays[i]) {
                    // Each selected day index gets its own PendingIntent, with the day value from
                    // dayRequestCode(i), so every repeat day is scheduled separately.
                    tempOffset = scheduleAlarm(AlarmListFragment.dayRequestCode(i), alarm, false, position);
                    // Only a trigger time at or before the earliest so far rebuilds the toast
                    // text, so after the loop str describes the nearest ring. With equal times,
                    // the later index wins.
                    if (tempOffset <= offsetTime) {
                        offsetTime = tempOffset;
                        //Show toast with humanized time remaining until next alarm
                        long timeRemaining = offsetTime - System.currentTimeMillis();
                        long minutes = timeRemaining / 1000 / 60 % 60L;
                        long hours = timeRemaining / 1000 / 3600 % 24L;
                        int days = (int) (timeRemaining / 1000 / 86400);
                        String day = "";
                        if (days == 1) {
                            day = context.getString(R.string.day);
                        } else {
                            day = context.getString(R.string.days);
                        }
                        String hour = "";
                        if (hours == 1) {
                            hour = context.getString(R.string.hour);
                        } else {
                            hour = context.getString(R.string.hours);
                        }
                        String minute = "";
                        if (minutes == 1) {
                            minute = context.getString(R.string.minute);
                        } else {
                            minute = context.getString(R.string.minutes);
                        }
                        try {

                            String remaining = "";
                            if (days == 0 && hours == 0L) {
                                remaining = String.format("%d " + minute + ".", minutes);
                            } else if (days == 0) {
                                remaining = String.format("%d " + hour + " " + et + " %d " + minute + ".", hours, minutes);
                            } else {
                                remaining = String.format("%d " + day + ", %d " + hour + " " + et + " %d " + minute + ".", days, hours, minutes);
                            }
                            str = prochaine + remaining;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // One toast covers the whole set. str stays empty if no day was selected or if every
            // formatting attempt failed.
            if (!str.equals("")) {
                showToast(str);
            }
        }
    }

    /**
     * Sets one system alarm clock for the alarm at the given DAY_OF_WEEK value within the current
     * week and returns its trigger time in milliseconds. The single flag chooses both the
     * roll-forward step and the request-code scheme.
     */
    public long scheduleAlarm(int day, Alarm tempAlarm, boolean single, int position) {
        Log.d("scheduleAlarm", "Setting Up the alarm " + position);

        //get calendar using default time zone and locale
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, tempAlarm.getHour());
        calendar.set(Calendar.MINUTE, tempAlarm.getMinute());
        calendar.set(Calendar.SECOND, 0);

        //if this alarm has already passed, add 1 day (single) or 7 days to its scheduling
        if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
            // A single alarm is for today, so a past time moves one day ahead. A repeating day may
            // fall earlier in the current week, so it moves a full week ahead.
            if (single) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                Log.d("scheduleAlarm", "Alarm scheduled for " + new SimpleDateFormat("dd MMM yyyy, HH:mm:ss:SS").format(calendar.getTime()));
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                Log.d("scheduleAlarm", "Alarm scheduled for " + new SimpleDateFormat("dd MMM yyyy, HH:mm:ss:SS").format(calendar.getTime()));
            }
        } else {
            Log.d("scheduleAlarm", "Alarm scheduled for " + new SimpleDateFormat("dd MMM yyyy, HH:mm:ss:SS").format(calendar.getTime()));
        }

        // request code for pendingIntent: position * 10, plus the day si !single
        int rc = position * 10;
        // Example: position 2 gives request code 20 for a single alarm, or 23 for a repeating
        // alarm on day 3. As long as day stays below 10, codes of different positions never
        // collide.
        if (!single) {
            rc += day;
        }

        //format the intent
        String jsonAlam = new Gson().toJson(tempAlarm);
        Log.d("DMA-DEBUG13", "Reveiller - scheduleAlarm - jsonAlam "+jsonAlam);
        // The receiver gets the alarm as JSON along with the request code and the single flag, so
        // it can tell which slot fired and whether the alarm repeats.
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("temporary alarm", jsonAlam);
        alarmIntent.putExtra(context.getString(R.string.requestCode), rc);
        alarmIntent.putExtra("single", single);
        Log.d("sceduleAlarm RC ",rc+"");
        // FLAG_UPDATE_CURRENT reuses any PendingIntent with the same request code and swaps in the
        // new extras, so scheduling the same slot again replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rc, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
        // setAlarmClock fires at the exact time even in idle modes and appears as the system's
        // next alarm; no show intent is given.
        alarmManager.setAlarmClock(ac, pendingIntent);

        return calendar.getTimeInMillis();
    }
    /**
     * The previous toast is cancelled even while toasts are off, so a stale message disappears. A
     * new toast is shown only while toastsEnabled is true.
     */
    public void  showToast(String message){
        if(toast != null){
            toast.cancel();
        }
        if(toastsEnabled){
            toast =Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
