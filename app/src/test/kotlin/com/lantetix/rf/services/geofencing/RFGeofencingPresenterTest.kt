/*
 * Checks the geofence ring around a fixed point. Starting it registers eight fences in compass
 * order on the geofencing client and shows an added toast. An exit from one fence removes all
 * eight and shows a removed toast.
 */
package com.lantetix.rf.services.geofencing

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.services.providers.RFGeofencingProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class RFGeofencingPresenterTest {

    @Test
    fun theRingOfFencesIsAddedAndRemovedWhenOneIsCrossed() {
        val app = RuntimeEnvironment.getApplication()
        AppDriver.grantPermissions()
        val client = LocationServices.getGeofencingClient(app)
        RFGeofencingProvider.startDolphinJump(app, AppDriver.LATITUDE, AppDriver.LONGITUDE)
        // Idling the main looper runs the posted registration and its toast before the checks.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("offsetN", "offsetNE", "offsetE", "offsetSE", "offsetS", "offsetSW", "offsetW", "offsetNW"),
            client.geofences.map { it.requestId })
        assertEquals("Geofence added", ShadowToast.getTextOfLatestToast())

        // Only the east fence is crossed, yet the check expects no fence left.
        client.fireTransition(Geofence.GEOFENCE_TRANSITION_EXIT, "offsetE")
        ShadowLooper.idleMainLooper()
        assertEquals(0, client.geofences.size)
        assertEquals("Geofence removed", ShadowToast.getTextOfLatestToast())
    }
}
