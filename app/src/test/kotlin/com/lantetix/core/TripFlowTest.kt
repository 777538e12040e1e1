/*
 * Exercises the trip life cycle end to end against the test backend: start (online, and offline
 * through a temporary trip), timed self-updates, adding and dropping riders, ending with and
 * without an exit audit, terminating, recovering after a restart, and writing track and GPX files.
 * Each test signs in a fresh user through `TripDriver`, drives `LanteTix` calls, and answers any
 * camera screens, dialogs and tip sheets the flow opens. The assertions then read what the backend
 * stored or received. Shared process state, the io scheduler hook and failing routes are reset
 * after every test.
 */
package com.lantetix.core

import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.holders.RFFileHolder
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The trip flow of RFTripProvider and TripCtrl, through LanteTix as the app calls it. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripFlowTest {
    /**
     * The backend state is read fresh on each access, so it always reflects the server used by the
     * current test.
     */
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearTrip() {
        // `fastIoTimers` installs a global RxJava hook, and without this reset every later test
        // would run with shortened timers.
        RxJavaPlugins.setIoSchedulerHandler(null)
        TripDriver.forgetTrip()
    }

    /**
     * Wraps `LanteTix.endTrip` for the tests. `camera` runs right after the call is made, so it
     * can answer the camera screens and dialogs the end flow opens. `result` is then given the
     * final pair once the call reports back.
     */
    private fun endTrip(screen: androidx.appcompat.app.AppCompatActivity, result: (Pair<Boolean, String>) -> Unit = {}, camera: () -> Unit = {}) {
        var answer: Pair<Boolean, String>? = null
        var failure: Throwable? = null
        LanteTix.get().endTrip(screen, AppDriver.location(), object : LanteTixCallback.Result<Pair<Boolean, String>> {
            override fun onResult(result: Pair<Boolean, String>) { answer = result }
            override fun onFailure(error: Throwable) { failure = error }
        })
        camera()
        // Waits for either outcome, and a failure is rethrown so the test fails with its cause.
        TripDriver.waitUntil { answer != null || failure != null }
        failure?.let { throw AssertionError("endTrip failed", it) }
        result(answer!!)
    }

    /**
     * A trip counts as closed only when the server copy's `eventstatus` is `"closed"`.
     */
    private fun closed(tripId: String) = state.trips[tripId]!!["eventstatus"].asString == "closed"

    @Test
    fun startTripWithTheCameraCheckCreatesTheTripOnTheServer() {
        val screen = TripDriver.signedIn()
        var answer: String? = null
        // `startTrip`, unlike `startTripNow`, opens the camera itself, so the capture is supplied
        // by answering that screen.
        LanteTix.get().startTrip(screen, TripDriver.vehicle(), AppDriver.location(), object : LanteTixCallback.Result<String> {
            override fun onResult(result: String) { answer = result }
            override fun onFailure(error: Throwable) { throw AssertionError(error) }
        })
        TripDriver.answerCamera { TripDriver.capture(2) }
        assertTrue(TripDriver.waitUntil { answer != null })
        val trip = RFTripProvider.currentTrip()!!
        val stored = state.trips[trip.tripId]!!
        assertEquals(TripDriver.userId, stored["owner_id"].asString)
        assertEquals("GA-TRIP8", stored["vehicle_plate"].asString)
        // The two riders stored on the server match the two faces in the capture.
        assertEquals(2, stored.getAsJsonObject("rider_list").size())
        assertEquals(2, LanteTix.get().currentOccupancy())
        // A successful start leaves a `.created` marker for the trip in the offline folder.
        assertTrue(File(app.filesDir, "rf_offline/${trip.tripId}.created").exists())
    }

    @Test
    fun startTripOfflineFallsBackToATemporaryTrip() {
        val screen = TripDriver.signedIn()
        // Making the create route fail forces the offline path. The trip then gets a local id
        // beginning with `temp`, and no server trip is made for this user.
        state.failing += "createtrip"
        val trip = TripDriver.startTrip(screen)
        assertTrue(trip.tripId, trip.tripId.startsWith("temp"))
        assertTrue(state.trips.values.none { it["owner_id"].asString == TripDriver.userId })
        assertTrue(LanteTix.get().isTripExist())
        assertEquals(2, LanteTix.get().currentOccupancy())
        assertTrue(File(app.filesDir, "rf_offline/${trip.tripId}.created").exists())
    }

    @Test
    fun selfUpdateSendsTheTripEveryFiveMinutes() {
        val screen = TripDriver.signedIn()
        TripDriver.fastIoTimers(3000) // five minutes in 0.1 s
        val trip = TripDriver.startTrip(screen)
        TripDriver.await<Boolean> { LanteTix.get().updateLocation(AppDriver.location().apply { latitude += 0.001 }, it) }
        // Only this trip's `updatetrip` requests are counted, and two or more show that the
        // shortened timer keeps firing rather than sending once.
        assertTrue(TripDriver.waitUntil { state.received("updatetrip").count { it.body.asJsonObject["trip_id"].asString == trip.tripId } >= 2 })
        assertTrue(state.received("update_location").any { it.body.asJsonObject["trip_id"].asString == trip.tripId })
    }

    @Test
    fun addPassengerFromTheCameraAddsTheRiderToTheTripOnTheServer() {
        val screen = TripDriver.signedIn()
        // The signature model is downloaded before the add-passenger check, and its progress
        // reports are discarded.
        TripDriver.await<String> { LanteTix.get().downloadSignatureModel(TripDriver.withProgress(it, ArrayList())) }
        // The trip starts with one face, so the added rider makes an occupancy of 2.
        val trip = TripDriver.startTrip(screen, faces = 1)
        var added: Boolean? = null
        LanteTix.get().addPassenger(screen, object : LanteTixCallback.Result<Boolean> {
            override fun onResult(result: Boolean) { added = result }
            override fun onFailure(error: Throwable) { throw AssertionError(error) }
        })
        TripDriver.answerCamera { TripDriver.capture(1) }
        assertTrue(TripDriver.waitUntil { added != null })
        assertEquals(true, added)
        assertEquals(2, LanteTix.get().currentOccupancy())
        assertEquals(2, state.trips[trip.tripId]!!.getAsJsonObject("rider_list").size())
    }

    @Test
    fun removePartnerDropsTheRiderAndTellsTheServer() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen)
        TripDriver.await<Boolean> { LanteTix.get().updateLocation(AppDriver.location(), it) }
        val rider = trip.activePassengers.last()
        assertTrue(trip.removePartner(app, rider))
        assertEquals(1, LanteTix.get().currentOccupancy())
        assertTrue(TripDriver.waitUntil {
            // The drop is reported inside an `update_location` body, matched by text on
            // `drop_rider` and the rider's id.
            state.received("update_location").any { r -> r.body.toString().contains("drop_rider") && r.body.toString().contains(rider) }
        })
        // Removing a rider who is already gone returns false.
        assertFalse(trip.removePartner(app, rider))
    }

    @Test
    fun endTripClosesTheTripOnTheServer() {
        val screen = TripDriver.signedIn()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
        val trip = TripDriver.startTrip(screen)
        // The trip-ended message must equal the language table's text for that key.
        endTrip(screen, { assertEquals(RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_ended"), it.second) })
        assertTrue(closed(trip.tripId))
        // The occupancy stored at close is the 2 faces captured at start.
        assertEquals(2, state.trips[trip.tripId]!!["occupancy"].asInt)
        assertFalse(LanteTix.get().isTripExist())
    }

    @Test
    fun endTripWithExitAuditSendsTheRidersSeenAtTheEnd() {
        val screen = TripDriver.signedIn()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
        val trip = TripDriver.startTrip(screen)
        // Every rider is marked for an exit audit and a granted reward is added, so ending the
        // trip opens the camera for the audit.
        TripDriver.grantRewardAndRestart()
        endTrip(screen, { assertTrue(it.first) }) { TripDriver.answerCamera { TripDriver.verify(it) } }
        assertTrue(closed(trip.tripId))
        val riders = state.received("closetrip").last().body.asJsonObject.getAsJsonObject("riders")
        assertEquals(2, riders.size())
        // `verify` builds each recognised rider from `face`, which gives 5 samples by default, so
        // each rider carries 5 exit scores.
        riders.entrySet().forEach { assertEquals(5, it.value.asJsonObject.getAsJsonArray("exit_real_scores").size()) }
    }

    @Test
    fun exitAuditOffersARetryWhenTooFewRidersAreSeen() {
        val screen = TripDriver.signedIn()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
        // The first camera answer recognises only one of the two riders, which brings up the retry
        // dialog. After the tip sheet, the second answer recognises both.
        RFConstant.APP_CONFIG.reverifyRetryCount = 1
        val trip = TripDriver.startTrip(screen)
        TripDriver.grantRewardAndRestart()
        endTrip(screen) {
            TripDriver.answerCamera { TripDriver.verify(it.take(1)) }
            assertTrue(RFConstant.LANG.getText("retry_exit_audit_title") in TripDriver.dialogTexts())
            TripDriver.tapDialog("sdk_trip_ctrl_verify_hov_retry_retry")
            TripDriver.closeTipSheet()
            TripDriver.answerCamera { TripDriver.verify(it) }
        }
        assertTrue(closed(trip.tripId))
        // Two attempts are counted: the first check and one retry.
        assertEquals(2, state.received("closetrip").last().body.asJsonObject["attempts_reverify"].asInt)
    }

    @Test
    fun exitAuditAsksToCloseTheLeftEyeWhenTheCameraSeesAMirror() {
        val screen = TripDriver.signedIn()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
        RFConstant.APP_CONFIG.mirrorCheckEnabled = true
        // With the eye test not yet passed and mirror checking on, a mirrored result asks the
        // rider to close the left eye. Tapping OK turns `enableEyeTest` on before the camera is
        // shown again.
        RFConstant.eyeTestPassed = false
        val trip = TripDriver.startTrip(screen)
        TripDriver.grantRewardAndRestart()
        endTrip(screen) {
            TripDriver.answerCamera { TripDriver.verify(it, mirrored = true) }
            assertTrue(TripDriver.waitUntil { "Please close your left eye." in TripDriver.dialogTexts() })
            TripDriver.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView) { it.id == R.id.button_ok }!!.performClick()
            assertTrue(RFConstant.enableEyeTest)
            TripDriver.closeTipSheet()
            TripDriver.answerCamera { TripDriver.verify(it) }
        }
        assertTrue(closed(trip.tripId))
    }

    @Test
    fun groupShotDialogSendsThePhotosOfTheExitAudit() {
        val screen = TripDriver.signedIn()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
        RFConstant.APP_CONFIG.sendGroupshotCtrl = 1
        val trip = TripDriver.startTrip(screen)
        TripDriver.grantRewardAndRestart()
        endTrip(screen) {
            TripDriver.answerCamera { TripDriver.verify(it) }
            TripDriver.tapDialog("sdk_trip_ctrl_submit_group_shot_confirm")
        }
        // The group shot upload finishes away from the test thread, so the test waits for the
        // backend to hold it.
        assertTrue(TripDriver.waitUntil { state.groupShots.containsKey(trip.tripId) })
        assertEquals(1, state.groupShots[trip.tripId]!!.size())
    }

    @Test
    fun terminateTripClosesTheTripAtTheLastLocation() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen)
        TripDriver.await<Boolean> { LanteTix.get().updateLocation(AppDriver.location(), it) }
        assertTrue(TripDriver.await<Boolean> { LanteTix.get().terminateTrip(AppDriver.location(), it) })
        assertTrue(closed(trip.tripId))
        assertFalse(LanteTix.get().isTripExist())
    }

    @Test
    fun terminateTripBeforeAnyFixClosesTheTripWhereItIsGiven() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen)
        // The end point is 0.01 degrees north of the start, and no fix has been sent, so the close
        // request must carry this latitude.
        val end = AppDriver.location().apply { latitude += 0.01 }
        assertTrue(TripDriver.await<Boolean> { LanteTix.get().terminateTrip(end, it) })
        assertTrue(closed(trip.tripId))
        val close = state.received("closetrip").last().body.asJsonObject
        assertEquals(end.latitude, close.getAsJsonArray("current_location")[0].asDouble, 1e-9)
    }

    @Test
    fun signInRecoversTheTripTheServerHolds() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen)
        // Clearing the provider and marking it terminated leaves only the server's copy, and
        // signing in again must rebuild the trip from it as ongoing.
        RFTripProvider.clear() // the app restarted
        RFTripProvider.STATUS = com.lantetix.core.utils.EventTypes.TRIP_TERMINATED
        TripDriver.await<Boolean> { LanteTix.get().signInAccount(TripDriver.userId, it) }
        assertTrue(TripDriver.waitUntil { RFTripProvider.currentTrip() != null })
        val recovered = RFTripProvider.currentTrip()!!
        assertEquals(trip.tripId, recovered.tripId)
        assertEquals(2, LanteTix.get().currentOccupancy())
        assertEquals(com.lantetix.core.utils.EventTypes.TRIP_ON_GOING, LanteTix.get().tripStatus)
    }

    @Test
    fun tripWritesItsTrackAndGpxLogsAndSendsTheRoute() {
        val screen = TripDriver.signedIn()
        val trip = TripDriver.startTrip(screen)
        // Sends three fixes at `i` = 0, 1 and 2: each is 0.002 degrees further north and 10 s
        // later than the last, at a speed of 12.
        repeat(3) { i ->
            TripDriver.await<Boolean> { LanteTix.get().updateLocation(AppDriver.location().apply { latitude += 0.002 * i; time = System.currentTimeMillis() + 10_000L * i; speed = 12f }, it) }
        }
        // Waits for one self-update emission, so the track and GPX files are written before they
        // are checked.
        trip.selfUpdateObservable().blockingFirst()
        assertTrue(File(app.filesDir, "rf_trips/${trip.tripId}.trip_track").length() > 0)
        // `single` fails unless exactly one GPX file carries this trip's name.
        val gpx = RFFileHolder(app).getGPXFiles().single { it.name == "${trip.tripId}.gpx" }
        assertTrue(gpx.readText().contains("trkpt"))
        assertTrue(TripDriver.await<Boolean> { LanteTix.get().terminateTrip(AppDriver.location(), it) })
        // The close request carries the route built from the fixes sent.
        assertTrue(state.received("closetrip").last().body.asJsonObject.getAsJsonArray("route_points").size() > 0)
    }
}
