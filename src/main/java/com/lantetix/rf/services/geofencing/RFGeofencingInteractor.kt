/*
 * Records the device's last real location from passive updates. attachLocationListener registers a
 * listener once, provided fine or coarse location permission is held. Each non-mocked fix is then
 * saved through RFPreferenceProvider.saveLastLocation. detachLocationListener and onDestroy
 * unregister it and clear `locationManager`, so a later attach can register again.
 */
package com.lantetix.rf.services.geofencing

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.isMockedLocation
import java.lang.ref.WeakReference

class RFGeofencingInteractor(serverContext: Context): RFGeofencingContract.Interactor {

    /**
     * Held weakly so this object does not keep the context alive; `context` may therefore be null
     * when a fix arrives.
     */
    private val _context = WeakReference(serverContext)
    private val context: Context?
        get() = _context.get()

    private var locationManager: LocationManager? = null
    private val locationListener by lazy { initLocationListener() }

    override fun onDestroy() {
        Log.d(this::class.java.simpleName, "onDestroy()")
        detachLocationListener()
    }

    @SuppressLint("MissingPermission")
    override fun attachLocationListener(serverContext: Context) {
        Log.d(this::class.java.simpleName, "attachLocationListener()")
        // A non-null manager means the listener is already registered, so repeated calls do
        // nothing.
        if (locationManager != null) {
            return
        }
        // Either permission is enough; the call below relies on this check.
        if (ContextCompat.checkSelfPermission(serverContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(serverContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // If the service is unavailable, `locationManager` stays null, so a later call can retry.
        locationManager = ContextCompat.getSystemService(serverContext, LocationManager::class.java) ?: return
        // The passive provider only delivers fixes that other requests produce, at most once per
        // 60 s and after 10 m of movement.
        locationManager?.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60_000L, 10f, locationListener)
    }

    override fun detachLocationListener() {
        Log.d(this::class.java.simpleName, "detachLocationListener()")
        locationManager?.removeUpdates(locationListener)
        locationManager = null
    }

    private fun initLocationListener(): LocationListener {
        return LocationListener { location ->
            Log.d(this::class.java.simpleName, "location updated: ${location.latitude}, ${location.longitude}")
            // Mocked fixes are dropped so they never become the saved last location.
            if (!location.isMockedLocation()) {
                RFPreferenceProvider.saveLastLocation(this.context, RFLocation(location))
            }
        }
    }

}
