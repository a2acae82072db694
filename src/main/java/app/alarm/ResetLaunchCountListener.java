/*
 * On click, resets the stored launch_count to zero if an editor was given, then always closes the
 * dialog held as rateDialog.
 */
package app.alarm;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class ResetLaunchCountListener implements View.OnClickListener {

    public final SharedPreferences.Editor editor;

    public final Dialog rateDialog;

    public ResetLaunchCountListener(SharedPreferences.Editor editor, Dialog rateDialog) {
        this.editor = editor;
        this.rateDialog = rateDialog;
    }

    @Override
    public void onClick(View view) {
        if (editor != null) {
            editor.putLong("launch_count", 0);
            editor.apply();
        }
        rateDialog.dismiss();
    }

}
