/*
 * Collects a countdown duration from a ten-key pad and starts a timer with it. Typed digits are
 * held in inputValue as one number read as hhmmss. setDisplayValue splits that number into hours,
 * minutes and seconds, redraws the three labels and enables the start button only for a positive
 * value. The start button writes the timer preferences, then hands the three fields to the
 * AlarmTimeListener host, which is set in onAttach and cleared in onDetach.
 */
package com.alrevex.deezalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.alarm.AlarmPrefs;
import app.alarm.AlarmTimeListener;
import app.alarm.DigitKeyListener;
import app.alarm.TimerFragment;

public class KeyBoardFragment extends Fragment {

  /**
   * Up to six digits read as hhmmss. setDisplayValue only stores values up to 999999.
   */
  public int inputValue;

  public TextView key1View;
  public TextView key2View;
  public TextView key3View;
  public TextView key4View;
  public TextView key5View;
  public TextView key6View;
  public TextView key7View;
  public TextView key8View;
  public TextView key9View;
  public TextView key0View;

  public TextView hoursView;
  public TextView minutesView;
  public TextView secondsView;

  /**
   * Derived from inputValue by setDisplayValue. Each stays within two digits, so a pair above 59,
   * such as 90 seconds, is kept as typed.
   */
  public int hours;
  public int minutes;
  public int seconds;


  public FloatingActionButton startButton;
  /**
   * The host activity, set in onAttach and null after onDetach.
   */
  public AlarmTimeListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.numkey, container, false);

    // One listener instance serves all ten digit keys and is given this fragment.
    DigitKeyListener keyListener = new DigitKeyListener(this);

    key1View = (TextView) view.findViewById(R.id.t9_key_1);
    key2View = (TextView) view.findViewById(R.id.t9_key_2);
    key3View = (TextView) view.findViewById(R.id.t9_key_3);
    key4View = (TextView) view.findViewById(R.id.t9_key_4);
    key5View = (TextView) view.findViewById(R.id.t9_key_5);
    key6View = (TextView) view.findViewById(R.id.t9_key_6);
    key7View = (TextView) view.findViewById(R.id.t9_key_7);
    key8View = (TextView) view.findViewById(R.id.t9_key_8);
    key9View = (TextView) view.findViewById(R.id.t9_key_9);
    key0View = (TextView) view.findViewById(R.id.t9_key_0);
    
    key1View.setOnClickListener(keyListener);
    key2View.setOnClickListener(keyListener);
    key3View.setOnClickListener(keyListener);
    key4View.setOnClickListener(keyListener);
    key5View.setOnClickListener(keyListener);
    key6View.setOnClickListener(keyListener);
    key7View.setOnClickListener(keyListener);
    key8View.setOnClickListener(keyListener);
    key9View.setOnClickListener(keyListener);
    key0View.setOnClickListener(keyListener);

      // Default value for key input
      inputValue = 0;
      hours = 0;
      minutes = 0;
      seconds = 0;

      // Set hh:mm:ss
      hoursView = view.findViewById(R.id.hours);
      minutesView = view.findViewById(R.id.minutes);
      secondsView = view.findViewById(R.id.seconds);
      // These local strings shadow the int fields of the same names, so this.hours and the others
      // refer to the fields. With all three at zero the labels read 00h, 00min and 00s.
      String hours = String.format("%02d", this.hours) + "h";
      String minutes = String.format("%02d", this.minutes) + "min";
      String seconds = String.format("%02d", this.seconds) + "s";
      SpannableString hoursSpan = new SpannableString(hours);
      // Characters from index 2 on, the unit suffix, are drawn at 70% size while the two digits
      // stay full size. Every value is at most 99, so the digits always take exactly two
      // characters.
      hoursSpan.setSpan(new RelativeSizeSpan(0.7f), 2, hours.length(), 0); // set size
      SpannableString minutesSpan = new SpannableString(minutes);
      minutesSpan.setSpan(new RelativeSizeSpan(0.7f), 2, minutes.length(), 0); // set size
      SpannableString secondsSpan = new SpannableString(seconds);
      secondsSpan.setSpan(new RelativeSizeSpan(0.7f), 2, seconds.length(), 0); // set size

      hoursView.setText(hoursSpan);
      minutesView.setText(minutesSpan);
      secondsView.setText(secondsSpan);

      // Delete key input value with backspace
      ImageButton backSpace = (ImageButton) view.findViewById(R.id.backspace);
      backSpace.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Drops the last digit: 12345 becomes 1234, shown as 00h12min34s. Repeated presses
              // end at 0, which disables the start button.
              setDisplayValue(inputValue/10);
          }
      });

      // set timer button
      startButton = (FloatingActionButton) view.findViewById(R.id.start_timer);
      // Disabled and dimmed until a positive duration is entered.
      startButton.setEnabled(false);
      startButton.setAlpha(0.3f);

    startButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Clicks after onDetach find listener null and do nothing.
          if(listener != null) {
              SharedPreferences prefs;
              prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
              SharedPreferences.Editor edit = prefs.edit();
              // Both preferences are written before the listener is called, so the host sees the
              // timer allowed and in the INIT state when onTimerSet runs. apply updates the
              // in-memory values at once.
              edit.putBoolean("countdown_timer_allowed", true).apply();
              AlarmPrefs ap = new AlarmPrefs(getContext());
              ap.setTimerState(TimerFragment.TimerState.INIT);
              // Passes the split fields, not inputValue, and the last argument is always false
              // here.
              listener.onTimerSet(KeyBoardFragment.this.hours, KeyBoardFragment.this.minutes,
                      KeyBoardFragment.this.seconds, false);
          }
      }
    });

    return view;
  }

  @Override
  public void onDetach() {
      super.onDetach();
      listener = null;
  }

  /**
   * Gives the fragment an empty argument bundle, so getArguments returns non-null.
   */
  public static KeyBoardFragment newInstance() {
    KeyBoardFragment fragment = new KeyBoardFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
      super.onAttach(context);
      // Throws unless the host implements AlarmTimeListener, so a non-null listener is always the
      // hosting activity.
      if (context instanceof AlarmTimeListener) {
          listener = (AlarmTimeListener) context;
      } else {
          throw new RuntimeException(context.toString()
                  + " must implement IMainActivity");
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  public final void setDisplayValue(int input){
      // Values above 999999 are ignored entirely, leaving the fields and labels unchanged. For
      // example, 123456 gives hours 12, minutes 34 and seconds 56.
      if(input <= 999999) {
          inputValue = input;
          hours = inputValue/10000;
          minutes = inputValue/100%100;
          seconds = inputValue%100;

          String hours = String.format("%02d", this.hours) + "h";
          String minutes = String.format("%02d", this.minutes) + "min";
          String seconds = String.format("%02d", this.seconds) + "s";
          SpannableString hoursSpan = new SpannableString(hours);
          hoursSpan.setSpan(new RelativeSizeSpan(0.7f), 2, hours.length(), 0); // set size
          SpannableString minutesSpan = new SpannableString(minutes);
          minutesSpan.setSpan(new RelativeSizeSpan(0.7f), 2, minutes.length(), 0); // set size
          SpannableString secondsSpan = new SpannableString(seconds);
          secondsSpan.setSpan(new RelativeSizeSpan(0.7f), 2, seconds.length(), 0); // set size

          hoursView.setText(hoursSpan);
          minutesView.setText(minutesSpan);
          secondsView.setText(secondsSpan);

          // Any accepted value first enables the button; a value of 0 is then turned off again by
          // the check below.
          if(!startButton.isEnabled()) {
              startButton.setEnabled(true);
              startButton.setAlpha(1.f);
          }
      }
      // Zero or less disables and dims the button, so an empty duration cannot start the timer.
      if(input <= 0) {
          if(startButton.isEnabled()) {
              startButton.setEnabled(false);
              startButton.setAlpha(0.3f);
          }
      }
  }
}
