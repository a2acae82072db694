/*
 * Forwards a click on an alarm row's active switch to the list fragment's toggleAlarm. It passes
 * the row's current position from the holder and the switch's checked state after the click.
 */
package app.alarm;

import android.util.Log;
import android.view.View;
import android.widget.Switch;

/**
 * Listener class for the "active alarm" switch
 */
public class AlarmSwitchListener implements View.OnClickListener {
    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder holder;

    public AlarmSwitchListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Log.d("DMA-DEBUG19", "Check Item position " + holder.getPosition());
        adapter.listFragment.toggleAlarm(holder.getPosition(), ((Switch) v).isChecked());

    }
}
