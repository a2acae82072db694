package app.alarm;

import android.view.View;

//Implementation de : OnClickListener permettant de replier l'alarme
public class EditClickListener implements View.OnClickListener {

    public final AlarmAdapter fragment;
    public final AlarmAdapter.AlarmViewHolder holder;

    public EditClickListener(final AlarmAdapter f, AlarmAdapter.AlarmViewHolder holder) {
        this.fragment = f;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {

        //On collapse l'alarme : elle se replie et revient à son état initial
        fragment.collapse(holder);
    }
}
