/*
 * Turns platform and fused location updates into events for subscribers of an emitter, and keeps
 * the latest accepted fix in shared companion state. Constructing a holder registers network, GPS
 * or passive updates plus fused updates, all delivered on one background looper thread, then
 * starts GNSS status monitoring and a one-minute no-fix watchdog. Every fix, from either source,
 * goes through onLocationChanged, which filters it, updates lastLocation, persists it at most
 * every five minutes and emits LOCATION_UPDATED. Satellite status callbacks turn signal strength
 * into a 0 to 3 level sent as GPS_STRENGTH. onDestroy must be called to remove every registration
 * and stop the thread.
 */
package com.lantetix.rf.services.holders

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.HandlerThread
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lantetix.core.apis.abstracts.EmitableClass
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.isMockedLocation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each instance registers itself as a LocationListener in init; useHighAccuricy picks the fine or
 * rough rates at each (re)subscription.
 */
class RFLocationHolder constructor(context: Context, private var useHighAccuricy: Boolean): EmitableClass(BehaviorSubject.create<EmitableEvent>()), LocationListener {

    companion object {
        @JvmStatic
        var lastLocation: RFLocation? = null
        /**
         * liveHolders counts holders constructed but not yet destroyed, so that only the last
         * onDestroy clears the shared lastLocation.
         */
        private var instance: RFLocationHolder? = null
        private val liveHolders = AtomicInteger(0)

        /**
         * The last fix of any live holder, null before the first one. Same as lastLocation, for
         * callers that ask in call form.
         */
        @JvmStatic
        @JvmName("lastLocationOrNull")
        fun getLastLocation(): RFLocation? = lastLocation

        /**
         * Emits one location and completes: the last fix when there is one, else the last saved
         * one, else the first fix of a holder opened for this request and closed after it.
         * It never times out by itself; callers add their own timeout. The holder is made on the
         * main thread, whose looper its status callback needs.
         */
        @JvmStatic
        fun getLastLocationObservable(context: Context): Observable<RFLocation> {
            (lastLocation ?: RFPreferenceProvider.loadLastLocation(context))?.let { return Observable.just(it) }
            // The holder is built inside using, so onDestroy runs whether the stream completes
            // after take(1), errors or is disposed. The subject handed to EmitableClass is a
            // BehaviorSubject, which replays its latest item to a new subscriber, so an event sent
            // while init was running can still be seen.
            return Observable.using(
                { RFLocationHolder(context, true) },
                { holder ->
                    holder.toObservable()
                        .filter { it.type == EventTypes.LOCATION_UPDATED && it.value is RFLocation }
                        .map { it.value as RFLocation }
                        .take(1)
                },
                { holder -> holder.onDestroy() })
                .subscribeOn(AndroidSchedulers.mainThread())
        }
        /**
         * Fix time of the last location written to preferences; it starts at 0, so the first
         * accepted fix is always saved.
         */
        @JvmStatic
        var savedTimestamp: Long = 0

        @JvmStatic
        fun isOpened(activity: AppCompatActivity?): Boolean {
            var opened = false
            if (activity == null) {
                return false
            }
            // Both fine and coarse permissions must be granted, and at least one of the GPS or
            // network providers enabled, for this to return true.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val locationManager = ContextCompat.getSystemService(activity, LocationManager::class.java) ?: return false
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    opened = true
                }
            }
            return opened
        }

        /**
         * Opens the location settings if a location permission is granted; does not indicate GPS status
         * @param context: the context used to start the settings screen
         * @return Boolean: if there is permission granted
         */
        @JvmStatic
        fun requestLocationService(context: Context?): Boolean {
            var allRight = false
            if (context == null) {
                return false
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Starting an activity from a context that is not an AppCompatActivity, such as
                // the application context, needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is AppCompatActivity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
                allRight = true
            }
            return allRight
        }


        /**
         * Shared across holders and rebuilt on each satellite status callback: the key is the
         * satellite id as a string, the value its signal strength in dB-Hz.
         */
        @JvmStatic
        val satelliteXsnr: HashMap<String, Float> = HashMap()
    }

    /**
     * Held weakly and taken from the application context; several methods return early with `?:
     * return` when it is gone.
     */
    private val _application: WeakReference<Context> = WeakReference<Context>(context.applicationContext)
    private var isReporting: Boolean = false
    private var hasPermission: Boolean = false

    // 1 second
    private val timeIntervalFine = 1 * 1000L
    // 1 meter
    private val distIntervalFine = 1f

    // 4 seconds
    private val timeIntervalRough = 4000L
    // 4 meters
    private val distIntervalRough = 4f

    private var locationManager: LocationManager? = null //system location manager
    /**
     * Lazily started on first use, and quit in onDestroy; reading it there starts the thread first
     * if no request ever created it.
     */
    private val locationThread: HandlerThread by lazy {
        val mLocationThread = HandlerThread("Location Looper")
        mLocationThread.start()
        mLocationThread
    }
    private var locationProvider: String? = null
    private var gpsLevel = -1
    private var lowGpsReported = false

    private val fusedListener by lazy { FusedProviderListener() }
    private var gpsCallback: Any? = GNSSCallback()
    private val gcDisposable by lazy { CompositeDisposable() }
    init {
        liveHolders.incrementAndGet()
        // A null manager makes every later `?.` call on it a no-op, so the holder then emits
        // nothing from the platform provider.
        this.locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        this.resumeReporting()
        this.monitorSatellite()
        this.monitorLocationSignal()
    }

    /**
     * The order stops the watchdog first, then removes platform and fused updates and the GNSS
     * callback, and only then quits the looper those updates were delivered on.
     */
    override fun onDestroy() {
        this.gcDisposable.clear()
        this.unsubscribeLocation()
        this.deMonitorSatellite()
        this.locationThread.quitSafely()
        // lastLocation lives in the companion and is shared across instances, so it is cleared
        // when the last live holder ends.
        if (liveHolders.decrementAndGet() == 0) {
            lastLocation = null
        }
        super.onDestroy()
    }

    /**
     * Switches between the fine (1 s or 1 m) and rough (4 s or 4 m) update rates; re-registers
     * only when the rate changes.
     */
    fun setAccuracy(highAccuracy: Boolean) {
        if (this.useHighAccuricy == highAccuracy) return
        this.useHighAccuricy = highAccuracy
        // pauseReporting removes updates only while isReporting is true; resumeReporting then
        // registers again using the new rates.
        this.pauseReporting()
        this.resumeReporting()
    }

    fun pauseReporting() {
        if (!this.isReporting) {
            return
        }
        RFLog.d(this.javaClass.simpleName, "location update paused")
        this.unsubscribeLocation()
    }

    /**
     * Fine mode asks for updates every 1000 ms or 1 m, rough mode every 4000 ms or 4 m, for the
     * platform and fused requests alike.
     */
    fun resumeReporting() {
        if (this.isReporting) {
            return
        }
        RFLog.d(this.javaClass.simpleName, "location update resumed")
        this.subscribeLocation(
                if (this.useHighAccuricy) this.timeIntervalFine else this.timeIntervalRough,
                if (this.useHighAccuricy) this.distIntervalFine else this.distIntervalRough
        )
    }

    override fun onLocationChanged(location: Location) {
        // A fix at exactly 0,0 or with a NaN or infinite coordinate is dropped, as are mocked
        // fixes, so none of them reach lastLocation, preferences or subscribers.
        if ((location.latitude == 0.0 && location.longitude == 0.0)
                || location.latitude.isInfinite() || location.latitude.isNaN()
                || location.longitude.isInfinite() || location.longitude.isNaN()) {
            return
        } else if (location.isMockedLocation()) {
            return
        }
        // The new RFLocation is built from the previous shared fix together with the raw one, so
        // it chains onto whichever holder reported last.
        RFLocationHolder.lastLocation = RFLocation(RFLocationHolder.lastLocation, location)
        // only save last location every 5 minutes
        if (location.time - RFLocationHolder.savedTimestamp > 300000) {
            RFPreferenceProvider.saveLastLocation(this._application.get(), RFLocationHolder.lastLocation)
            RFLocationHolder.savedTimestamp = location.time
        }
        this.emit(EventTypes.LOCATION_UPDATED, RFLocationHolder.lastLocation)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // DO NOTHING
    }

    override fun onProviderEnabled(provider: String) {
        // Example: registered on network and GPS is turned on, so updates are re-registered, GPS
        // is chosen and LOCATION_ENABLED carries the provider in use after that step.
        if (provider == LocationManager.GPS_PROVIDER) {
            if (this.locationProvider != LocationManager.GPS_PROVIDER) {
                // > currently is Passive or Network Data Provider
                // > Reregister with GPS Provider
                this.pauseReporting()
                this.resumeReporting()
                this.emit(EventTypes.LOCATION_ENABLED, this.locationProvider)
            }
        } else if (provider == LocationManager.NETWORK_PROVIDER) {
            // Network only triggers re-registration from passive or no provider; while on GPS, a
            // newly enabled network provider is ignored.
            if (this.locationProvider != LocationManager.GPS_PROVIDER
                    && this.locationProvider != LocationManager.NETWORK_PROVIDER) {
                this.pauseReporting()
                this.resumeReporting()
                this.emit(EventTypes.LOCATION_ENABLED, this.locationProvider)
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        // Only the provider in use counts; it falls back to the passive label without
        // re-registering, so updates come only if a provider is enabled again.
        if (provider == this.locationProvider) {
            this.locationProvider = LocationManager.PASSIVE_PROVIDER
            this.emit(EventTypes.LOCATION_DISABLED, provider)
        }
    }

    private fun monitorLocationSignal() {
        // Every 60 s on the io scheduler: stale means the shared last fix is over a minute old, or
        // missing, which counts as time 0, while this holder is reporting.
        this.gcDisposable.add(Observable.interval(
                (60 * 1000).toLong(), (60 * 1000).toLong(),
                TimeUnit.MILLISECONDS, Schedulers.io()
            ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                (System.currentTimeMillis() - (lastLocation?.time ?: 0L) > 60 * 1000) && this.isReporting
            }.subscribe(
                {
                    // Sent at most once per holder, since nothing in this class clears
                    // lowGpsReported, and only in high-accuracy mode.
                    if (it && !this.lowGpsReported && this.useHighAccuricy) {
                        // no location received for over a minute while reporting
                        this.emit(EventTypes.GPS_STRENGTH, -1)
                        this.lowGpsReported = true
                    }
                }, {
                    RFLog.e(this.javaClass.simpleName, "LocationSignalDisposable", it)
                }
            )
        )
    }

    @Throws
    private fun subscribeLocation(timeInternal: Long, distanceInternal: Float) {
        // Check Both Network Data and GPS is enabled
        if (ContextCompat.checkSelfPermission(this._application.get() ?: return, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (this.locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                this.isReporting = true
                this.locationProvider = LocationManager.NETWORK_PROVIDER
                this.locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeInternal, distanceInternal, this, this.locationThread.looper)
            }
        }
        if (ContextCompat.checkSelfPermission(this._application.get() ?: return, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (this.locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                this.isReporting = true
                this.locationProvider = LocationManager.GPS_PROVIDER
                this.locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeInternal, distanceInternal, this, this.locationThread.looper)
            }
        }
        // Reached with no provider when neither permission plus enabled-provider pair matched;
        // passive updates are then tried, and subscribers are asked to request both location
        // permissions.
        if (this.locationProvider == null) {
            this.isReporting = false
            this.locationProvider = LocationManager.PASSIVE_PROVIDER
            try {
                this.locationManager?.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, timeInternal, distanceInternal, this, this.locationThread.looper)
            } catch (e: SecurityException) {
                RFLog.e(this.javaClass.simpleName, "PassiveProviderUnavailable", e)
            }
            this.emit(EventTypes.PERMISSION_REQUEST, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            this.hasPermission = false
        }

        // send the onLocationUpdated[lastKnownLocation] for initialised RFLocationHolder
        val lastKnownLocation = try {
            // The cached fix is tried from GPS, then network, then passive; it is emitted directly
            // without the coordinate or mock checks and without updating lastLocation.
            this.locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: this.locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?: this.locationManager?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        if (lastKnownLocation != null) {
            this.emit(EventTypes.LOCATION_UPDATED, RFLocation(lastKnownLocation))
        }

        // also request fused location updates
        this.subscribeFusedLocation(timeInternal, distanceInternal)
    }

    @Throws
    private fun unsubscribeLocation() {
        // removeUpdates(this) drops every platform provider registered with this listener in one
        // call.
        this.unsubscribeFusedLocation()
        this.isReporting = false
        this.locationManager?.removeUpdates(this)
    }

    private fun subscribeFusedLocation(timeInternal: Long, distanceInternal: Float) {
        RFLog.d(this.javaClass.simpleName, "Fused Provider Enabled")
        // Fused updates need only one of fine or coarse permission to be granted.
        if (ContextCompat.checkSelfPermission(this._application.get() ?: return,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this._application.get() ?: return,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Interval and fastest interval are both set to the same time, and the smallest
        // displacement to the distance, so fused updates follow the same fine or rough rates.
        val fusedLocationRequest =  LocationRequest.create()
            .setInterval(timeInternal)
            .setFastestInterval(timeInternal)
            .setSmallestDisplacement(distanceInternal)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Delivered on the same background looper as the platform updates, so both sources reach
        // onLocationChanged on one thread.
        LocationServices.getFusedLocationProviderClient(this._application.get() ?: return).requestLocationUpdates(
            fusedLocationRequest,
            this.fusedListener,
            this.locationThread.looper)
    }

    private fun unsubscribeFusedLocation() {
        RFLog.d(this.javaClass.simpleName, "Fused Provider Disabled")
        // The same fusedListener instance that was registered has to be passed here for removal to
        // match.
        LocationServices.getFusedLocationProviderClient(this._application.get() ?: return
        ).removeLocationUpdates(this.fusedListener)
    }

    private fun monitorSatellite() {
        if (ContextCompat.checkSelfPermission(
                this._application.get() ?: return,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The single-argument registration delivers callbacks on the looper of the calling thread.
        this.locationManager?.registerGnssStatusCallback(this.gpsCallback as GnssStatus.Callback)
    }

    private fun deMonitorSatellite() {
        this.locationManager?.unregisterGnssStatusCallback(this.gpsCallback as GnssStatus.Callback)
    }

    private inner class FusedProviderListener: LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            // Only the newest location of the batch is considered.
            val lastLocation = result.lastLocation ?: return
            // Fixes with an accuracy radius of 68 m or more are dropped before reaching the shared
            // filter path.
            if (lastLocation.accuracy < 68f && !lastLocation.isMockedLocation()) {
                // 68m max accuracy
                this@RFLocationHolder.onLocationChanged(lastLocation.apply {
                    // mark the fix as coming from the GPS provider
                    this.provider = LocationManager.GPS_PROVIDER
                })
            }
        }
        override fun onLocationAvailability(availability: LocationAvailability) {
            super.onLocationAvailability(availability)
        }
    }

    private inner class GNSSCallback: GnssStatus.Callback() {
        /**
         * The map is cleared first, so satellites no longer in view or in the fix disappear from
         * it.
         */
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            super.onSatelliteStatusChanged(status)
            RFLocationHolder.satelliteXsnr.clear()
            var sumOfXSNR = 0f
            (0 until status.satelliteCount).forEach {
                // Every satellite used in the fix is recorded, but only those above 10 dB-Hz add
                // to the sum.
                if (status.usedInFix(it)) {
                    // In case of the satellite is used in the GPS
                    RFLocationHolder.satelliteXsnr[status.getSvid(it).toString()] = status.getCn0DbHz(it)
                    if (status.getCn0DbHz(it) > 10f) {
                        sumOfXSNR += status.getCn0DbHz(it)
                    }
                }
            }
            // Example: used satellites at 30, 25 and 8 dB-Hz sum to 55, since 8 is left out, which
            // gives level 1; a sum of 150 gives level 3.
            var gpsLevel = when {
                sumOfXSNR < 40 -> 0
                sumOfXSNR < 80 -> 1
                sumOfXSNR < 140 -> 2
                else -> 3
            }
            // gpsLevel starts at -1, so the first callback always emits; after that, only changes
            // are emitted.
            if (this@RFLocationHolder.gpsLevel != gpsLevel) {
                this@RFLocationHolder.gpsLevel = gpsLevel
                this@RFLocationHolder.emit(EventTypes.GPS_STRENGTH, gpsLevel)
            }
        }
    }

    /**
     * Uses the legacy GpsStatus listener, reading satellites through getGpsStatus on each
     * satellite status event.
     */
    private inner class GPSCallback: GpsStatus.Listener {
        @Deprecated("Deprecated in Java")
        override fun onGpsStatusChanged(event: Int) {
            if (ContextCompat.checkSelfPermission(this@RFLocationHolder._application.get() ?: return, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                val mStatus = this@RFLocationHolder.locationManager?.getGpsStatus(null)
                RFLocationHolder.satelliteXsnr.clear()
                // Every satellite goes into the shared map keyed by its prn, while only signals
                // above 20 feed the sum.
                ArrayList(mStatus?.satellites?.map { sat ->
                    RFLocationHolder.satelliteXsnr[sat.prn.toString()] = sat.snr
                    sat.snr }.orEmpty()
                ).filter { it > 20f }
                    // only sum when at least 3 strong satellites are seen
                    .let { if (it.size >= 3) it.sum() else 0f }
                    .apply {
                        var geGpsLevel = 0
                        geGpsLevel = if (this < 80) {
                            0
                        } else if (this < 120) {
                            1
                        } else if (this < 160) {
                            2
                        } else {
                            3
                        }
                        // As in the GNSS callback, GPS_STRENGTH is emitted only when the level
                        // changes.
                        if (this@RFLocationHolder.gpsLevel != geGpsLevel) {
                            this@RFLocationHolder.gpsLevel = geGpsLevel
                            this@RFLocationHolder.emit(EventTypes.GPS_STRENGTH, geGpsLevel)
                        }
                    }
            }
        }
    }
}
