/*
 * Checks that the last location survives a save and a load. A location with no coordinates set is
 * refused with false and does not replace the saved one.
 */
package com.lantetix.rf.services.providers

import android.location.Location
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class RFPreferenceProviderTest {

    @Test
    fun theLastRealLocationIsKeptAndUnsetFixesAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        val fix = RFLocation(Location("gps").apply { latitude = 33.7756; longitude = -84.3963; accuracy = 4f })
        RFPreferenceProvider.saveLastLocation(app, fix)
        assertFalse(RFPreferenceProvider.saveLastLocation(app, RFLocation(Location("gps"))))
        val kept = RFPreferenceProvider.loadLastLocation(app)!!
        assertEquals(33.7756, kept.latitude, 1e-9)
        assertEquals(-84.3963, kept.longitude, 1e-9)
        // The provider name is kept along with the coordinates.
        assertEquals("gps", kept.provider)
    }
}
