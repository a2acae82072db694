/*
 * Click handler for one row holder that reads its adapter position when clicked and passes it to
 * the list fragment's launchDeezerSelect, the same path the delete listener takes.
 */
package app.alarm;

import android.view.View;

public class ListRemoveClickListener implements View.OnClickListener {
    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder viewHolder;

    public ListRemoveClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        adapter.listFragment.launchDeezerSelect(viewHolder.getAdapterPosition());
    }
}
