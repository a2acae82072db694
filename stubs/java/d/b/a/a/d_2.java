package d.b.a.a;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing library's product-details query (minified name as called): asks the
 * store's billing service for the skus and hands the details to the listener on the main thread.
 */
public class d_2 implements Runnable {
    public final c_2 a;
    public final String b;
    public final ArrayList<String> c;
    public final j listener;

    public d_2(c_2 client, String skuType, List<String> skus, j listener) {
        a = client;
        b = skuType;
        c = new ArrayList<>(skus);
        this.listener = listener;
    }

    @Override
    public void run() {
        int code;
        List<i> details = null;
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", c);
            // Sends every sku in a single getSkuDetails call, unlike the billing library, which
            // splits the list into batches of 20 skus per call.
            Bundle result = a.f.getSkuDetails(3, a.e.getPackageName(), b, query);
            code = d.b.a.b.a_2.a(result, "BillingClient");
            if (code == 0) {
                ArrayList<String> list = result.getStringArrayList("DETAILS_LIST");
                if (list == null) {
                    code = 6;
                } else {
                    details = new ArrayList<>();
                    for (String json : list) {
                        details.add(new i(json));
                    }
                }
            }
        } catch (RemoteException | JSONException | RuntimeException ex) {
            d.b.a.b.a_2.c("BillingClient", "querySkuDetails got an exception: " + ex);
            code = -1;
            details = null;
        }
        final int responseCode = code;
        final List<i> answer = details;
        a.o.post(() -> listener.a(responseCode, answer));
    }
}
