package app.alarm;

import android.util.Log;
import android.view.View;

/**
 * Expands the clicked alarm row.
 */
public class ListItemClickListener implements View.OnClickListener {
    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder viewHolder;

    public ListItemClickListener(AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    /*
    onClick:
    - Log [Layout click]
    - Expand the view holder we clicked on.
    */
    @Override
    public void onClick(View v) {
        // getAdapterPosition() gives the holder's position at the time of the click.
        Log.d("DMA-DEBUG19", "[Layout click] position " + viewHolder.getAdapterPosition());

        adapter.expand(viewHolder);
    }
}
