package d.b.a.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the billing library's purchase (minified name as called): the store's JSON and its signature. */
public class g_2 {
    public final String c;
    public final String d;

    /**
     * Keeps the JSON unparsed, so malformed JSON does not throw JSONException as in the billing
     * library.
     */
    public g_2(String originalJson, String signature) {
        c = originalJson;
        d = signature;
    }

    public String a() {
        return c;
    }

    public String b() {
        return d;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + c;
    }

    /** The purchases a store bundle carries (lists, or one purchase as a buy result gives it). */
    public static List<g_2> from(Bundle bundle) {
        List<g_2> list = new ArrayList<>();
        if (bundle == null) {
            return list;
        }
        ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data != null && signatures != null) {
            for (int k = 0; k < data.size() && k < signatures.size(); k++) {
                list.add(new g_2(data.get(k), signatures.get(k)));
            }
        } else if (bundle.getString("INAPP_PURCHASE_DATA") != null) {
            list.add(new g_2(bundle.getString("INAPP_PURCHASE_DATA"), bundle.getString("INAPP_DATA_SIGNATURE")));
        }
        return list;
    }

    /** A purchases query result: a the purchases, b the response code. */
    public static class a_2 {
        public final List<g_2> a;
        public final int b;

        public a_2(int responseCode, List<g_2> purchases) {
            a = purchases;
            b = responseCode;
        }
    }
}
