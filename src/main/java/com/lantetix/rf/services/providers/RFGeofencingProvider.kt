/*
 * Registers eight circular geofences around a given point, one 1000 m away at each 45° bearing,
 * and sends enter and exit transitions by broadcast to RFGeofencingPresenter. startDolphinJump
 * does nothing unless every entry in permissions is granted. It then builds the fences from
 * SphericalUtil offsets and keeps the PendingIntent in pending. stopDolphinJump removes fences
 * through that stored intent, so it has no effect before a start has run.
 */
package com.lantetix.rf.services.providers

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.geofencing.RFGeofencingPresenter

object RFGeofencingProvider {
    private val TAG = "RFGeofencingProvider"

    /**
     * Below API R, fine location is checked. From R onward, only background location is checked.
     */
    val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        listOf(ACCESS_FINE_LOCATION)
    } else {
        listOf(ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * Neighbouring centres 45° apart lie 2·1000·sin(22.5°) ≈ 765 m apart, so these 400 m circles
     * overlap by about 35 m. The origin is 1000 m from every centre and lies outside all of them.
     */
    private val RADIUS = 400f
    private val OFFSET = 1000.0
    private var pending: PendingIntent? = null

    fun startDolphinJump(ctx: Context, latitude: Double, longitude: Double) {
        // If any permission is denied, the method returns without registering anything, and it
        // shows no toast and writes no log.
        if (permissions.map { permission -> ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED }.contains(false)) {
            return
        }
        val origin = LatLng(latitude, longitude)
        val locations = mapOf(
                "offsetN" to SphericalUtil.computeOffset(origin, OFFSET, 0.0),
                "offsetNE" to SphericalUtil.computeOffset(origin, OFFSET, 45.0),
                "offsetE" to SphericalUtil.computeOffset(origin, OFFSET, 90.0),
                "offsetSE" to SphericalUtil.computeOffset(origin, OFFSET, 135.0),
                "offsetS" to SphericalUtil.computeOffset(origin, OFFSET, 180.0),
                "offsetSW" to SphericalUtil.computeOffset(origin, OFFSET, 225.0),
                "offsetW" to SphericalUtil.computeOffset(origin, OFFSET, 270.0),
                "offsetNW" to SphericalUtil.computeOffset(origin, OFFSET, 315.0))
        val geofenceList = locations.entries.map {
            // Request IDs are the fixed map keys, so a repeated start re-registers the same eight
            // IDs.
            val requestId = it.key
            val latitudeLocal = it.value.latitude
            val longitudeLocal = it.value.longitude
            Geofence.Builder()
                    .setRequestId(requestId)
                    .setCircularRegion(latitudeLocal, longitudeLocal, RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build()
        }
        val request = GeofencingRequest.Builder().apply {
            // With this trigger, an enter transition fires at once if the device is already inside
            // a fence when they are added.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
        val intent = Intent(ctx, RFGeofencingPresenter::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call.
        // That lets one removal clear all fences added through it. Geofencing fills in the intent,
        // so it must be mutable (a flag that API 31 onward requires).
        pending = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        // The !! holds because pending was assigned just above.
        LocationServices.getGeofencingClient(ctx).addGeofences(request, pending!!).addOnSuccessListener {
            Toast.makeText(ctx, "Geofence added", Toast.LENGTH_SHORT).show()
        }.addOnFailureListener { e ->
            RFLog.e(TAG, e)
        }
    }

    fun stopDolphinJump(ctx: Context) {
        // `pending ?: return` leaves the method if no start has stored an intent. pending is not
        // cleared after removal, so a later stop reuses it.
        LocationServices.getGeofencingClient(ctx)
                .removeGeofences(pending ?: return)
                .addOnSuccessListener { Toast.makeText(ctx, "Geofence removed", Toast.LENGTH_SHORT).show() }
                .addOnFailureListener { e -> RFLog.e(TAG, e) }
    }
}
