package app.alarm;

import android.view.View;

//Implementation de : OnClickListener permettant de replier l'alarme
public class EditClickListener implements View.OnClickListener {

    public final AlarmAdapter adapter;
    public final AlarmAdapter.AlarmViewHolder holder;

    public EditClickListener(final AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {

        //On collapse l'alarme : elle se replie et revient à son état initial
        adapter.collapse(holder);
    }
}
