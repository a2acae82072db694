/*
 * On click, stores dontshowagain as true if an editor was given, then always closes the dialog.
 */
package app.alarm;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

public final class NoThanksListener implements View.OnClickListener {

    public final SharedPreferences.Editor editor;

    public final Dialog rateDialog;

    public NoThanksListener(SharedPreferences.Editor editor, Dialog rateDialog) {
        this.editor = editor;
        this.rateDialog = rateDialog;
    }

    @Override
    public void onClick(View view) {
        if (editor != null) {
            Log.d("DMA-DEBUG30 non_merci", "dontshow");
            editor.putBoolean("dontshowagain", true);
            // apply writes asynchronously, and the dialog closes without waiting for it.
            editor.apply();
        }
        rateDialog.dismiss();
    }

}
