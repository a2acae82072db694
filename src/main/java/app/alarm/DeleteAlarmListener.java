/*
 * A click passes the row's view holder to the adapter's expand method and does nothing else.
 */
package app.alarm;

import android.view.View;

public class DeleteAlarmListener implements View.OnClickListener {

    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder holder;

    public DeleteAlarmListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        adapter.expand(holder);
    }
}
