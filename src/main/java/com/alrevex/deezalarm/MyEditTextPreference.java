/*
 * An EditTextPreference dialog that saves on the OK button or the Enter key, shows the entered
 * text as the summary and reports it to a ValueListener. Only the one-argument constructor fills
 * text and builds the Enter-key listener. onBindDialogView attaches that listener to the field
 * each time the dialog view is bound.
 */
package com.alrevex.deezalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class MyEditTextPreference extends EditTextPreference  {

    /**
     * Must be set before a positive close, because onDialogClosed calls it without a null check.
     */
    public ValueListener listener;
    public int pendingValue = 0;
    /**
     * Put into the edit field on each bind. It is null with the two-argument constructor, which
     * skips both the prefill and the key listener.
     */
    public String text;

    public MyEditTextPreference(Context context) {
        super(context);
        text = "";
        setTitle(context.getString(R.string.label));
        setPositiveButtonText("Ok");
        setNegativeButtonText("Cancel");
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("AlarmSettingsActivity", "Key detected : " + keyCode + " Key " + event.getKeyCode());
                // Listen for the enter key event.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    // simulate pressing the positive button.
                    onDialogClosed(true);
                    // Closes the dialog by hand after the positive-close handling has run.
                    getDialog().dismiss();
                }
                // Only Enter is consumed, its down event saving; the other keys reach the field.
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        };
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText("Ok");
        setNegativeButtonText("Cancel");
    }

    public interface ValueListener {
        public void onValueChanged(String value);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Applies the custom alert style by setting the theme on the builder's context before the
        // dialog is built.
        builder.getContext().setTheme(R.style.AlertDialogCustom);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        if(text!=null)
        {
            this.getEditText().setText(text);
            getEditText().setOnKeyListener(keyListener);
        }
    }

    public View.OnKeyListener keyListener;

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult)
        {
            // The summary and the listener both read the field's current text.
            setSummary(this.getEditText().getText());
            listener.onValueChanged(this.getEditText().getText().toString());
            Log.d("SettinsActivity", "OnDialogClosed");
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read as an int from the XML attribute and falls back to 0.
        return a.getInt(index, 0);
    }
}
