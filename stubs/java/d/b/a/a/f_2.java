package d.b.a.a;

/**
 * Stand-in for the billing library's purchase-flow parameters (minified name and fields as called):
 * a sku, b sku type, c product details, d sku to replace, e account id, f vr purchase flow,
 * g proration mode.
 */
public class f_2 {
    public String a;
    public String b;
    public i c;
    public String d;
    public String e;
    public boolean f;
    public int g;

    /** Whether the flow is a vr purchase flow (asks for the newest buy-intent version). */
    public boolean a() {
        return f;
    }
}
