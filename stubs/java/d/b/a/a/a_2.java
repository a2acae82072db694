package d.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the billing library's broadcast manager (minified name and fields as called): its
 * receiver hands the store's PURCHASES_UPDATED broadcast to the purchases listener.
 */
public class a_2 {
    public final Context a;
    public final b_2 b;

    public a_2(Context context, h_2 listener) {
        a = context;
        b = new b_2(listener);
    }

    public static class b_2 extends BroadcastReceiver {
        /** Whether the receiver is registered. */
        public boolean b;
        public final h_2 a;

        public b_2(h_2 listener) {
            a = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            a.a(d.b.a.b.a_2.a(intent.getExtras(), "BillingBroadcastManager"), g_2.from(intent.getExtras()));
        }
    }
}
