package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the ads library's InterstitialAd (minified name as called). Loading a request makes
 * it ready; showing it opens a plain dialog, only when the app asks.
 */
public class i {
    public final a_2 a;

    public i(Context context) {
        a = new a_2(context);
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
        a.unitId = adUnitId;
    }

    /** The interstitial's state: a(request) loads, b() tells whether it is loaded, c() shows it. */
    public static class a_2 {
        public final Context context;
        public String unitId;
        public Bundle request;
        public AlertDialog shown;

        a_2(Context context) {
            this.context = context;
        }

        public void a(Bundle request) {
            this.request = request;
        }

        public boolean b() {
            return request != null;
        }

        public void c() {
            shown = new AlertDialog.Builder(context).setMessage("Publicité").setPositiveButton(android.R.string.ok, null).show();
            request = null;
        }
    }
}
