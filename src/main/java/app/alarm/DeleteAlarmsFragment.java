/*
 * Lists the alarms from the shared AlarmUtils store as checkable rows so the user can choose which
 * ones to delete. onCreate reads the row to pre-select from the arguments, and onCreateView builds
 * the AlarmSelectAdapter and adds that row to its selection. The select-all checkbox calls
 * setAllChecked, and getCheckedPositions later reads the chosen rows from the adapter's
 * selectedPositions.
 */
package app.alarm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alrevex.deezalarm.R;

import java.util.ArrayList;
import java.util.Collections;

public class DeleteAlarmsFragment extends Fragment {

    public ListView alarmList;
    public ArrayList<Alarm> alarms;
    public AlarmSelectAdapter adapter;
    public AlarmUtils alarmStore;
    public View rootView;
    /**
     * Row to pre-select; it stays 0 when no arguments are given, so the first row is then
     * selected.
     */
    public int position;

    /**
     * The adapter's selection, rows off screen included. Positions come back in ascending order;
     * the result is empty when none are checked.
     */
    public ArrayList<Integer> getCheckedPositions(){
        // Sorting a copy leaves the adapter's collection as it is; for example, selections 4 and 1
        // come back as [1, 4].
        ArrayList<Integer> deleteList = new ArrayList<>(adapter.selectedPositions);
        Collections.sort(deleteList);
        Log.d("DMA-DEBUG58", "deleteList : " + deleteList.toString() );
        // The builder only feeds the log; for [1, 4] it produces "1 - 4 - ".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deleteList.size(); i++) {
            sb.append(deleteList.get(i)).append(" - ");
        }
        Log.d("DeleteAlarms", "Count " + adapter.getCount());
        Log.d("DeleteAlarms", sb.toString());
        return deleteList;


    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DeleteAlarms", "CreateView");
        // alarmStore.alarms is the adapter's data list itself, not a copy.
        this.alarmStore = AlarmUtils.getInstance(requireContext());
        this.rootView = inflater.inflate(R.layout.activity_delete_alarms,container,false);
        alarms = alarmStore.alarms;


        this.alarmList = rootView.findViewById(R.id.listViewDel);

        adapter = new AlarmSelectAdapter(getActivity(), R.layout.single_alarm_del, alarms);
        final CheckBox selectAll;
        selectAll = rootView.findViewById(R.id.checkbox_del_all);
        // Pre-checks the row passed in the arguments; the rows show the adapter's selection.
        adapter.selectedPositions.add(position);
        Log.d("D27", "DeleteAlarms position : " + position);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.d("DeleteAlarms", "Check All");
              setAllChecked(selectAll.isChecked());
            }
        });

        alarmList.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            // The key is the text of R.string.position, so the sender must use the same resource
            // string; onCreate runs before onCreateView, so the value is set before it is added to
            // the selection.
            position = getArguments().getInt(getString(R.string.position));
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Selects every row, off screen too, or none; the rows on screen are drawn again.
     */
    public void setAllChecked(boolean flag) {
        adapter.selectedPositions.clear();
        // With flag false the loop body never runs and the selection stays empty; with true it
        // adds 0 to getCount()-1, for example [0, 1, 2] for three alarms.
        for (int i = 0; flag && i < adapter.getCount(); i++) {
            adapter.selectedPositions.add(i);
        }
        // The checkboxes on screen only show the new selection after this redraw.
        adapter.notifyDataSetChanged();
        Log.d("DMA-DEBUG58", "del list : " + adapter.toString());

    }
}
