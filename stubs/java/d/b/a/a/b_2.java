package d.b.a.a;

/** Stand-in for the billing library's client type (minified name as called); c_2 implements it. */
public abstract class b_2 {
    /** queryPurchases for an item type ("inapp" or "subs"). */
    public abstract g_2.a_2 a(String skuType);
}
