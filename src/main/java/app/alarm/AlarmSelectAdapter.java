/*
 * Shows each alarm as a checkbox row for picking the alarms to delete, with its time, label and
 * repeat days. The positions of the checked rows are kept in selectedPositions, which getView
 * reads and the click handler updates. toString returns that list of positions.
 */
package app.alarm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AlarmFormatter;

import com.alrevex.deezalarm.R;

import java.util.ArrayList;

public class AlarmSelectAdapter extends ArrayAdapter{

    public int layoutResId;
    public ArrayList<Integer> selectedPositions;
    public Context context;

    public AlarmSelectAdapter(Activity context,int layoutResId,
                              ArrayList<Alarm> alarmList) {

        super(context, layoutResId, alarmList);
        this.layoutResId=layoutResId;
        this.context=context;

        selectedPositions=new ArrayList<Integer>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each field is read straight from the alarm at this position.
        final String hour = ((Alarm)getItem(position)).formatTime();
        final String rep = AlarmFormatter.format(((Alarm)getItem(position)).getRepeatDays(),context);
        final String label = ((Alarm)getItem(position)).getLabel();
        final boolean active = ((Alarm)getItem(position)).isEnabled();

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated every time; its checkbox shows whether its position is selected.
        final View view = inflater.inflate(layoutResId,parent,false);

        TextView text1 = view.findViewById(R.id.alarm_hour);
        TextView text2 = view.findViewById(R.id.alarm_label);
        TextView text3 = view.findViewById(R.id.alarm_rep);

        final CheckBox checkBox = view.findViewById(R.id.checkbox_del);
        checkBox.setTag(position);
        // Rows are inflated again on every call, so the checkbox state is restored from
        // selectedPositions and a redrawn row keeps its selection.
        checkBox.setChecked(selectedPositions.contains(position));

        //Listener du checkbox
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured for this row is what gets recorded, not the checkbox tag.
                onCheckChanged(checkBox,position);
                Log.d("DMA-DEBUG58", "list del : " +selectedPositions.toString());
            }
        });

        text1.setText(hour);
        text2.setText(label);
        text3.setText(rep);

        return view;
    }

    public final void onCheckChanged(CheckBox checkBox,int position){

        if (checkBox.isChecked()){
            // The check stops a position from being recorded twice.
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        }
        else if (selectedPositions.contains(position)){

            // Boxing to Integer makes this remove by value rather than by index: with [3, 0],
            // unchecking row 0 removes the 0 and leaves [3].
            selectedPositions.remove(new Integer(position));
        }
    }


    @Override
    public void remove(@Nullable Object object) {
        super.remove((Alarm)object );
    }

    public String toString(){
        return selectedPositions.toString();
    }
}
