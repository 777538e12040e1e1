package com.lantetix.rf.services.holders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a network connection now, and whether that connection is Wi-Fi.
 * Written in Java so that Kotlin callers may read isConnected and isWifiConnected both as calls and
 * as properties. Each answer is read afresh from the ConnectivityManager.
 */
public class RFNetworkHolder {
    private final ConnectivityManager connectivityManager;

    public RFNetworkHolder(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when the active network is connected. */
    public boolean isConnected() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the active network is connected and is Wi-Fi. */
    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
