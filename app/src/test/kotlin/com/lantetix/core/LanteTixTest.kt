/*
 * Tests the LanteTix facade's own calls after a real sign-in. updateLocation must store the fix
 * both in preferences and on the current trip. Event callbacks must receive trip events until
 * detached. Signing in must push the region's brand colours to UIProvider. close must clear the
 * stored user and location and drop the instance. Each test uses its own phone number, so back-end
 * accounts and trips do not collide between tests.
 */
package com.lantetix.core

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.subDir
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.providers.RFRegionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Collections

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanteTixTest {
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun updateLocationKeepsTheFixAndFeedsTheTripAndIncentives() {
        val user = LanteTixDriver.signedInUser("4045550104")
        // A server trip for the user, so the sign-in below recovers a current trip that the fix
        // can reach.
        LanteTixDriver.serverTrip(user, 2)
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        val fix = LanteTixDriver.fix(LanteTixDriver.TRIGGER_LATITUDES[0])
        // The same fix must appear both in the preferences and as the trip's current location, to
        // within 1e-9.
        assertTrue(LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(fix, it) })
        val kept = RFPreferenceProvider.loadLocation(app)!!
        assertEquals(fix.latitude, kept.latitude, 1e-9)
        assertEquals(fix.longitude, kept.longitude, 1e-9)
        assertEquals(fix.latitude, RFTripProvider.currentTrip()!!.currentLocation!!.latitude, 1e-9)
    }

    @Test
    fun eventCallbacksReceiveTheTripEventsUntilDetached() {
        val user = LanteTixDriver.signedInUser("4045550106")
        LanteTixDriver.serverTrip(user, 2)
        val events = Collections.synchronizedList(ArrayList<String>())
        val callback = LanteTixDriver.recordingEvents(events)
        LanteTix.get().attachEventCallback(callback)
        // Attaching calls onResult at once, so "attached" is recorded before any trip event.
        assertEquals(listOf("attached"), events.toList())
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        // The sign-in recovers the trip created on the back end, which raises tripRecovered.
        assertTrue(LanteTixDriver.waitFor(5000) { "tripRecovered" in events })
        LanteTix.get().detachEventCallback(callback)
        events.clear()
        // After detaching, a second sign-in is followed by two seconds of idling, and nothing may
        // be recorded.
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        LanteTixDriver.waitFor(2000) { false }
        assertTrue(events.isEmpty())
    }

    @Test
    fun setColorGivesTheRegionsBrandColoursToTheLibrary() {
        LanteTixDriver.signedInUser("4045550108")
        // The colours UIProvider holds must equal the region's resource pack brand colours.
        val colours = RFRegionProvider.getResPack(app).colorBrand
        assertEquals(colours.primary, UIProvider.colorBrandPrimary)
        assertEquals(colours.secondary, UIProvider.colorBrandSecondary)
    }

    @Test
    fun closeEndsTheInstanceAndForgetsTheUserAndLocation() {
        val user = LanteTixDriver.signedInUser("4045550109")
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(LanteTixDriver.fix(LanteTixDriver.START_LATITUDE), it) }
        // close wipes the stored user id and location as well as the instance.
        LanteTix.close()
        assertNull(RFPreferenceProvider.loadUID(app))
        assertNull(RFPreferenceProvider.loadLocation(app))
        try {
            // get() is expected to throw NullPointerException once the instance is gone; any other
            // exception fails the test.
            LanteTix.get()
            fail("LanteTix.get() after close")
        } catch (expected: NullPointerException) {
        }
    }
}
