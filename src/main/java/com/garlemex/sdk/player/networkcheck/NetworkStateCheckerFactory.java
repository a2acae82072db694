/*
 * Creates connectivity checkers for three fixed sets of network types. Each call returns a new
 * instance, and instances built with the same types compare equal.
 */
package com.garlemex.sdk.player.networkcheck;

import android.net.ConnectivityManager;

public class NetworkStateCheckerFactory {

    public static NetworkStateChecker wifiOnly() {
        // WiMAX is counted alongside Wi-Fi here.
        return new ConnectivityChecker(ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX);
    }

    public static NetworkStateChecker wifiAndMobile() {
        return new ConnectivityChecker(ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE);
    }

    public static NetworkStateChecker ethernetOnly() {
        return new ConnectivityChecker(ConnectivityManager.TYPE_ETHERNET);
    }
}
