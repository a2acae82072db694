/*
 * Handles clicks on an alarm row's repeat checkbox. It rewrites the alarm's repeatDays from the
 * checkbox state and tells the list fragment that the row changed. For an enabled alarm it then
 * calls cancelAlarmsAt and refreshAlarmAt, in that order, for the same row. The row is looked up
 * through the holder when the click happens, not fixed when the listener is built.
 */
package app.alarm;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

//Implementation de OnClickListener pour le bouton de répétition d'une alarme
public class AlarmToggleListener2 implements View.OnClickListener {

    public final AlarmAdapter adapter;
    public final Alarm alarm;
    public final AlarmAdapter.AlarmViewHolder holder;

    public AlarmToggleListener2(final AlarmAdapter adapter, final Alarm alarm, AlarmAdapter.AlarmViewHolder holder) {
        this.adapter = adapter;
        this.alarm = alarm;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {

        // A CheckBox runs its click handler after it toggles, so isChecked() gives the new state.
        // Unchecked leaves only the first day set and shows it on chip0; checked clears all seven
        // days.
        if (!((CheckBox) v).isChecked()) {
            //Si le bouton repeat est desactive
            boolean[] days = new boolean[]{
                    true,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
            };

            alarm.repeatDays = days;
            adapter.applyChipSelection(holder.chip0, days);

        } else {//Sinon, le bouton répéter est activé
            //on arrete de répéter
            alarm.repeatDays = new boolean[]{
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
            };
        }
        adapter.listFragment.onAlarmUpdated(holder.getAdapterPosition());
        if (alarm.enabled) {
            Log.d("DMA-DEBUG47 childView", "alarm activated");
            Log.d("DMA-DEBUG47 childView", "singleAlarm adress : " + alarm);
            adapter.listFragment.cancelAlarmsAt(holder.getAdapterPosition());
            adapter.listFragment.refreshAlarmAt(holder.getAdapterPosition());
        }
    }
}
