/*
 * Receives geofence broadcasts and decodes each intent into a GeofencingEvent. A missing or failed
 * event is logged as an error. An enter or exit transition calls
 * RFGeofencingProvider.stopDolphinJump; any other transition is only logged.
 */
package com.lantetix.rf.services.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFGeofencingProvider

class RFGeofencingPresenter: BroadcastReceiver() {

    companion object {
        private const val TAG = "RFGeofencingPresenter"
    }

    private var interactor: RFGeofencingContract.Interactor? = null

    override fun peekService(myContext: Context?, service: Intent?): IBinder {
        return super.peekService(myContext, service)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) { return }

        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // fromIntent yields null when the intent carries no geofencing data.
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            val sError = if (geofencingEvent == null) {
                "geofencingEvent is null"
            } else {
                // Maps the error code to its readable name, falling back to the null message if
                // none is found.
                GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode) ?: "geofencingEvent is null"
            }
            RFLog.e(TAG, sError)
        } else {
            when (geofencingEvent.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT-> {
                    val triggeringGeofences: List<Geofence> = geofencingEvent.triggeringGeofences ?: emptyList()
                    RFLog.d(TAG, "geofence triggered")
                    // With a null context, onReceive returns without calling the provider.
                    RFGeofencingProvider.stopDolphinJump(context ?: return)
                }
                else -> RFLog.e(TAG, "error")
            }
        }
    }

}
