/*
 * Finds the Google map nested in the main page's map fragment and moves the device to a point. It
 * checks that only the reward whose start area holds that point gets a marker, that the camera
 * centres on the device, and that every marker is visible.
 */
package com.lantetix.rf.pages.main.map

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardZoneMapTest {

    @Test
    fun theMapPlacesTheRewardZonesTheDevicesPlaceQualifiesForAndFollowsTheDevice() {
        val screen = MainDriver.launchSignedIn() as FragmentActivity
        // single() expects the main page to be the only fragment; the map page is its child, and
        // the map fragment is the child of that.
        val mapFragment = screen.supportFragmentManager.fragments.single().childFragmentManager.findFragmentById(R.id.frag_main_map)!!
        var map: GoogleMap? = null
        (mapFragment.childFragmentManager.findFragmentById(R.id.frag_main_map_gmap) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync delivers the map on the main looper, so idling it fills map before use.
        ShadowLooper.idleMainLooper()

        MainDriver.moveTo(33.776, -84.384)
        // Five seconds of idling lets the location update reach the markers and the camera.
        MainDriver.idle(5000)

        // Only the reward whose start area holds the device is placed, at its display point.
        assertEquals(listOf(LatLng(33.79, -84.384)), map!!.markers.map { it.position })
        // The camera follows the device to 33.776, -84.384, while the marker above sits north of
        // it at 33.79.
        assertEquals(LatLng(33.776, -84.384), map!!.cameraPosition.target)
        assertTrue(map!!.markers.all { it.isVisible })
    }
}
