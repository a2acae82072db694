package app.device.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network helpers the ringing screens call before they start streaming: the kind of the active
 * network, and whether it is connected.
 */
public class DismissReceiver {

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE", or "NONE" when there is none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both come out as
        // "NONE" below.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * True when the active network is connected; the result is logged.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        boolean connected = info != null && info.isConnected();
        Log.d("DMA-DEBUG36", "Network connected : " + connected);
        return connected;
    }
}
