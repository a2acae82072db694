package app.alarm;

import android.util.Log;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {

    public final AlarmAdapter fragment;
    /**
     * The position is only used for logging; the delete itself goes through the holder.
     */
    public final int position;
    public final AlarmAdapter.AlarmViewHolder holder;

    public DeleteClickListener(final AlarmAdapter f, int pos, AlarmAdapter.AlarmViewHolder holder) {
        this.fragment = f;
        this.position = pos;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        Log.d("DMA-DEBUG19", "Delete alarm position - " + position);
        //Suppression de l'alarme à la position du holder
        fragment.listFragment.deleteAlarm(holder.getAdapterPosition());
    }
}
