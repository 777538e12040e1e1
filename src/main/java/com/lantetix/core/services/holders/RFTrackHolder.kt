/*
 * Accumulates a trip's track in two collections: every accepted raw location in arrival order, and
 * a time-keyed log of route points. The log holds points that carry events, plus qualified fixes
 * spaced more than five seconds apart. onLocation feeds both collections, onRecovery seeds them
 * from earlier route points, and saveToCache and loadFromCache round-trip them through Gson.
 * Read-only views filter the log by numeric validity or by the presence of events. Only onLocation
 * is synchronized.
 */
package com.lantetix.core.services.holders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.asset.RFTrackConfig
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFLog
import java.io.File
import java.util.TreeMap
import java.util.Vector

class RFTrackHolder(private val tripId: String, var config: RFTrackConfig) {

    @Expose
    @SerializedName("track_raw")
    private val trackRaw: Vector<RFLocation> = Vector<RFLocation>()

    /**
     * Keys are times in milliseconds (timeInSec times 1000 on recovery), so values iterate in time
     * order.
     */
    @Expose
    @SerializedName("track_log")
    private val trackLog: TreeMap<Long, RoutePoint> = TreeMap()

    private var lastLogTime = System.currentTimeMillis()
    /**
     * Prefers the newest raw point and falls back to the latest-keyed log entry when no raw points
     * exist.
     */
    val lastLocation: RFLocation? get() = trackRaw.lastOrNull() ?: trackLog.values.lastOrNull()?.let { RFLocation(it) }

    val trackRecord: List<RoutePoint> get() = trackLog.values.filter { numberFilter(it) }
    val trackPoints: List<RFLocation> get() = trackRaw.toList()
    val eventPoints: List<RoutePoint> get() = trackLog.values.filter { !it.events.isNullOrEmpty() }

    fun saveToCache(file: File) {
        try {
            val gson = GsonProvider.create()
            file.bufferedWriter().use { writer ->
                gson.toJson(this, writer)
                writer.flush()
            }
        } catch (tr: Throwable){
            RFLog.d(TAG, "saveToCache tr: ${tr.message}")
        }
    }

    /**
     * Replaces both collections with those of a freshly parsed holder; any exception yields false.
     */
    fun loadFromCache(file: File) = try {
        val gson = GsonProvider.create()
        val mem = file.bufferedReader().use { reader ->
            gson.fromJson(
                reader,
                RFTrackHolder::class.java
            )
        }
        trackRaw.clear()
        trackRaw.addAll(mem.trackRaw)
        trackLog.clear()
        trackLog.putAll(mem.trackLog)
        true
    } catch (tr: Throwable){
        false
    }

    fun onRecovery(routePoints: List<RoutePoint>?) {
        val inTrack = (routePoints ?: emptyList()).filter { numberFilter(it) }
        // Resumes the five-second spacing from the last recovered point (timeInSec 1700 gives
        // 1,700,000 ms); with nothing recovered it restarts from now.
        lastLogTime = inTrack.lastOrNull()?.timeInSec?.times(1000L) ?: System.currentTimeMillis()
        inTrack.forEach {
            trackLog[it.timeInSec * 1000L] = it
        }
        inTrack.forEach {
            trackRaw.add(RFLocation(it))
        }
    }

    @Synchronized
    fun onLocation(location: RFLocation?, type: String? = null, content: String? = null) {
        // Without an event type, only fixes from the gps provider are accepted; a null location
        // passes so an event can attach to the last known location.
        if (location != null && location.provider != "gps" && type == null) {
            return
        }// Pre filter providers.
        if (location?.latitude == 0.0 || location?.longitude == 0.0) {
            return
        }
        if ((location?.latitude?.isInfinite() == true) || (location?.longitude?.isInfinite() == true)) {
            return
        }
        if ((location?.latitude?.isNaN() == true) || (location?.longitude?.isNaN() == true)) {
            return
        }// Pre filter numbers.
        location?.let { trackRaw.add(it) }// Collect track points.
        if (!type.isNullOrEmpty() && !content.isNullOrEmpty()) {
            // An event with no location falls back to lastLocation, and with neither available the
            // event is dropped.
            var safeLocation = location ?: lastLocation ?: return
            val logTime = safeLocation.time
            // Events sharing a timestamp are appended to the same RoutePoint.
            var lastPoint = trackLog[logTime] ?: RoutePoint(safeLocation).also { trackLog[logTime] = it }
            if (lastPoint.events.isNullOrEmpty()) lastPoint.events = Vector()

            lastPoint.events?.add(RoutePoint.Event(type, content))
            lastLogTime = safeLocation.time
        } else {
            // A plain fix is logged only if it comes more than 5000 ms after the last logged time
            // and config.pointQualified accepts it: with a last time of 10,000, a fix at 15,000 is
            // skipped but one at 15,001 is kept.
            if (location != null && location.time - lastLogTime > 5000L && config.pointQualified(location)) {
                trackLog[location.time] ?: RoutePoint(location).also { trackLog[location.time] = it }
                lastLogTime = location.time
            }
        }
    }

    // Rejects points with zero, infinite or NaN coordinates, speed or bearing.
    private fun numberFilter(point: RoutePoint): Boolean {
        if (point.latitude == 0.0 && point.longitude == 0.0) return false
        if (point.latitude == 0.0 || point.longitude == 0.0) return false
        return !point.latitude.isInfinite() && !point.longitude.isInfinite() &&
            !point.latitude.isNaN() && !point.longitude.isNaN() &&
            !point.speed.isNaN() && !point.speed.isInfinite() &&
            point.bearing?.isNaN() != true &&
            point.bearing?.isInfinite() != true
    }

    fun onDestroy() {}

    companion object{
        private const val TAG = "RFTrackHolder"
    }
}
