/*
 * Closes DeleteAlarmsActivity with RESULT_CANCELED when the view is clicked; the result intent
 * carries no extras, so the caller gets no data back.
 */
package app.alarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alrevex.deezalarm.DeleteAlarmsActivity;

public class CancelClickListener  implements
        View.OnClickListener {

    public final DeleteAlarmsActivity deleteAlarmsActivity;

    public CancelClickListener(final DeleteAlarmsActivity activity) {
        this.deleteAlarmsActivity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent();
        // Set result and finish this Activity
        deleteAlarmsActivity.setResult(Activity.RESULT_CANCELED, intent);
        deleteAlarmsActivity.finish();
    }


}
