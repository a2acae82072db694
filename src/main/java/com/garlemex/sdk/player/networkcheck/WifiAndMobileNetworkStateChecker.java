package com.garlemex.sdk.player.networkcheck;

import android.net.ConnectivityManager;

/** Streams over Wi-Fi or mobile data, as {@link NetworkStateCheckerFactory#wifiAndMobile()} builds it. */
public class WifiAndMobileNetworkStateChecker extends ConnectivityChecker {

    public WifiAndMobileNetworkStateChecker() {
        // Both Wi-Fi and mobile connections count as a network to stream over.
        super(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
    }
}
