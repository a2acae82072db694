/*
 * Sets up process-wide services when the application starts: image loading, a purchase-preferences
 * store, the shared billing manager and a banner ad view. Billing callbacks flow back into the
 * store: once billing is ready, purchases are queried, and a non-empty result marks the user as
 * having purchased. Activities then use loadAd and attachAdView on this single ad view.
 */
package com.alrevex.deezalarm;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.alarm.BillingManager;
import app.alarm.PurchasePrefs;

import d.b.a.a.g_2;

import java.util.List;

public class App extends Application {

    public BillingManager.PurchaseCallback billingListener;
    public AdView adView;
    public PurchasePrefs adsManager;
    public BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("OnBoot", "App created");

        Fresco.initialize(this);

        try {
            // If the store cannot be built, the field stays null, and the purchase callback checks
            // for that before writing to it.
            adsManager = new PurchasePrefs(this);
        } catch (Exception e) {
            adsManager = null;
        }

        billingListener = new BillingManager.PurchaseCallback() {
            @Override
            public void onBillingReady() {
                Log.d("BillingManager", new StringBuilder("OnClient setup finished billingManager attr : ").append(billingManager.toString()).toString());
                billingManager.queryPurchases2();
            }

            @Override
            public void onPurchasesLoaded(List<g_2> purchases) {
                Log.d("BillingManagerSynch", "App purchase updated " + purchases);
                if (adsManager != null)
                    adsManager.setPurchased(!purchases.isEmpty());
            }
        };

        Context applicationContext = getApplicationContext();
        // The callback is registered only if no manager exists yet; an existing shared instance
        // keeps whatever listener it was created with.
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager(applicationContext, billingListener);
        }
        billingManager = BillingManager.instance;

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        Log.d("BillingManagerSynch", "App on create end ");
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            // Any exception from loading the ad is swallowed, so a failed request leaves the
            // banner empty rather than failing the caller.
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    public void attachAdView(RelativeLayout layout) {
        // A view can have only one parent, so the banner is detached from any earlier layout
        // before being added to this one.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(adView, params);
    }


}
