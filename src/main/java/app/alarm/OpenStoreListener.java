/*
 * On click, marks the rating dialog as not to be shown again, opens the app's page in the store,
 * and then closes the dialog.
 */
package app.alarm;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class OpenStoreListener implements View.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final Context context;

    public final Dialog dialog;

    public OpenStoreListener(SharedPreferences.Editor editor, Context context, Dialog dialog) {
        this.editor = editor;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // With a null editor the flag is skipped, but the store page still opens and the dialog
        // still closes.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true).apply();
        }
        // Opens the store page; with no app handling market links the dialog closes all the same.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alrevex.deezalarm")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

}
