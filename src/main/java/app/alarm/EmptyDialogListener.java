/*
 * A dialog listener that does nothing on click and ignores the settings passed to its constructor.
 */
package app.alarm;

import android.content.DialogInterface;

import com.alrevex.deezalarm.SettingsActivity;

public class EmptyDialogListener implements DialogInterface.OnClickListener{
    public EmptyDialogListener(SettingsActivity.SnoozeSettings settings){

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
