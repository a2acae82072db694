/*
 * Android helpers: one builds the SDK's user-agent string from the device and locale, and the
 * other checks a permission, showing a dialog when it is not granted.
 */
package com.garlemex.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

public final class SdkUtils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String userAgent(final Context context, final String app_id) {
        final Locale locale;
        if (context != null) {
            // Without a context the default locale is used, and the device type is reported as
            // Unknown.
            locale = context.getResources().getConfiguration().locale;
        } else {
            locale = Locale.getDefault();
        }
        final String language = locale.getLanguage();
        final String deviceType = getDeviceType(context);
        // Locale.US keeps the formatting stable, and the version slot gets an empty string, giving
        // for example .../ (Android; <release>; Mobile; fr; app:<id>) <maker> <model>.
        return String.format(Locale.US, "DeezerSDK/%s (Android; %s; %s; %s; app:%s) %s %s", "",
                android.os.Build.VERSION.RELEASE, deviceType, language, app_id,
                android.os.Build.MANUFACTURER, android.os.Build.MODEL);
    }

    /**
     * Needs a non-null context; when the permission is denied it shows an alert naming the
     * permission and returns false.
     */
    public static boolean checkPermission(final Context context, final String perm) {
        final boolean ok =
                context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
        if (!ok) {
            final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle("Missing permission");
            dlg.setMessage(String.format(Locale.US,
                    "An action cannot be performed because the application is missing the following permission : %s",
                    perm));
            dlg.create().show();
        }
        return ok;
    }

    private static String getDeviceType(final Context context) {
        String deviceType = "Unknown";
        if (context != null) {
            deviceType = isTablet(context) ? "Tablet" : "Mobile";
        }
        return deviceType;
    }

    private static boolean isTablet(final Context context) {
        // A smallest width of 600 dp or more counts as a tablet, so 600 gives Tablet and 411 gives
        // Mobile.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
