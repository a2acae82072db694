/*
 * Appends the tapped digit to the keyboard fragment's value by shifting it one decimal place.
 */
package app.alarm;

import android.view.View;
import android.widget.TextView;

import com.alrevex.deezalarm.KeyBoardFragment;

public class DigitKeyListener implements View.OnClickListener {

    public final KeyBoardFragment fragment;

    public DigitKeyListener(KeyBoardFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {

        int inputNum = Integer.valueOf(((TextView)v).getText().toString());
        // If inputValue is 12 and the key reads 5, the new value is 125. The key's text must parse
        // as an integer.
        int value = (fragment.inputValue*10) + inputNum;
        fragment.setDisplayValue(value);
    }
}
