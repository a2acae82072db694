package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import d.b.c.a.a_2;

/**
 * Stand-in for the app store's billing service (the device's store app is not here). It knows the
 * products and their prices, takes no payment: a buy answers "billing unavailable" (3) and the
 * user owns nothing, so the app stays unpaid. Tests bind it under the store's package.
 */
public class StoreBillingService extends Service {
    /** The store's products: sku, type, price, title. */
    static final String[][] PRODUCTS = {
            {"dma_remove_ads_coffe", "inapp", "0,99 €", "Un café"},
            {"dma_remove_ads_croissant", "inapp", "1,99 €", "Un croissant"},
            {"dma_remove_ads_kebab", "inapp", "4,99 €", "Un kebab"},
    };

    public final IBinder binder = new a_2.a_3() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            boolean known = "inapp".equals(type) || "subs".equals(type);
            return known && apiVersion >= 3 && apiVersion <= 7 ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle answer = new Bundle();
            ArrayList<String> wanted = skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST");
            if (wanted == null) {
                answer.putInt("RESPONSE_CODE", 5);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String[] product : PRODUCTS) {
                if (product[1].equals(type) && wanted.contains(product[0])) {
                    try {
                        // Each detail carries only productId, type, price and title. The store's
                        // own SKU details also include fields such as price_amount_micros,
                        // price_currency_code and description, which are missing here.
                        details.add(new JSONObject().put("productId", product[0]).put("type", product[1])
                                .put("price", product[2]).put("title", product[3]).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The type and continuation token are ignored: every call gets the same three empty
            // lists and no INAPP_CONTINUATION_TOKEN, whereas the store lists the account's owned
            // items page by page.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return answer;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unpaid();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) {
            return unpaid();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return unpaid();
        }
    };

    static Bundle unpaid() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        return answer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
