/*
 * When the row's compound button changes, copies its checked state into the alarm's vibrate
 * setting. It then tells the list fragment that the row at the holder's current position was
 * updated.
 */
package app.alarm;

import android.widget.CompoundButton;

public class AlarmToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AlarmAdapter adapter;
    public final Alarm alarm;
    public final AlarmAdapter.AlarmViewHolder holder;

    public AlarmToggleListener(AlarmAdapter adapter, Alarm alarm, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        alarm.setVibrate(buttonView.isChecked());
        adapter.listFragment.onAlarmUpdated(holder.getPosition());
    }
}
