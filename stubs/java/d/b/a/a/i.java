package d.b.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the billing library's product details (minified name as called), read from the store's JSON. */
public class i {
    public final String a;
    public final JSONObject b;

    public i(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    /** The price as the store formats it. */
    public String a() {
        return b.optString("price");
    }

    /** The product id (sku). */
    public String b() {
        return b.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
