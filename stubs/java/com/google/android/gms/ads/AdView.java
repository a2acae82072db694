package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads library's banner view (no ad network here): once a request is loaded it
 * shows a plain grey placeholder of the banner's size.
 */
public class AdView extends TextView {
    public AdSize adSize;
    public String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    /** The placeholder banner shows. */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        // Without an ad size this throws NullPointerException, not the ads library's
        // IllegalStateException.
        setWidth((int) (adSize.width * density));
        setHeight((int) (adSize.height * density));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Publicité");
    }
}
