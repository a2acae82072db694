package app.alarm;

import android.content.DialogInterface;

import com.alrevex.deezalarm.SettingsActivity;

//Implementation de DialogInterface listener pour permettre de donne la fonction onclick qui defini ce qu il se passe quand on click sur une option du menu
public class SnoozeChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsActivity.SnoozeSettings settings;

    public SnoozeChoiceListener(SettingsActivity.SnoozeSettings settings) {
        this.settings = settings;
    }

    /**
     * Sets snoozeDuration from the option index: 0 to 3 give 5, 10, 15 and 20. Any other index
     * leaves it unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0)
            this.settings.snoozeDuration = 5;
        if (which == 1)
            this.settings.snoozeDuration = 10;
        if (which == 2)
            this.settings.snoozeDuration = 15;
        if (which == 3)
            this.settings.snoozeDuration = 20;
    }

}
