/*
 * Applies a time chosen in the picker to one alarm: stores hour and minute, tells the list
 * fragment the alarm changed, reschedules it if enabled, and finally asks for the row to be
 * redrawn.
 */
package app.alarm;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final AlarmAdapter adapter;
    public final Alarm alarm;
    public final AlarmAdapter.AlarmViewHolder holder;

    public TimeSetListener(AlarmAdapter adapter, Alarm alarm, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.holder = holder;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        alarm.hour = hourOfDay;
        alarm.minute = minute;

        Log.d("DMA-DEBUG46 TimePicker", "Time: " + alarm.formatTime());

        adapter.listFragment.onAlarmUpdated(holder.getAdapterPosition());

        // Disabled alarms skip both calls; only an enabled one is cancelled and then refreshed,
        // both at the holder's current position.
        if (alarm.enabled) {
            adapter.listFragment.cancelAlarmsAt(
                    holder.getAdapterPosition());
            adapter.listFragment.refreshAlarmAt(
                    holder.getAdapterPosition());
        }



        adapter.listFragment.notifyItemChanged(
                holder.getAdapterPosition());
    }
}
