/*
 * Stores and reads a "purchased" flag in the default shared preferences. On API 24 and later it
 * falls back to device-protected storage when getting the normal preferences throws.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class PurchasePrefs {
    public SharedPreferences preferences;

    public PurchasePrefs(Context context)
    {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            preferences = null;
        }
        // device protected storage pref
        if (preferences == null && Build.VERSION.SDK_INT >= 24) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context.createDeviceProtectedStorageContext());
            Log.d("MyPrefUtils", "settings succesfully set");
        }
    }

    public void setPurchased(boolean value)
    {
        // commit() writes synchronously, so the flag is stored before the log line below. With no
        // preferences the value is dropped, but the line is still logged.
        if (preferences != null) {
            // Use commit() instead of apply()
            preferences.edit().putBoolean("purchased", value).commit();
        }

        Log.d("BillingManagerSynch", "Just after writing purchased");

    }
    public boolean isPurchased()
    {
        // A missing key reads as false; when no preferences were obtained at all, the method
        // reports true.
        if (preferences != null)
            return preferences.getBoolean("purchased", false);


        return true;
    }
}
