/*
 * Robolectric tests that drive the alarm app's main screen by clicks: adding rows with the
 * floating button, switching alarms, editing time, repeat days, label, vibrate and volume in a
 * row's panel, scrolling, deleting from a row and through DeleteAlarmsActivity, and a clock-change
 * broadcast. Each test starts from a freshly launched MainActivity with the static
 * AlarmUtils.instance cleared. Each then checks three views of the state: the RecyclerView rows,
 * the alarms read back from storage by a new AlarmUtils, and the alarms scheduled in the shadow
 * AlarmManager, told apart by their PendingIntent request codes. idle() runs posted main-looper
 * work before each read.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevex.deezalarm.DeleteAlarmsActivity;
import com.alrevex.deezalarm.MainActivity;
import com.alrevex.deezalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 1 and 2: the launcher's alarm list, its rows and the delete screen, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    Application app;
    ShadowAlarmManager alarmManager;
    MainActivity main;
    RecyclerView rows;

    /**
     * Runs before each test, so every test starts with a new activity and an empty alarm manager
     * shadow.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records scheduled alarms so that they can be read back without ever firing.
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        main = launch(app);
        rows = main.findViewById(R.id.listView);
    }

    /** The launcher as a returning user opens it: a fresh start of the app, the intro already seen. */
    public static MainActivity launch(Application app) {
        // Clearing the static store makes this launch build its alarm store anew instead of
        // reusing one held from an earlier launch.
        AlarmUtils.instance = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("intro_shown", true).apply();
        // setup() carries the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View row(int i) {
        // Layout must have run, or findViewHolderForAdapterPosition returns null for a row that
        // isn't laid out and this throws NullPointerException.
        idle(10);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    void addAlarms(int n) {
        for (int i = 0; i < n; i++) {
            // Each click adds one alarm; the first test shows a new one is 9:00, single and off.
            main.findViewById(R.id.fab).performClick();
        }
        idle(10);
    }

    /** What the app stored, read back through its own store. */
    static ArrayList<Alarm> stored(Context context) {
        // A separate store reads storage, so the check sees what was saved rather than the list
        // the activity holds in memory.
        AlarmUtils store = new AlarmUtils(context);
        store.loadAlarms();
        return store.alarms;
    }

    public static List<Integer> requestCodes(ShadowAlarmManager alarmManager) {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            // The tests read each code as position × 10 plus the Calendar day of a repeat, with 0
            // for a single alarm: position 1 single gives 10, and position 0 on Wednesday gives 4.
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    /** Next time the clock shows h:m, to the minute. */
    static long nextMinute(int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time already past today rolls to tomorrow; e.g. at 10:30, nextMinute(9, 0) is tomorrow
        // 9:00.
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Minutes since the epoch, so the comparison with a trigger time ignores its seconds.
        return c.getTimeInMillis() / 60000;
    }

    /**
     * Depth-first search that returns the first view of the type, or null; it finds a dialog's
     * EditText without knowing its id.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsTodayAndEmptyStateThenFabAddsRow() {
        // The pattern is formatted in the default locale, so the header is expected to use the
        // same day and month names.
        String today = new SimpleDateFormat("EEEE dd MMM yyyy").format(new Date());
        assertEquals(today, ((TextView) main.findViewById(R.id.today)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_alarm_txt).getVisibility());
        assertEquals(0, rows.getAdapter().getItemCount());

        addAlarms(1);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_alarm_txt).getVisibility());
        // A fresh alarm shows 9:00 and "Une fois", is switched off, is stored, and is not
        // scheduled.
        assertEquals("9:00", ((TextView) row(0).findViewById(R.id.textView)).getText().toString());
        assertEquals("Une fois", ((TextView) row(0).findViewById(R.id.textView3)).getText().toString());
        assertFalse(((Switch) row(0).findViewById(R.id.switch1)).isChecked());
        assertEquals(1, stored(app).size());
        assertFalse(stored(app).get(0).enabled);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void switchOnSchedulesAlarmClockAndOffCancelsIt() {
        addAlarms(2);
        row(1).findViewById(R.id.switch1).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertEquals(List.of(10), requestCodes(alarmManager)); // position 1, single: 1 * 10
        assertEquals(nextMinute(9, 0), alarm.triggerAtTime / 60000);
        // Only setAlarmClock gives the scheduled alarm an AlarmClockInfo; a plain set would leave
        // it null.
        assertTrue(alarm.getAlarmClockInfo() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Prochaine alarme dans "));
        assertTrue(stored(app).get(1).enabled);

        // Switching off cancels the PendingIntent, leaving nothing scheduled, and the stored flag
        // follows.
        row(1).findViewById(R.id.switch1).performClick();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertFalse(stored(app).get(1).enabled);
    }

    @Test
    public void editsAreStoredAndAnEnabledAlarmIsRescheduled() {
        addAlarms(1);
        // The alarm is switched on first, so each edit below must also reschedule it.
        row(0).findViewById(R.id.switch1).performClick();

        row(0).findViewById(R.id.textView).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        // The picker's positive button is what applies the new time; updateTime alone only moves
        // the dials.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, stored(app).get(0).hour);
        assertEquals(nextMinute(6, 45), alarmManager.peekNextScheduledAlarm().triggerAtTime / 60000);
        assertEquals(List.of(0), requestCodes(alarmManager));

        // Tapping the row opens the panel that holds the chips, the single checkbox, the label,
        // vibrate and volume.
        row(0).findViewById(R.id.parent_view).performClick();
        row(0).findViewById(R.id.child_chip_2).performClick(); // Wednesday: Calendar day 4
        assertTrue(stored(app).get(0).repeatDays[2]);
        assertEquals(List.of(4), requestCodes(alarmManager));
        // Picking a repeat day clears the single checkbox.
        assertFalse(((CheckBox) row(0).findViewById(R.id.child_single)).isChecked());

        // Ticking single clears all seven days, and the alarm goes back to one single schedule
        // with code 0.
        row(0).findViewById(R.id.child_single).performClick();
        assertTrue(Arrays.equals(new boolean[7], stored(app).get(0).repeatDays));
        assertEquals(List.of(0), requestCodes(alarmManager));

        row(0).findViewById(R.id.child_label).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("Travail");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(0).findViewById(R.id.child_vibrate).performClick();
        SeekBar volume = row(0).findViewById(R.id.child_seekbar_volume);
        volume.setProgress(30);
        // setProgress from code never calls onStopTrackingTouch, so the test calls it as the end
        // of a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        Alarm alarm = stored(app).get(0);
        assertEquals("Travail", alarm.label);
        assertTrue(alarm.vibrate);
        assertEquals(30, alarm.volume);
        assertEquals("Travail", ((TextView) row(0).findViewById(R.id.child_label_text)).getText().toString());
    }

    /** A row reused while scrolling changes only the alarm it shows now. */
    @Test
    public void scrollingDownAndUpLeavesOtherAlarmsAsTheyWere() {
        // Fourteen rows don't fit on one screen, so scrolling to 13 and back makes row 0 be bound
        // again from a view holder.
        addAlarms(14);
        row(0).findViewById(R.id.child_vibrate).performClick();
        row(0).findViewById(R.id.child_chip_2).performClick();
        rows.scrollToPosition(13);
        idle(10);
        rows.scrollToPosition(0);
        // The switch saves row 0's alarm, and the checks below show that the rebinding did not
        // overwrite vibrate or Wednesday with another row's values.
        row(0).findViewById(R.id.switch1).performClick();

        assertTrue(stored(app).get(0).vibrate);
        assertTrue(stored(app).get(0).repeatDays[2]);
        assertFalse(((CheckBox) row(0).findViewById(R.id.child_single)).isChecked());
    }

    @Test
    @Config(qualifiers = "h1000dp") // six rows on one screen
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void rowExpandsAndCollapses() {
        addAlarms(1);
        row(0).findViewById(R.id.child_label).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The label is long enough to wrap, so the panel's target height depends on text
        // measurement, hence NATIVE graphics.
        String label = "Réveil du lundi pour aller au travail à pied par le parc"; // two lines in the open row
        find(rename.getWindow().getDecorView(), EditText.class).setText(label);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View childView = row(0).findViewById(R.id.child_view);
        // A row starts with its panel closed, even right after a rename.
        assertEquals(View.GONE, childView.getVisibility());

        row(0).findViewById(R.id.parent_view).performClick();
        // The panel grows to the height it then takes.
        int target = ((ExpandAnimation) childView.getAnimation()).targetHeight;
        assertEquals(View.VISIBLE, childView.getVisibility());
        // While the row is open the summary is empty; once closed it shows the label and the
        // repeat text on two lines.
        assertEquals("", ((TextView) row(0).findViewById(R.id.textView3)).getText().toString());
        // View animations advance only as frames are drawn, so idling alone would leave the panel
        // at its start height.
        drawUntil(() -> childView.getAnimation() == null || childView.getAnimation().hasEnded());
        assertEquals(childView.getHeight(), target);

        row(0).findViewById(R.id.child_arrow).performClick();
        // The collapse animation runs as the row is drawn.
        drawUntil(() -> childView.getVisibility() == View.GONE);
        assertEquals(View.GONE, childView.getVisibility());
        assertEquals(label + "\nUne fois", ((TextView) row(0).findViewById(R.id.textView3)).getText().toString());

        // Six rows: the 4th open and switched on keeps its panel; no other row shows one.
        addAlarms(5);
        row(3).findViewById(R.id.parent_view).performClick();
        row(3).findViewById(R.id.switch1).performClick();
        // Switching the alarm on leaves its panel open.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.child_view).getVisibility());
        // Only attached children are visited, and all six are on screen; a reused view holding a
        // panel open would show VISIBLE here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            int position = rows.getChildAdapterPosition(rows.getChildAt(i));
            assertEquals("row " + position, position == 3 ? View.VISIBLE : View.GONE,
                    rows.getChildAt(i).findViewById(R.id.child_view).getVisibility());
        }
    }

    /** Draws the list, as the screen does, until cond holds; animations run as it is drawn. */
    void drawUntil(BooleanSupplier cond) {
        // The canvas size doesn't matter, since drawing is only what steps the animations.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // At most 20 rounds of 50 ms, about one second of looper time; it returns even if cond
        // never holds, and the caller's assertion then fails.
        for (int i = 0; i < 20 && !cond.getAsBoolean(); i++) {
            idle(50);
            rows.draw(new Canvas(bitmap));
        }
    }

    /** A clock change re-arms the alarms while the list is open; the list and its store still share one list. */
    @Test
    @Config(qualifiers = "h1000dp") // all four rows on one screen
    public void clockChangeWithTheListOpenKeepsPlusAndSwitchesWorking() {
        addAlarms(3);
        row(0).findViewById(R.id.switch1).performClick();
        // The clock-change broadcast re-arms the alarms while the list stays open.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(10);

        // After the broadcast, a new row must reach the adapter, the laid-out rows and storage
        // alike: 4, 4 and 4.
        addAlarms(1);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(4, rows.getChildCount());
        assertEquals(4, stored(app).size());
        // Switching row 0 off must reach storage too, which holds only while the list and its
        // store still share one list.
        row(0).findViewById(R.id.switch1).performClick();
        assertFalse(stored(app).get(0).enabled);
    }

    @Test
    public void deleteRemovesOneRowAndItsAlarm() {
        addAlarms(2);
        // Row 1 is switched on so that the scheduled code shows where the surviving alarm moves.
        row(1).findViewById(R.id.switch1).performClick();
        row(0).findViewById(R.id.parent_view).performClick();
        row(0).findViewById(R.id.child_delete).performClick();
        // 500 ms covers the removal and the work it posts.
        idle(500);

        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, stored(app).size());
        assertTrue(stored(app).get(0).enabled);
        assertEquals(List.of(0), requestCodes(alarmManager)); // the remaining alarm moved to position 0
        // The row now at position 0 is the former row 1, and the open state of the deleted row
        // must not pass on to it.
        assertEquals(View.GONE, row(0).findViewById(R.id.child_view).getVisibility());
        addAlarms(1);
        // A row added after the delete also starts closed.
        assertEquals(View.GONE, row(1).findViewById(R.id.child_view).getVisibility());
    }

    /** Long-press opens the delete screen with that row ticked; done removes the ticked rows, cancel none. */
    @Test
    public void deleteSeveralThroughTheDeleteScreen() {
        addAlarms(3);
        row(1).findViewById(R.id.switch1).performClick();

        // Cancel returns RESULT_CANCELED and leaves all three rows.
        assertEquals(Activity.RESULT_CANCELED, deleteScreen(0, R.id.action_cancel));
        assertEquals(3, rows.getAdapter().getItemCount());

        // The long-pressed row 0 is ticked already, and tick 2 adds the third row; both go,
        // leaving the former row 1, still on and now scheduled with code 0.
        assertEquals(Activity.RESULT_OK, deleteScreen(0, R.id.action_done, 2));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, stored(app).size());
        assertTrue(stored(app).get(0).enabled);
        assertEquals(List.of(0), requestCodes(alarmManager));

        // Select all, on more rows than the screen shows, takes them all.
        addAlarms(5);
        assertEquals(Activity.RESULT_OK, deleteScreen(0, R.id.action_done, SELECT_ALL));
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, stored(app).size());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    /**
     * A row's tag is its position, which is 0 or more, so -1 can't be mistaken for a row.
     */
    static final int SELECT_ALL = -1;

    /** Returns the screen's result code, after handing its result back to the list. */
    int deleteScreen(int pressed, int button, int... ticks) {
        row(pressed).findViewById(R.id.parent_view).performLongClick();
        // Robolectric records the started activity without launching it, so the test builds the
        // screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeleteAlarmsActivity.class.getName(), started.intent.getComponent().getClassName());
        DeleteAlarmsActivity screen = Robolectric.buildActivity(DeleteAlarmsActivity.class, started.intent).setup().get();
        idle(10);
        View list = screen.alarmFragment.rootView;
        // Each checkbox is tagged with its row position, and the long-pressed row arrives ticked.
        assertTrue(((CheckBox) list.findViewWithTag(pressed)).isChecked());
        // Clicks run in the given order; SELECT_ALL clicks the header checkbox instead of a row.
        for (int tick : ticks) {
            (tick == SELECT_ALL ? list.findViewById(R.id.checkbox_del_all) : (View) list.findViewWithTag(tick)).performClick();
        }
        screen.findViewById(button).performClick();
        // Either button finishes the screen, which is what makes its result final.
        assertTrue(screen.isFinishing());
        int code = shadowOf(screen).getResultCode();
        Intent data = shadowOf(screen).getResultIntent();
        // Hands the result to MainActivity as the system would when the screen closes.
        shadowOf(main).receiveResult(started.intent, code, data);
        idle(500);
        return code;
    }
}
