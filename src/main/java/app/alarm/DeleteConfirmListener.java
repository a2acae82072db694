/*
 * Handles the confirm button of the delete screen by collecting the checked alarm positions,
 * storing them as an int array under "deleteTab", setting RESULT_OK and finishing. The activity
 * that launched the screen then reads that array.
 */
package app.alarm;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alrevex.deezalarm.DeleteAlarmsActivity;

import java.util.ArrayList;

public class DeleteConfirmListener implements View.OnClickListener{
    public final DeleteAlarmsActivity activity;
    @Override
    public void onClick(View v) {

        // Préparer la réponse à l'activty parente
        Intent data = new Intent();
        activity.setResult(Activity.RESULT_OK,data);

        //Tableau de int associés aux id des alarmes à supprimer
        ArrayList<Integer> positions = activity.alarmFragment.getCheckedPositions();
        //Pour le logging
        StringBuilder builder = new StringBuilder();
        // Each Integer is unboxed into a plain int array, which is what goes in the extra; the
        // builder is only for the log line.
        int[] ids =new int[positions.size()];
        for(int i=0;i<positions.size();i++){
            ids[i]=positions.get(i);
            builder.append(ids[i] +" - ");
        }
        data.putExtra("deleteTab",ids);

        Log.d("DeleteAlarms","Builder "+builder.toString());

        activity.finish();

    }

    public DeleteConfirmListener(DeleteAlarmsActivity activity){
        this.activity=activity;
    }
}
