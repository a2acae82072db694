/*
 * When the dialog it is attached to is dismissed, clears AppFlags.dialogShowing so that another
 * dialog may be shown.
 */
package app.alarm;

import android.content.DialogInterface;
import android.util.Log;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.d("DMA-DEBUG30 dismiss","OnDismissListener");
        AppFlags.dialogShowing = false;
    }
}
