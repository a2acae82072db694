/*
 * Runs the remove-ads flow under Robolectric against a billing service that answers as the
 * store's. installStore makes the package manager resolve the store's bind intent and gives
 * Robolectric that service's binder, so BillingActivity's product query is answered in the same
 * process. setUp clears the static BillingManager.instance before each test. The first test waits
 * for the prices, taps a product, then checks that the app stays unpaid and that the banner sits
 * under the add button. The second test checks that a purchase failing verification is dropped and
 * that only the recorded purchase flag detaches the banner.
 */
package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.alarm.BillingManager;
import d.b.a.a.g_2;

/** Remove ads: the products and prices come from the store, a buy leaves the app unpaid, the banner shows only while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Cast to App for adsManager, adView and billingListener, which the asserts read.
     */
    App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // The static instance would otherwise carry one test's manager into the next.
        BillingManager.instance = null;
    }

    /** The device's store app: its billing service answers under the store's package. */
    static void installStore(App app) {
        // The resolve entry matches only this exact intent (the in-app billing action, restricted
        // to the store's package), so it must equal the one the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = StoreBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // From here on, bindService for this component hands back this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new StoreBillingService().onBind(bind));
    }

    @Test
    public void productsShowWithPricesAndABuyLeavesTheAds() throws Exception {
        installStore(app);
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Polls at most 200 times, 10 ms apart, idling the main looper so the query's answer can
        // be posted and set kebabDetails. If the answer never arrives, the price asserts below
        // fail.
        for (int k = 0; k < 200 && billing.kebabDetails == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0,99 €", billing.coffeePrice.getText().toString());
        assertEquals("1,99 €", billing.croissantPrice.getText().toString());
        assertEquals("4,99 €", billing.kebabPrice.getText().toString());

        // A tap on a product starts no activity and records no purchase, so ads stay on.
        billing.croissantLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(app.adsManager.isPurchased());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(main.findViewById(R.id.main_layout), app.adView.getParent());
        assertEquals("Publicité", app.adView.getText().toString());
        // getLocationInWindow fills [x, y], so index 1 is the top edge. The fab's top plus its
        // height must not pass the banner's top.
        int[] fab = new int[2], banner = new int[2]; // the + button shows above the banner
        main.findViewById(R.id.fab).getLocationInWindow(fab);
        app.adView.getLocationInWindow(banner);
        assertTrue(fab[1] + main.findViewById(R.id.fab).getHeight() <= banner[1]);
    }

    @Test
    public void onlyARecordedPurchaseRemovesTheBanner() {
        // Built directly rather than through the static instance, so the test can call manager.a
        // itself.
        BillingManager manager = new BillingManager(app, app.billingListener);
        // A purchase the app's key does not verify is refused.
        manager.a(0, Collections.singletonList(new g_2("{\"productId\":\"dma_remove_ads_coffe\"}", "c2lnbmF0dXJl")));
        // The refused purchase is neither listed nor recorded as paid.
        assertTrue(manager.purchases.isEmpty());
        assertFalse(app.adsManager.isPurchased());

        // The test's own call: the app's record of a verified purchase.
        manager.store.setPurchased(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null parent shows MainActivity did not attach the banner.
        assertNull(app.adView.getParent());
    }
}
