/*
 * Handles a tap on a weekday chip in an alarm row. It flips that day in the alarm's repeat array
 * and reports the change to the list fragment, then reschedules the alarm if it is enabled.
 * Finally it updates the chip and the row's single-alarm check.
 */
package app.alarm;

import android.util.Log;
import android.view.View;

import com.google.android.material.chip.Chip;

import app.util.AlarmFormatter;

public class DayChipClickListener implements View.OnClickListener {
    public final AlarmAdapter adapter;
    public final Alarm alarm;
    public final AlarmAdapter.AlarmViewHolder holder;

    public DayChipClickListener(AlarmAdapter adapter, Alarm alarm, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Chip  dayButton = (Chip) v;
        boolean select = !dayButton.isSelected();
        boolean[] repeat = alarm.getRepeatDays();
        // The chip tag holds the day index as text. A tag outside the array leaves the days
        // unchanged, and a non-numeric tag throws NumberFormatException.
        int day = Integer.valueOf(v.getTag().toString());
        Log.d("DMA-DEBUG47 childView", "chip index : " + day);

        if (day < repeat.length) {
            repeat[day] = select;
        }
        alarm.setRepeatDays(repeat);
        adapter.listFragment.onAlarmUpdated(holder.getPosition());

        if (alarm.isEnabled()) {
            Log.d("DMA-DEBUG47 childView", "alarm activated");
            Log.d("DMA-DEBUG47 childView", "singleAlarm adress : " + alarm);
            // The row's existing alarms are cancelled before the refresh, so a deselected day
            // stops ringing.
            adapter.listFragment.cancelAlarmsAt(holder.getPosition());
            adapter.listFragment.refreshAlarmAt(holder.getPosition());
        }
        dayButton.setSelected(select);
        Log.d("DMA-DEBUG47 childView", "days : " + repeat);

        String str = "";
        if (AlarmFormatter.noDays(repeat)) {
            str = "allFalse";
            // The single check is on exactly when no repeat day is left.
            holder.singleCheck.setChecked(true);
        } else {
            str = "allTrue";
            holder.singleCheck.setChecked(false);
        }
        Log.d("DMA-DEBUG47 childView", str);
    }
}
