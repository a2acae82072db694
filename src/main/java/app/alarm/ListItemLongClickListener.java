/*
 * Long-press handler for one row holder: logs the event and passes the holder's adapter position
 * to the list fragment's launchDeleteAlarms.
 */
package app.alarm;

import android.util.Log;
import android.view.View;

public class ListItemLongClickListener implements View.OnLongClickListener {
    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder viewHolder;

    public ListItemLongClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        Log.d("MyListAdapter", "LongClick");

        // The position is read at press time, so it follows rows that moved since the listener was
        // bound.
        adapter.listFragment.launchDeleteAlarms(viewHolder.getAdapterPosition());
        // Consumed, so the row's click does not also open it.
        return true;
    }
}
