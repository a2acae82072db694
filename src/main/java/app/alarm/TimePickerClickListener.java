/*
 * Opens a prepared time picker dialog when its view is clicked and recolors the dialog's OK and
 * Cancel buttons with the app's primary text color.
 */
package app.alarm;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.alrevex.deezalarm.R;

public class TimePickerClickListener implements View.OnClickListener {
    public final TimePickerDialog dialog;
    public final AlarmAdapter adapter;

    public TimePickerClickListener(AlarmAdapter adapter, TimePickerDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.show();

        // The dialog's buttons exist only once it has been shown, so show must come before
        // getButton.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(adapter.context.getResources().getColor(R.color.text_color_primary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(adapter.context.getResources().getColor(R.color.text_color_primary));
    }
}
