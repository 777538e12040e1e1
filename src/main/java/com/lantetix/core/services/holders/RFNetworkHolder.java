package com.lantetix.core.services.holders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * The state of the device's active network. Written in Java so that Kotlin callers can read
 * isConnected and isWifiConnected both as properties and as calls, as the code does.
 */
public class RFNetworkHolder {

    private final Context context;

    public RFNetworkHolder(Context context) {
        this.context = context;
    }

    @Nullable
    private NetworkCapabilities activeCapabilities() {
        ConnectivityManager manager = ContextCompat.getSystemService(context, ConnectivityManager.class);
        if (manager == null) return null;
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    /**
     * Whether the active network reaches the internet; null when the device has no connectivity
     * service to ask.
     */
    @Nullable
    public Boolean isConnected() {
        if (ContextCompat.getSystemService(context, ConnectivityManager.class) == null) return null;
        NetworkCapabilities capabilities = activeCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Whether the active network goes over Wi-Fi.
     */
    public boolean isWifiConnected() {
        NetworkCapabilities capabilities = activeCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
