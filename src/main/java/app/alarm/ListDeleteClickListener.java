/*
 * Click handler tied to one row holder that passes the holder's adapter position to the list
 * fragment's launchDeezerSelect; the position is read at click time, so it follows rows moved
 * since binding.
 */
package app.alarm;

import android.view.View;

public class ListDeleteClickListener implements View.OnClickListener {

    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder viewHolder;

    public ListDeleteClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        adapter.listFragment.launchDeezerSelect(viewHolder.getAdapterPosition());
    }
}
