/*
 * Shows three one-time in-app products priced through the shared billing manager and starts a
 * purchase when one is tapped. On creation it wires the tap handlers, takes or creates the billing
 * manager singleton, points it at this activity and requests product details and existing
 * purchases. The details callback fills each price label and stores the matching entry, and each
 * tap handler does nothing until its entry is set. Product details are requested again whenever
 * billing reports it is ready.
 */
package com.alrevex.deezalarm;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alarm.BillingManager;

import androidx.appcompat.app.AppCompatActivity;

import d.b.a.a.g_2;
import d.b.a.a.i;
import d.b.a.a.j;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Taken from BillingManager.instance, so it is shared with the rest of the app rather than
     * owned by this activity.
     */
    public BillingManager billingManager;

    /**
     * Set by the details callback in queryProductDetails; it stays null until then, which keeps
     * the matching button inert.
     */
    public i coffeeDetails;
    public i croissantDetails;
    public i kebabDetails;
    public BillingManager.PurchaseCallback billingListener;

    public RelativeLayout croissantLayout;
    public ImageView coffeeButton;
    public ImageView kebabButton;
    public TextView croissantPrice;
    public TextView coffeePrice;
    public TextView kebabPrice;
    public Boolean initialized;


    /**
     * SKU for the coffee item, used both in the query list and to match the returned details.
     */
    public static String getCoffeeSku() {
        return "dma_remove_ads_coffe";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.remove_ads));
            // The title is rebuilt as a Spannable so that a ForegroundColorSpan over its full
            // length can recolour it with text_color_primary.
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_primary)), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(text);
            actionBar.show();

        }

        setContentView(R.layout.activity_billing);

        Log.d("BillingManager", "OnCreate");
        SharedPreferences prefs = null;
        try {
            // A failure here leaves prefs null, which triggers the device-protected storage
            // fallback on API 24 and above.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {}
        if( prefs == null  &&  Build.VERSION.SDK_INT >= 24 ) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this.createDeviceProtectedStorageContext());
            Log.d("MyPrefUtils", "settings succesfully set");
        }

        initialized = new Boolean(false);
        coffeeButton = findViewById(R.id.coffe);
        croissantLayout = findViewById(R.id.croissant_layout);
        kebabButton = findViewById(R.id.burger);
        croissantPrice = findViewById(R.id.croissant_price);
        coffeePrice =  findViewById(R.id.coffe_price);
        kebabPrice  =  findViewById(R.id.kebab_price);

        // Each tap handler checks its details field first, so taps made before the details arrive
        // are ignored.
        coffeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(coffeeDetails!=null)
                billingManager.launchPurchaseFlow(coffeeDetails);
            }
        });
        croissantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BillingManager", "click croissant");
                if(croissantDetails!=null)
                billingManager.launchPurchaseFlow(croissantDetails);
            }
        });
        kebabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BillingManager", "click kebab");
                if(kebabDetails!=null)
                billingManager.launchPurchaseFlow(kebabDetails);
            }
        });

        // This listener takes effect only if this activity creates the singleton; otherwise the
        // existing manager keeps the callback it was built with.
        billingListener = new BillingManager.PurchaseCallback() {
            @Override
            public void onBillingReady() {
                Log.d("BillingManager", new StringBuilder("OnClient setup finished billingManager attr : ").append(billingManager.toString()).toString());
                // Queries details again once billing reports ready, in addition to the query
                // issued at the end of onCreate.
                queryProductDetails();
            }

            @Override
            public void onPurchasesLoaded(List<g_2> purchases) {
                Log.d("BillingManager", "OnClient purchase updated " + purchases);
            }
        };

        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager(this, billingListener);
        }
        billingManager = BillingManager.instance;
        // Overwritten on every creation, so the shared manager always holds the most recently
        // created BillingActivity.
        billingManager.activity = this;
        Log.d("BillingManager", new StringBuilder("billingManager attr : ").append(billingManager.toString()).toString());
        Log.d("BillingManager", "instanciated" + initialized.booleanValue());

        // Both requests are issued straight after setup, without waiting for onBillingReady.
        queryProductDetails();
        billingManager.queryPurchases2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity but still passes the key on to the superclass.
                finish();
        }
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate closes the screen and consumes the event.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d("BillingManager", "OnStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BillingManager", "OnStop");
    }

    /**
     * Requests details for the three product SKUs of type "inapp" and routes the result through
     * the listener below.
     */
    public final void queryProductDetails() {
        Log.d("BillingManager", "querydetails called");
        List<String> skuList = new ArrayList<>();
        skuList.add(getCoffeeSku());
        skuList.add("dma_remove_ads_croissant");
        skuList.add("dma_remove_ads_kebab");

        j responseListener = new j() {
            @Override
            public void a(int responseCode, List<i> skuDetailsList) {
                // Each returned entry is matched by comparing its b() value against the three SKU
                // strings; its a() value goes into that product's price label, and the entry is
                // kept for the purchase flow. Entries that match none are only logged, and
                // responseCode is not checked.
                for (i detail : skuDetailsList)
                {
                    Log.d("BillingManager items", detail.toString());
                    if (detail.b().equals(getCoffeeSku()))
                    {
                        coffeePrice.setText(detail.a());
                        coffeeDetails = detail;
                    }
                    else if (detail.b().equals("dma_remove_ads_croissant"))
                    {
                        croissantPrice.setText(detail.a());
                        croissantDetails = detail;
                    }
                    else if (detail.b().equals("dma_remove_ads_kebab"))
                    {
                        kebabPrice.setText(detail.a());
                        kebabDetails = detail;
                    }
                }
            }
        };

        billingManager.querySkuDetailsAsync("inapp", skuList,responseListener);
    }


}
