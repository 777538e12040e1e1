/*
 * Tests RFWorkerManager's connection worker by making the test backend fail chosen endpoints, so
 * the app keeps that work on disk. Each test then clears the failures and runs the worker. Offline
 * trips, pending group shots and trip count limits are checked on the server state and in
 * filesDir, where the rf_offline and rf_pendings files must be gone afterwards. One test covers
 * the model download and its progress reports.
 */
package com.lantetix.core.services

import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.TripDriver
import com.lantetix.core.entities.RFTripCount
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's connection worker (RFWorkerManager) sending what was kept while offline, and the model download. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RFWorkerManagerTest {
    /**
     * These are getters, so each use reads the current backend state and application.
     */
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearTrip() {
        // Forgets the trip so the next test does not start inside this one's trip.
        TripDriver.forgetTrip()
    }

    private fun signedIn(): AppCompatActivity = TripDriver.signedIn().also {
        TripDriver.testWorkManager()
        RFConstant.APP_CONFIG.allowRequestCredit = 0
    }

    /**
     * Failures are turned into assertion errors. camera runs after endTrip returns, so a test can
     * answer the screen the trip end opens before waiting for the answer.
     */
    private fun endTrip(screen: AppCompatActivity, camera: () -> Unit = {}): Pair<Boolean, String> {
        var answer: Pair<Boolean, String>? = null
        LanteTix.get().endTrip(screen, AppDriver.location(), object : LanteTixCallback.Result<Pair<Boolean, String>> {
            override fun onResult(result: Pair<Boolean, String>) { answer = result }
            override fun onFailure(error: Throwable) { throw AssertionError(error) }
        })
        camera()
        assertTrue(TripDriver.waitUntil { answer != null })
        return answer!!
    }

    @Test
    fun tripMadeOfflineIsCreatedAndClosedOnTheServerByTheWorker() {
        val screen = signedIn()
        // With both endpoints failing, the trip is started and closed offline under a temporary
        // id.
        state.failing += listOf("createtrip", "closetrip")
        val tempId = TripDriver.startTrip(screen).tripId
        endTrip(screen)
        // The closing body is written on an io thread after the answer.
        assertTrue(TripDriver.waitUntil { File(app.filesDir, "rf_pendings/$tempId.closingtrip").exists() })
        state.failing.clear()

        TripDriver.runConnectionWorker()

        val created = state.trips.values.single { it["owner_id"].asString == TripDriver.userId }
        assertEquals("closed", created["eventstatus"].asString)
        // The close call carries the server's trip id, not the temporary one.
        assertEquals(created["trip_id"].asString, state.received("close_offline_trip").single().body.asJsonObject["trip_id"].asString)
        // Both local records are removed once the server has them.
        assertFalse(File(app.filesDir, "rf_offline/$tempId.created").exists())
        assertFalse(File(app.filesDir, "rf_pendings/$tempId.closingtrip").exists())
    }

    @Test
    fun groupShotThatCouldNotBeSentIsSentByTheWorker() {
        val screen = signedIn()
        val trip = TripDriver.startTrip(screen)
        // Failing photo_capture makes the two frames wait in rf_pendings/<tripId>.imgsub.
        state.failing += "photo_capture"
        RFWorkerManager.appendGroupShotSubmission(screen, trip.tripId, listOf(TripDriver.frame(), TripDriver.frame()))
        assertTrue(TripDriver.waitUntil { File(app.filesDir, "rf_pendings/${trip.tripId}.imgsub").exists() })
        state.failing.clear()

        TripDriver.runConnectionWorker()

        assertEquals(2, state.groupShots[trip.tripId]!!.size())
        assertFalse(File(app.filesDir, "rf_pendings/${trip.tripId}.imgsub").exists())
    }

    @Test
    fun workerKeepsTheTripCountLimitsTheServerGives() {
        val screen = signedIn()
        TripDriver.startTrip(screen)
        state.failing += "closetrip"
        endTrip(screen)
        state.failing.clear()
        // The limit is saved as 1 first, so 17 afterwards shows the worker's trip count reply
        // overwrote it.
        RFPreferenceProvider.saveOfflineTripExpiryLimit(app, 1)

        TripDriver.runConnectionWorker()

        assertTrue(state.received("trip_count").any { it.body.asJsonObject["user_id"].asString == TripDriver.userId })
        assertEquals(17, RFPreferenceProvider.loadOfflineTripExpiryLimit(app))
    }

    @Test
    fun aTripCountReplyWithoutTheOfflineTripExpiryLimitKeepsTheDefaultLimit() {
        // The reply has no offline trip expiry limit field, so parsing falls back to the default.
        val reply = GsonProvider.create().fromJson("""{"status": true, "count": 2, "region_tripsCount": 2, "total_count": 3}""",
            RFTripCount.Response.AsDriver::class.java)

        assertEquals(17, reply.offlineTripExpiryLimit)
    }

    @Test
    fun endOfTripPopupShowsWhenTheOfflineCloseIsGranted() {
        val screen = signedIn()
        TripDriver.startTrip(screen)
        TripDriver.grantRewardAndRestart()
        state.failing += "closetrip"
        // The trip end opens the camera, which is answered here with a verification.
        endTrip(screen) { TripDriver.answerCamera { TripDriver.verify(it) } }
        state.failing.clear()

        TripDriver.runConnectionWorker()

        // The popup comes after the worker's close, so the test polls for it.
        assertTrue(TripDriver.waitUntil { "Trips Completed" in TripDriver.dialogTexts() })
        assertTrue("100/5" in TripDriver.dialogTexts())
    }

    @Test
    fun downloadSignatureModelReportsProgressAndKeepsTheModel() {
        signedIn()
        val reports = ArrayList<Pair<Long, Long>>()
        // await blocks until the callback gives the saved path; withProgress records each report
        // as a pair.
        val path = TripDriver.await<String> { LanteTix.get().downloadSignatureModel(TripDriver.withProgress(it, reports)) }
        assertEquals(state.modelSize, File(path).length())
        assertTrue(reports.isNotEmpty())
        // The last report's second value equals the full size, so the final report covers the
        // whole file.
        assertEquals(state.modelSize, reports.last().second)
    }
}
