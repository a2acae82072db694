package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the ads library's InterstitialAd. Loading a request makes it ready; showing it
 * opens a plain dialog, only when the app asks.
 */
public class InterstitialAd {
    public final Context context;
    public String adUnitId;
    public Bundle request;
    public AlertDialog shown;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request.parameters;
    }

    /**
     * True as soon as loadAd returns, unlike the ads library, which loads asynchronously.
     */
    public boolean isLoaded() {
        return request != null;
    }

    public void show() {
        shown = new AlertDialog.Builder(context).setMessage("Publicité").setPositiveButton(android.R.string.ok, null).show();
        request = null;
    }
}
