package d.b.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the billing library's client (minified name and fields as called). It talks to the
 * store's billing service (the interface d.b.c.a.a_2) that it binds to:
 * a state (0 disconnected, 1 connecting, 2 connected, 3 closed), b child-directed flag,
 * d_5 broadcast manager, e context, f the service, g the connection, h subscriptions,
 * i subscription updates, j extra buy-intent params, k version 7 supported, l query pool,
 * m receiver of purchase-flow results.
 */
public class c_2 extends d.b.a.a.b_2 {
    public int a;
    public int b;
    public final a_2 d_5;
    public final Context e;
    public d.b.c.a.a_2 f;
    public b_2 g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public ExecutorService l;
    public final ResultReceiver m;
    public final h_2 n;
    public final Handler o = new Handler(Looper.getMainLooper());

    public c_2(Context context, h_2 listener) {
        e = context.getApplicationContext();
        n = listener;
        d_5 = new a_2(e, listener);
        m = new ResultReceiver(o) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                n.a(resultCode, g_2.from(resultData));
            }
        };
    }

    /** isReady */
    public boolean a() {
        return a == 2 && f != null && g != null;
    }

    /** Reports a failed purchase flow to the purchases listener. */
    public void a(int responseCode) {
        n.a(responseCode, null);
    }

    @Override
    public g_2.a_2 a(String skuType) {
        if (!a()) {
            return new g_2.a_2(-1, null);
        }
        if (TextUtils.isEmpty(skuType)) {
            d.b.a.b.a_2.c("BillingClient", "Please provide a valid SKU type.");
            return new g_2.a_2(5, null);
        }
        List<g_2> purchases = new ArrayList<>();
        String token = null;
        try {
            do {
                Bundle bundle = f.getPurchases(3, e.getPackageName(), skuType, token);
                int code = d.b.a.b.a_2.a(bundle, "BillingClient");
                if (code != 0) {
                    return new g_2.a_2(code, null);
                }
                purchases.addAll(g_2.from(bundle));
                token = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException ex) {
            return new g_2.a_2(-1, null);
        }
        return new g_2.a_2(0, purchases);
    }

    /** Whether the service supports an item type at the subscription-update version (0 if so). */
    public int b(String skuType) {
        try {
            return f.isBillingSupported(7, e.getPackageName(), skuType) == 0 ? 0 : -2;
        } catch (RemoteException ex) {
            return -1;
        }
    }

    /** The extra buy-intent parameters of a flow. */
    public Bundle a(f_2 params) {
        Bundle extras = new Bundle();
        if (params.g != 0) {
            extras.putInt("prorationMode", params.g);
        }
        if (params.e != null) {
            extras.putString("accountId", params.e);
        }
        if (params.f) {
            extras.putBoolean("vr", true);
        }
        if (params.d != null) {
            ArrayList<String> skus = new ArrayList<>();
            skus.add(params.d);
            extras.putStringArrayList("skusToReplace", skus);
        }
        return extras;
    }

    /** The connection to the store's billing service; reports the setup result to its listener. */
    public class b_2 implements ServiceConnection {
        public final e_2 a;

        public b_2(e_2 listener, Object unused) {
            a = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            f = d.b.c.a.a_2.a_3.a(service);
            String pkg = e.getPackageName();
            int code;
            try {
                h = f.isBillingSupported(3, pkg, "subs") == 0;
                i = f.isBillingSupported(5, pkg, "subs") == 0;
                j = f.isBillingSupported(6, pkg, "inapp") == 0;
                k = f.isBillingSupported(7, pkg, "inapp") == 0;
                code = f.isBillingSupported(3, pkg, "inapp");
            } catch (RemoteException ex) {
                code = -1;
            }
            if (code == 0) {
                c_2.this.a = 2;
            } else {
                c_2.this.a = 0;
                f = null;
            }
            a.a(code);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unlike the billing library, the setup listener is never told of the disconnection.
            f = null;
            c_2.this.a = 0;
        }
    }
}
