package app.alarm;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

/**
 * Stores the picked time on the alarm and, when it is enabled, reschedules it.
 */
public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final AlarmAdapter adapter;
    public final Alarm setting;
    public final AlarmAdapter.AlarmViewHolder item;

    public TimeSetListener(AlarmAdapter adapter, Alarm setting, AlarmAdapter.AlarmViewHolder item) {
        this.adapter = adapter;
        this.setting = setting;
        this.item = item;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        setting.hour = hourOfDay;
        setting.minute = minute;

        Log.d("DMA-DEBUG46 TimePicker", "Time: " + setting.formatTime());

        // The position is read at callback time, since rows may have moved while the picker was
        // open.
        adapter.listFragment.onAlarmUpdated(item.getAdapterPosition());

        // Disabled alarms have nothing scheduled, so only enabled ones are cancelled and set again
        // for the new time.
        if (setting.enabled) {
            adapter.listFragment.cancelAlarmsAt(
                    item.getAdapterPosition());
            adapter.listFragment.refreshAlarmAt(
                    item.getAdapterPosition());
        }



        adapter.listFragment.notifyItemChanged(
                item.getAdapterPosition());
    }
}
