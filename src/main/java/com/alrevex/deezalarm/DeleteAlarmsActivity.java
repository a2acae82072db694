/*
 * Shows the alarm-deletion screen. onCreate replaces the action bar with a custom bar holding
 * cancel and confirm buttons, then places a DeleteAlarmsFragment in the content area, passing on
 * the list position from the launching intent. Leaving by the up button or the back key reports
 * RESULT_CANCELED with an empty intent before finishing.
 */
package com.alrevex.deezalarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.CancelClickListener;
import app.alarm.DeleteAlarmsFragment;
import app.alarm.DeleteConfirmListener;

public class DeleteAlarmsActivity extends AppCompatActivity {

    /**
     * Created in onCreate and null before it runs.
     */
    public DeleteAlarmsFragment alarmFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise; a
        // missing position key reads as 0.
        int position = bundle.getInt(getResources().getString(R.string.position));
        Log.d("DeleteAlarmsActivity", "lancée");
        // The theme must supply a support action bar, because ab is used without a null check.
        ActionBar ab = getSupportActionBar();
        ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar, null);
        /* Show the custom layout in the action bar */
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(parent);
        ab.setElevation(0.0F);
        // The buttons are looked up only after the custom view is set on the bar, and each
        // listener is given this activity.
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.action_cancel);
        ImageButton doneBtn = (ImageButton) findViewById(R.id.action_done);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        doneBtn.setOnClickListener(new DeleteConfirmListener(this));

        alarmFragment = new DeleteAlarmsFragment();
        Bundle arg = new Bundle();
        // The fragment reads the position through R.string.position, which holds this key.
        arg.putInt("position", position);
        alarmFragment.setArguments(arg);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added to android.R.id.content, the window's root content container,
        // because the activity sets no content view of its own.
        ft.add(android.R.id.content, alarmFragment);
        ft.commit();
    }

    /**
     * What to do when the up button is pressed
     */
    @Override
    public boolean onNavigateUp() {
        setResult(RESULT_CANCELED, new Intent());
        this.finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the cancelled result and finishes but still falls through to the default
        // handling; other keys go straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED, new Intent());
            this.finish(); //Stops the activity
        }
        return super.onKeyDown(keyCode, event);
    }
}
