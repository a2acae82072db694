/*
 * Opens a label dialog for an alarm row. Pressing OK writes the typed text to the row's label view
 * and to the alarm, then tells the list fragment which row changed.
 */
package app.alarm;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alrevex.deezalarm.R;

public class RenameAlarmListener implements View.OnClickListener {
    public final AlarmAdapter adapter;
    public final AlertDialog.Builder builder;
    public final AlarmAdapter.AlarmViewHolder holder;
    public final Alarm alarm;

    public RenameAlarmListener(AlarmAdapter adapter, AlertDialog.Builder builder, AlarmAdapter.AlarmViewHolder holder, Alarm alarm) {
        this.adapter = adapter;
        this.builder = builder;
        this.holder = holder;
        this.alarm = alarm;
    }

    @Override
    public void onClick(View v) {

        // A new input field is made on each click and set on the shared builder, replacing the
        // previous view, so each dialog starts empty.
        final EditText input = new EditText(adapter.context);
        builder.setTitle(adapter.context.getString(R.string.label));
        // dialog content: the text input
        builder.setView(input);
        builder.setPositiveButton(adapter.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text is accepted and stored as an empty label.
                String label = input.getText().toString();
                holder.labelText.setText(label);
                alarm.setLabel(label);
                adapter.listFragment.onAlarmUpdated(holder.getPosition());
            }
        });
        // Cancel has no action of its own, so the dialog only closes.
        builder.setNegativeButton(adapter.context.getString(R.string.annuler), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();


    }
}
