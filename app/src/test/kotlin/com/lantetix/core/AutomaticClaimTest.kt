/*
 * Tests that drive a trip recovered from the back end north through the I-85 reward's trigger
 * zone, and check what the library claims on its own. Each test signs in a user with its own phone
 * number and recovers a back-end trip with a chosen rider count through ClaimDriver.recoveredTrip.
 * It then feeds the trigger-zone fixes through LanteTixDriver.driveThroughTriggerZone and waits
 * for the library's granted list or status to change. Only after that does it read the posts the
 * back end recorded. The back end's state outlives each test, so every check on posts is filtered
 * by trip id. endProcess runs after each test to bring the network back and close LanteTix, so no
 * trip or claim carries over.
 */
package com.lantetix.core

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Collections

/** The reward claimed by LanteTix on its own while a trip drives through the reward's trigger zone. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutomaticClaimTest {
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun endProcess() = ClaimDriver.endProcess()

    /**
     * Looks the reward up in the library's loaded incentives on each call. first throws
     * NoSuchElementException if the reward is not among them yet.
     */
    private fun i85() = LanteTix.get().incentives.first { it.id == "reward_i85_hov" }

    @Test
    fun enteringTheTriggerZoneWithTwoOnBoardClaimsTheRewardOnTheBackEnd() {
        val tripId = ClaimDriver.recoveredTrip("4045550201", riders = 2)
        // Synchronized because the library's callbacks append to it while the test's waits read
        // it.
        val events = Collections.synchronizedList(ArrayList<String>())
        LanteTix.get().attachEventCallback(LanteTixDriver.recordingEvents(events))
        LanteTixDriver.driveThroughTriggerZone()
        // The grant and the incentiveTriggered event are each awaited on their own; neither is
        // assumed from the other.
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        assertTrue(LanteTixDriver.waitFor { "incentiveTriggered" in events })
        // first() requires at least one validate_reward post for this trip id.
        val claim = ClaimDriver.received("validate_reward", tripId).first()
        assertEquals("reward_i85_hov", claim["reward_id"].asString)
        // The two riders of recoveredTrip(riders = 2) appear as occupancy 2, and only the
        // two-rider offer is listed.
        assertEquals(2, claim["occupancy"].asInt)
        assertEquals(listOf("offer_i85_hov2"), claim["offer_list"].asJsonArray.map { it.asString })
        // The back end keeps the accepted claim as a record on its copy of the trip.
        assertEquals(listOf("reward_i85_hov"), state.trips[tripId]!!.getAsJsonArray("records").map { it.asJsonObject["reward_id"].asString })
        assertEquals(listOf("reward_i85_hov"), LanteTix.get().getIncentiveGranted().map { it.id })
        assertEquals(RFIncentive.Status.GRANTED, LanteTix.get().getIncentiveStatus(i85()))
    }

    @Test
    fun withTheNetworkDownTheRewardIsGrantedOfflineAndSentWithTheClosedTrip() {
        val tripId = ClaimDriver.recoveredTrip("4045550202", riders = 2)
        // With no active network and every trip route failing, the claim cannot reach
        // validate_reward, so the grant must be made on the device.
        ClaimDriver.networkDown()
        LanteTixDriver.driveThroughTriggerZone()
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        val offer = i85().offers.first { it.id == "offer_i85_hov2" }
        // Offline, the message shown is the offer's offlineClaimedMsg rather than a server reply.
        assertEquals(offer.offlineClaimedMsg, LanteTix.get().getIncentiveMessage(i85()))
        assertEquals(RFIncentive.Status.GRANTED, LanteTix.get().getIncentiveStatus(i85()))
        assertTrue(ClaimDriver.received("validate_reward", tripId).isEmpty())
        // The pending claim is held in the trip's pre_claimed_cache file under rf_trips, and that
        // file names the offer.
        assertTrue(File(app.filesDir, "rf_trips/$tripId.pre_claimed_cache").readText().contains("offer_i85_hov2"))

        // The network must be back before terminateTrip so that closetrip reaches the back end.
        ClaimDriver.networkUp()
        assertTrue(LanteTixDriver.await<Boolean> { LanteTix.get().terminateTrip(LanteTixDriver.fix(LanteTixDriver.TRIGGER_LATITUDES.last()), it) })
        // The last closetrip post for this trip carries the offline claim in pending_rewards.
        val sent = ClaimDriver.received("closetrip", tripId).last().getAsJsonArray("pending_rewards").map { it.asJsonObject }
        assertEquals(listOf("offer_i85_hov2"), sent.map { it["offer_id"].asString })
        // single() asserts the back end kept exactly one record, marked as claimed offline.
        val kept = state.trips[tripId]!!.getAsJsonArray("records").single().asJsonObject
        assertEquals("reward_i85_hov", kept["reward_id"].asString)
        assertTrue(kept["claimed_offline"].asBoolean)
    }

    @Test
    fun aTripWithTooFewOnBoardIsRefusedWithoutAskingTheBackEnd() {
        val tripId = ClaimDriver.recoveredTrip("4045550203", riders = 1)
        LanteTixDriver.driveThroughTriggerZone()
        // With one rider the rejection is decided on the device. The status is awaited, and no
        // validate_reward post is expected.
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveStatus(i85()) == RFIncentive.Status.REJECTED })
        assertEquals(RFConstant.LANG.getText("provider_incentive_reject_occ_single"), LanteTix.get().getIncentiveMessage(i85()))
        assertTrue(LanteTix.get().getIncentiveGranted().isEmpty())
        assertTrue(ClaimDriver.received("validate_reward", tripId).isEmpty())
    }

    @Test
    fun aTripStartedOutsideTheRewardsStartZoneClaimsNothing() {
        // Overriding the trip's start_location puts the trip's start outside the reward's start
        // zone.
        val tripId = ClaimDriver.recoveredTrip("4045550204", riders = 2, start = AppDriver.LATITUDE to AppDriver.LONGITUDE)
        LanteTixDriver.driveThroughTriggerZone()
        // The provider still brings the reward in range, so what is tested next is the claim rule,
        // not the range rule.
        assertTrue(LanteTixDriver.waitFor(5000) { RFIncentiveProvider.get().getIncentivesInRange().any { it.id == "reward_i85_hov" } })
        // Idles the main looper for two seconds (the condition is never true), so any claim work
        // that would follow has time to run.
        LanteTixDriver.waitFor(2000) { false }
        // The library's in-range list for the last fix stays empty, even though the provider holds
        // the reward in range.
        assertTrue(LanteTix.get().getIncentiveInRange(LanteTixDriver.fix(LanteTixDriver.TRIGGER_LATITUDES.last())).isEmpty())
        assertTrue(ClaimDriver.received("validate_reward", tripId).isEmpty())
        assertTrue(LanteTix.get().getIncentiveGranted().isEmpty())
    }
}
