/*
 * Deletes an alarm row through the list fragment when its delete control is clicked.
 */
package app.alarm;

import android.util.Log;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {

    public final AlarmAdapter adapter;
    public final int position;
    public final AlarmAdapter.AlarmViewHolder holder;

    public DeleteClickListener(final AlarmAdapter adapter, int pos, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.position = pos;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // The logged position is the one given when the listener was built, but the deletion uses
        // the holder's current adapter position, which differs once rows have moved.
        Log.d("DMA-DEBUG19", "Delete alarm position - " + position);
        //Suppression de l'alarme à la position du holder
        adapter.listFragment.deleteAlarm(holder.getAdapterPosition());
    }
}
