package com.lantetix.core

import android.location.Location
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.GsonProvider
import com.google.gson.JsonParser
import com.lantetix.rf.AppDriver
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.providers.RFAuthProvider
import java.util.concurrent.atomic.AtomicReference

/** Calls of the LanteTix API as the app makes them, waited for while the app's main looper runs. */
object LanteTixDriver {
    /** The I-85 reward's start zone and its trigger zone (stubs/backend/incentives.json), heading north. */
    const val START_LATITUDE = 33.775
    const val ZONE_LONGITUDE = -84.384
    val TRIGGER_LATITUDES = listOf(33.7955, 33.798, 33.8005, 33.803, 33.8045)

    /** Runs [call] with a result callback and waits for its result; a failure is thrown. */
    fun <T> await(millis: Long = 20000, call: (LanteTixCallback.Result<T>) -> Unit): T {
        val result = AtomicReference<Result<T>?>()
        call(object : LanteTixCallback.Result<T> {
            override fun onResult(result1: T) { result.compareAndSet(null, Result.success(result1)) }
            override fun onFailure(error: Throwable) { result.compareAndSet(null, Result.failure(error)) }
        })
        waitFor(millis) { result.get() != null }
        return (result.get() ?: throw AssertionError("no result in $millis ms")).getOrThrow()
    }

    /** Idles the main looper until [done] holds or the time is up; returns whether it holds. */
    fun waitFor(millis: Long = 20000, done: () -> Boolean): Boolean = AppDriver.waitFor(millis, done)

    /** An ongoing trip kept by the back end for [owner], started in the reward's start zone with [riders] on board. */
    fun serverTrip(owner: String, riders: Int): String {
        val list = (1..riders).joinToString(",") { if (it == 1) "\"$owner\":{\"id\":\"$owner\",\"name\":\"Driver\"}" else "\"${owner}_$it\":{\"id\":\"${owner}_$it\",\"name\":\"Rider $it\"}" }
        val body = JsonParser.parseString("""{"owner_id":"$owner","region_code":"rf","vehicle_plate":"LT 100",
            "start_location":[$START_LATITUDE,$ZONE_LONGITUDE],"start_location_address":"Start","start_type":"manual","riders":{$list}}""")
        return TestBackend.server.state.post("createtrip", body, emptyMap())!!.asJsonObject["trip_id"].asString
    }

    fun fix(latitude: Double, longitude: Double = ZONE_LONGITUDE, time: Long = System.currentTimeMillis()) = Location("gps").apply {
        this.latitude = latitude; this.longitude = longitude; accuracy = 5f; this.time = time; speed = 20f; bearing = 0f
    }

    /** Drives north through the reward's trigger zone, one fix every ten seconds, through LanteTix.updateLocation. */
    fun driveThroughTriggerZone() {
        val start = System.currentTimeMillis() - TRIGGER_LATITUDES.size * 10_000L
        TRIGGER_LATITUDES.forEachIndexed { i, latitude ->
            await<Boolean> { LanteTix.get().updateLocation(fix(latitude, time = start + i * 10_000L), it) }
            waitFor(1500) { false }
        }
    }

    /**
     * The app started to its sign-in page, and a user with an account signed in to the sign-in
     * service as the sign-in page does (so the back-end calls carry a token); returns the user id.
     */
    fun signedInUser(phone: String = "4045550100", password: String = "Secret#2024"): String {
        AppDriver.grantPermissions()
        AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount(phone, password)
        RFAuthProvider.signIn(userId, password).blockingFirst()
        return userId
    }

    /** The fixes of [driveThroughTriggerZone] as the library sees them (each with its heading from the one before). */
    fun triggerZoneFixes(): List<RFLocation> {
        var previous: RFLocation? = null
        val start = System.currentTimeMillis()
        return TRIGGER_LATITUDES.mapIndexed { i, latitude -> RFLocation(previous, fix(latitude, time = start + i * 10_000L)).also { previous = it } }
    }

    /** A reward granted on the back end's trip [tripId] with the server's [message], as recovery hands it to the app. */
    fun grantedRecord(tripId: String, message: String) {
        TestBackend.server.state.trips[tripId]!!.getAsJsonArray("records").add(JsonParser.parseString(
            """{"reward_id":"reward_i85_hov","name":"I-85 Express Carpool","offer_id":"offer_i85_hov2","claim_time":"2026-01-01T08:00Z",
               "succeed_msg":"$message","cluster_id":"reward_i85_hov","spot_id":"reward_i85_hov","claim_method":0,"granted":true}"""))
    }

    /** The reward [id] of the back end's seed, built as the library builds the rewards it fetches and caches. */
    fun seedIncentive(id: String): RFIncentive = GsonProvider.create().fromJson(
        TestBackend.server.state.incentives.single { it.asJsonObject["reward_id"].asString == id },
        RFIncentiveHttp.IncentiveHttp::class.java).toRFIncentive("en")

    /** An event callback that records each call by name into [events]. */
    fun recordingEvents(events: MutableList<String>) = object : LanteTixCallback.Events {
        override fun onResult(result: Boolean) { events += "attached" }
        override fun onFailure(error: Throwable) { events += "failure" }
        override fun incentiveInRange(incentive: List<RFIncentive>) { events += "incentiveInRange" }
        override fun incentiveTriggered(incentive: RFIncentive, status: RFIncentive.Status) { events += "incentiveTriggered" }
        override fun incentiveNotify(incentive: RFIncentive, msg: String) { events += "incentiveNotify" }
        override fun incentiveUpdated() { events += "incentiveUpdated" }
        override fun tripStarted() { events += "tripStarted" }
        override fun tripRecovered() { events += "tripRecovered" }
        override fun tripNotMoving() { events += "tripNotMoving" }
        override fun tripMovingAdHoc() { events += "tripMovingAdHoc" }
        override fun tripNotMovingAdHoc() { events += "tripNotMovingAdHoc" }
        override fun tripOccupancyChanged(occupancy: Int) { events += "tripOccupancyChanged" }
        override fun tripTerminated() { events += "tripTerminated" }
        override fun tripAutoClosed() { events += "tripAutoClosed" }
    }
}
