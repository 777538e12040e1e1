/*
 * Tests the library's incentive calls against the two rewards the test back end seeds. They cover
 * fetching and caching, fetching again on trip recovery, and falling back to the file cache when
 * get_rewards fails. They also cover range, rejection and claiming while driving, and the status,
 * message and notification getters. The geometry rules (restriction areas, heading, entry and exit
 * distances) are checked on rewards built straight from the seed with seedIncentive, so the
 * library need not fetch them. Most tests sign in a fresh phone number and recover a back-end trip
 * with a set rider count before acting. After each test the trip is forgotten and
 * RFIncentiveProvider closed, so loaded rewards and in-range state do not leak into the next test.
 */
package com.lantetix.core

import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFIncentiveProviderUpdateInRangesFunction
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.providers.RFAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Collections

/** The incentive jobs of LanteTix as the app calls them, against the back-end stand-in's rewards, and the rules they rest on. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IncentivesTest {
    private val state get() = TestBackend.server.state
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The two reward ids of the back end's seed. Tests compare them as sets, so fetch order does
     * not matter.
     */
    private val rewardIds = setOf("reward_i85_hov", "reward_downtown_parking")

    @After
    fun forgetTheTripAndTheRewards() {
        TripDriver.forgetTrip()
        RFIncentiveProvider.close()
    }

    private fun reward(id: String = "reward_i85_hov"): RFIncentive {
        // Waits up to the default 20 s for the reward to load. single then throws if it is missing
        // or listed twice.
        LanteTixDriver.waitFor { LanteTix.get().incentives.any { it.id == id } }
        return LanteTix.get().incentives.single { it.id == id }
    }

    /** The signed-in user's trip with [riders] on board, kept by the back end and recovered by signing in; returns its id. */
    private fun recoveredTrip(user: String, riders: Int, grantedMessage: String? = null): String {
        // The back-end trip exists before sign-in, so signInAccount recovers it.
        val tripId = LanteTixDriver.serverTrip(user, riders)
        // A granted record added before sign-in is handed to the app by recovery, as if the reward
        // had been granted earlier on this trip.
        grantedMessage?.let { LanteTixDriver.grantedRecord(tripId, it) }
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        // Waits until recovery has finished and reports the same rider count the trip was created
        // with.
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().isTripExist() && LanteTix.get().currentOccupancy() == riders })
        return tripId
    }

    @Test
    fun fetchIncentivesAsksTheBackEndForTheRegionsRewardsAndCachesThem() {
        LanteTixDriver.signedInUser("4045550201")
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().incentives.size == 2 })
        assertEquals(rewardIds, LanteTix.get().incentives.map { it.id }.toSet())
        // The region code sent in the latest get_rewards post must equal RFConstant.REGION.
        assertEquals(RFConstant.REGION, state.received("get_rewards").last().body.asJsonObject["region_code"].asString)
        // Each reward is cached as <id>.i under rf_incentives. The files are written after the
        // fetch, so they are awaited.
        assertTrue(LanteTixDriver.waitFor { rewardIds.all { File(app.filesDir, "rf_incentives/$it.i").exists() } })
    }

    @Test
    fun aRecoveredTripFetchesTheRewardsAgainWhereTheDeviceLastWas() {
        val user = LanteTixDriver.signedInUser("4045550208")
        LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(LanteTixDriver.fix(LanteTixDriver.START_LATITUDE), it) }
        // A second fix 0.002° north of the first, so the location recovery fetches at can be told
        // from the first one.
        val place = LanteTixDriver.fix(LanteTixDriver.START_LATITUDE + 0.002)
        LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(place, it) }
        // Counts the get_rewards posts whose request_location equals that second fix, to within
        // 1e-9 on each axis.
        val fetchesThere = {
            state.received("get_rewards").map { it.body.asJsonObject.getAsJsonArray("request_location") }
                .count { Math.abs(it[0].asDouble - place.latitude) < 1e-9 && Math.abs(it[1].asDouble - place.longitude) < 1e-9 }
        }
        // Moving does not fetch there by itself: the count is 0 until the trip is recovered.
        assertEquals(0, fetchesThere())
        recoveredTrip(user, 2)
        assertTrue(LanteTixDriver.waitFor { fetchesThere() > 0 })
    }

    @Test
    fun incentivesComeFromTheCacheWhenTheBackEndIsOutOfReach() {
        LanteTixDriver.signedInUser("4045550202")
        assertTrue(LanteTixDriver.waitFor { rewardIds.all { File(app.filesDir, "rf_incentives/$it.i").exists() } })
        // From here on get_rewards fails on the back end, but the cache files written above
        // remain.
        state.failing += "get_rewards"
        // The app started again while the back end's rewards are out of reach
        LanteTix.close()
        LanteTix.initialise(app) { RFAuthProvider.getToken() }
        // After initialise and before localisation, no rewards are loaded.
        assertTrue(LanteTix.get().incentives.isEmpty())
        // Localisation at the start zone loads both rewards, and with get_rewards failing they can
        // only come from the cache files.
        LanteTixDriver.await<Boolean> { LanteTix.get().initialiseLocalisation(app, LanteTixDriver.START_LATITUDE, LanteTixDriver.ZONE_LONGITUDE, it) }
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().incentives.size == 2 })
        assertEquals(rewardIds, LanteTix.get().incentives.map { it.id }.toSet())
    }

    @Test
    fun drivingIntoTheTriggerZoneBringsTheRewardInRangeAndTooFewRidersGetItRefused() {
        val user = LanteTixDriver.signedInUser("4045550203")
        val tripId = recoveredTrip(user, 1)
        val events = Collections.synchronizedList(ArrayList<String>())
        LanteTix.get().attachEventCallback(LanteTixDriver.recordingEvents(events))
        val last = LanteTixDriver.fix(LanteTixDriver.TRIGGER_LATITUDES.last())
        // Before the drive the last trigger fix has nothing in range.
        assertTrue(LanteTix.get().getIncentiveInRange(last).isEmpty())
        LanteTixDriver.driveThroughTriggerZone()
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveInRange(last).isNotEmpty() })
        assertEquals(listOf("reward_i85_hov"), LanteTix.get().getIncentiveInRange(last).map { it.id })
        assertTrue("incentiveInRange" in events)
        // One rider is short of the reward's two: the claim is refused here and never sent
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveStatus(reward()) == RFIncentive.Status.REJECTED })
        assertEquals(RFConstant.LANG.getText("provider_incentive_reject_occ_single"), LanteTix.get().getIncentiveMessage(reward()))
        // Only this trip's posts count, since the back end keeps posts from earlier tests.
        assertTrue(state.received("validate_reward").none { it.body.asJsonObject["trip_id"].asString == tripId })
    }

    @Test
    fun drivingThroughTheTriggerZoneWithEnoughRidersClaimsAndGrantsTheReward() {
        val user = LanteTixDriver.signedInUser("4045550204")
        val tripId = recoveredTrip(user, 2)
        assertTrue(LanteTix.get().getIncentiveGranted().isEmpty())
        LanteTixDriver.driveThroughTriggerZone()
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        assertEquals(listOf("reward_i85_hov"), LanteTix.get().getIncentiveGranted().map { it.id })
        // single asserts exactly one validate_reward post for this trip. It carries occupancy 2
        // and one offer, and the back end records the reward on the trip.
        val claim = state.received("validate_reward").map { it.body.asJsonObject }.single { it["trip_id"].asString == tripId }
        assertEquals(2, claim["occupancy"].asInt)
        assertEquals("offer_i85_hov2", claim.getAsJsonArray("offer_list").single().asString)
        assertEquals("reward_i85_hov", state.trips[tripId]!!.getAsJsonArray("records").single().asJsonObject["reward_id"].asString)
        assertEquals(RFIncentive.Status.GRANTED, LanteTix.get().getIncentiveStatus(reward()))
        assertEquals("Your I-85 carpool reward has been granted.", LanteTix.get().getIncentiveMessage(reward()))
    }

    @Test
    fun incentiveStatusIsUnqualifiedWithoutATripAndEligibleWithEnoughRiders() {
        val user = LanteTixDriver.signedInUser("4045550205")
        // A null reward gives a null status. With no trip, the reward is UNQUALIFY.
        assertNull(LanteTix.get().getIncentiveStatus(null))
        assertEquals(RFIncentive.Status.UNQUALIFY, LanteTix.get().getIncentiveStatus(reward()))
        recoveredTrip(user, 2)
        // After a two-rider trip is recovered, both seeded rewards are ELIGIBLE.
        assertEquals(RFIncentive.Status.ELIGIBLE, LanteTix.get().getIncentiveStatus(reward()))
        assertEquals(RFIncentive.Status.ELIGIBLE, LanteTix.get().getIncentiveStatus(reward("reward_downtown_parking")))
    }

    @Test
    fun incentiveMessageIsTheServersWordOnTheRewardGrantedOnTheTrip() {
        val user = LanteTixDriver.signedInUser("4045550206")
        recoveredTrip(user, 2, "Your I-85 reward was granted on this trip.")
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        // The message is the server's succeed_msg from the granted record. The parking reward,
        // which was not granted, has no message, and null gives null.
        assertEquals("Your I-85 reward was granted on this trip.", LanteTix.get().getIncentiveMessage(reward()))
        assertNull(LanteTix.get().getIncentiveMessage(reward("reward_downtown_parking")))
        assertNull(LanteTix.get().getIncentiveMessage(null))
    }

    @Test
    fun aGrantedRewardIsNotifiedOnceTheTripEntersItsMessageArea() {
        val user = LanteTixDriver.signedInUser("4045550207")
        recoveredTrip(user, 2, "Granted on this trip.")
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().getIncentiveGranted().isNotEmpty() })
        val events = Collections.synchronizedList(ArrayList<String>())
        LanteTix.get().attachEventCallback(LanteTixDriver.recordingEvents(events))
        // Granted, but not yet notified before any location update.
        assertFalse(LanteTix.get().isIncentiveNotified(reward()))
        // A fix at the start latitude is expected to enter the reward's message area. That sets
        // the notified flag and raises incentiveNotify.
        LanteTixDriver.await<Boolean> { LanteTix.get().updateLocation(LanteTixDriver.fix(LanteTixDriver.START_LATITUDE), it) }
        assertTrue(LanteTixDriver.waitFor { LanteTix.get().isIncentiveNotified(reward()) })
        assertTrue(LanteTixDriver.waitFor { "incentiveNotify" in events })
        assertFalse(LanteTix.get().isIncentiveNotified(reward("reward_downtown_parking")))
        assertFalse(LanteTix.get().isIncentiveNotified(null))
    }

    @Test
    fun restrictionQualifiedPlacesLieInTheStartAreaAndOutsideTheExcludedArea() {
        // Restriction checks use the seed directly: 33.775 qualifies, 33.765 lies in the excluded
        // area and 33.79 lies outside the start area.
        val highway = LanteTixDriver.seedIncentive("reward_i85_hov")
        assertTrue(highway.isRestrictionQualified(LanteTixDriver.START_LATITUDE, LanteTixDriver.ZONE_LONGITUDE))
        assertFalse(highway.isRestrictionQualified(33.765, LanteTixDriver.ZONE_LONGITUDE)) // in the excluded area
        assertFalse(highway.isRestrictionQualified(33.79, LanteTixDriver.ZONE_LONGITUDE)) // outside the start area
        val parking = LanteTixDriver.seedIncentive("reward_downtown_parking")
        // For parking, 33.755 qualifies and 33.7495 does not, both at longitude -84.39.
        assertTrue(parking.isRestrictionQualified(33.755, -84.39))
        assertFalse(parking.isRestrictionQualified(33.7495, -84.39))
    }

    @Test
    fun directionFromTwoFixesAndTheClaimRangeFollowTheRewardsDirection() {
        fun place(latitude: Double, longitude: Double) = Location("gps").apply { this.latitude = latitude; this.longitude = longitude }
        val start = place(LanteTixDriver.START_LATITUDE, LanteTixDriver.ZONE_LONGITUDE)
        // With a previous fix, direction follows the move: 0.001° north gives N and 0.001° east
        // gives E. A single fix without a bearing gives X.
        assertEquals("N", RFLocation(start, place(LanteTixDriver.START_LATITUDE + 0.001, LanteTixDriver.ZONE_LONGITUDE)).direction)
        assertEquals("E", RFLocation(start, place(LanteTixDriver.START_LATITUDE, LanteTixDriver.ZONE_LONGITUDE + 0.001)).direction)
        assertEquals("X", RFLocation(start).direction)

        val highway = LanteTixDriver.seedIncentive("reward_i85_hov")
        // Each northbound fix takes its heading from the one before, and all of them are in the
        // highway reward's claim range.
        val northbound = LanteTixDriver.triggerZoneFixes()
        assertTrue(northbound.all { highway.isInClaimRange(it) })
        // A lone fix with bearing 180 reads as S, and a southbound fix is out of the northbound
        // reward's claim range.
        val southbound = RFLocation(LanteTixDriver.fix(33.8).apply { bearing = 180f })
        assertEquals("S", southbound.direction)
        assertFalse(highway.isInClaimRange(southbound))
        // 33.79 is south of the first trigger latitude, 33.7955, so even heading north it is out
        // of claim range.
        assertFalse(highway.isInClaimRange(RFLocation(LanteTixDriver.fix(33.79))))
        // A reward of direction X takes every heading
        assertTrue(LanteTixDriver.seedIncentive("reward_downtown_parking").isInClaimRange(RFLocation(LanteTixDriver.fix(33.755, -84.39).apply { bearing = 180f })))
    }

    @Test
    fun aRewardIsInRangeAfterItsEntryDistanceInTheTriggerZoneUntilItsExitDistanceBeyondIt() {
        // LanteTix is initialised before RFIncentiveProvider.get() is called.
        LanteTix.initialise(app) { RFAuthProvider.getToken() }
        val highway = LanteTixDriver.seedIncentive("reward_i85_hov") // entry 500 m, exit 200 m, ad hoc
        val provider = RFIncentiveProvider.get()
        val fixes = LanteTixDriver.triggerZoneFixes().toMutableList()
        // Appends two fixes north of the zone, at 33.806 and 33.808. Each is 10 s after the last
        // and takes its heading from it.
        listOf(33.806, 33.808).forEach { fixes += RFLocation(fixes.last(), LanteTixDriver.fix(it, time = fixes.last().time + 10_000L)) }
        // One update per fix on the same provider, in order, so in-range state carries from each
        // fix to the next.
        val inRange = fixes.map { RFIncentiveProviderUpdateInRangesFunction(it, provider).invoke(highway) }
        // 0, 278 m into the zone: not yet; 556, 834, 1000 m: in range; 0 m beyond: still; 222 m beyond: out
        assertEquals(listOf(false, false, true, true, true, true, false), inRange)
        // Once the reward has passed its exit distance, the provider no longer keeps it in
        // inRange.
        assertFalse(provider.inRange.containsKey(highway.id))
    }

    @Test
    fun statusRulesWeighTheRidersAndWhereTheTripStarted() {
        val highway = LanteTixDriver.seedIncentive("reward_i85_hov") // offers for 2 and 3 riders
        val provider = RFIncentiveProvider.get()
        val start = RFLocation(LanteTixDriver.fix(LanteTixDriver.START_LATITUDE))
        // One rider falls short of both offers (2 and 3 riders), so the status is UNQUALIFY even
        // at the start zone.
        assertEquals(RFIncentive.Status.UNQUALIFY, provider.getIncentiveStatus(highway, 1, start))
        assertEquals(RFIncentive.Status.ELIGIBLE, provider.getIncentiveStatus(highway, 2, start))
        // With three riders and no start location given, the status is still ELIGIBLE.
        assertEquals(RFIncentive.Status.ELIGIBLE, provider.getIncentiveStatus(highway, 3))
        // Starting at 33.765, inside the excluded area, makes two riders UNQUALIFY.
        assertEquals(RFIncentive.Status.UNQUALIFY, provider.getIncentiveStatus(highway, 2, RFLocation(LanteTixDriver.fix(33.765))))
    }
}
