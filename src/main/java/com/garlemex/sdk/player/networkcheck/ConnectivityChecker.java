/*
 * Decides availability by asking ConnectivityManager about a fixed list of network types, and
 * counts the network as up when any one of them is connected.
 */
package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

public class ConnectivityChecker extends BaseNetworkStateChecker {

    /**
     * Order counts for equals and hashCode, so checkers built with the same types in a different
     * order are not equal.
     */
    public final int[] networkTypes;

    public ConnectivityChecker(final int... networkTypes) {
        this.networkTypes = networkTypes;
    }

    @Override
    public void checkNetworkState(final Context applicationContext) {
        ConnectivityManager cm = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // The loop stops at the first connected type; an empty list leaves connected false and
        // marks the network unavailable.
        for (int networkType : networkTypes) {
            final NetworkInfo networkInfo = cm.getNetworkInfo(networkType);
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
                break;
            }
        }
        // The base class notifies its listener only if this result differs from the stored one.
        setNetworkAvailable(connected);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ConnectivityChecker)) {
            return false;
        }

        ConnectivityChecker that = (ConnectivityChecker) obj;
        return Arrays.equals(this.networkTypes, that.networkTypes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(networkTypes);
    }
}
