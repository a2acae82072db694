package app.util;

import android.content.Context;

import com.alrevex.deezalarm.R;

/**
 * Texte des jours de répétition d'une alarme (Lundi = 0, ..., Dimanche = 6).
 */
public class AlarmFormatter {

    /**
     * "Une fois" sans aucun jour, "Tous les jours" avec les sept, sinon les jours cochés, ex. "Lun, Mer".
     */
    public static String format(boolean[] days, Context context) {
        if (noDays(days)) {
            return context.getString(R.string.une_fois);
        }
        String[] names = context.getResources().getStringArray(R.array.jours_courts);
        StringBuilder text = new StringBuilder();
        int count = 0;
        // Stops at the shorter of the two arrays, so a day without a name is skipped instead of
        // indexing past the names.
        for (int i = 0; i < days.length && i < names.length; i++) {
            if (days[i]) {
                if (count > 0) {
                    text.append(", ");
                }
                text.append(names[i]);
                count++;
            }
        }
        // Checked only after the loop: seven checked days give the every-day text instead of the
        // seven names.
        if (count == 7) {
            return context.getString(R.string.tous_les_jours);
        }
        return text.toString();
    }

    /**
     * Vrai quand aucun jour n'est coché : l'alarme ne sonne qu'une fois.
     */
    public static boolean noDays(boolean[] days) {
        // An empty array counts as no days, so format returns the once text.
        for (boolean day : days) {
            if (day) {
                return false;
            }
        }
        return true;
    }
}
