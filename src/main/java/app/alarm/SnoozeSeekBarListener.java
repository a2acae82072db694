/*
 * Writes the seek bar value into the alarm's volume when the user releases the thumb, then tells
 * the list fragment which row changed.
 */
package app.alarm;

import android.util.Log;
import android.widget.SeekBar;

public class SnoozeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AlarmAdapter adapter;
    public final Alarm alarm;
    public final AlarmAdapter.AlarmViewHolder holder;
    public final int position;

    public SnoozeSeekBarListener(AlarmAdapter adapter, Alarm alarm, AlarmAdapter.AlarmViewHolder holder, int position) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the stop event updates the alarm, so a drag produces one update rather than one per
        // step. The row position comes from the holder at release time; the stored position field
        // is used only in the log.
        alarm.setVolume(seekBar.getProgress());
        adapter.listFragment.onAlarmUpdated(holder.getPosition());
        Log.d("DMA-DEBUG46 childView", "onProgressChanged position -> " + position);

    }
}
