/*
 * When the attached button becomes checked, clears the selection on all seven day chips and gives
 * the alarm a fresh all-false repeatDays array; unchecking changes nothing.
 */
package app.alarm;

import android.widget.CompoundButton;

//Quand le bouton est coché, désélectionne tous les jours et réinitialise la répétition
public class WeekdayResetListener implements CompoundButton.OnCheckedChangeListener {

    public final AlarmAdapter.AlarmViewHolder holder;
    public final Alarm alarm;

    public WeekdayResetListener(final AlarmAdapter adapter, AlarmAdapter.AlarmViewHolder holder, final Alarm alarm) {
        this.holder = holder;
        this.alarm = alarm;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.isChecked()) {
            //Déselectionner le reste
            holder.chip0.setSelected(false);
            holder.chip1.setSelected(false);
            holder.chip2.setSelected(false);
            holder.chip3.setSelected(false);
            holder.chip4.setSelected(false);
            holder.chip5.setSelected(false);
            holder.chip6.setSelected(false);
            // A new array is assigned rather than the old one being changed, so any other holder
            // of the previous array keeps its values.
            alarm.repeatDays = new boolean[]{false, false, false, false, false, false, false};
        }
    }

}
