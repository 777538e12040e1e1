package com.lantetix.core

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the reward claim, live trip and offline rebuild tests need beyond [LanteTixDriver] and [TripDriver]. */
object ClaimDriver {
    /** The back-end routes a trip uses while it is started, driven, claimed, closed and recovered. */
    val TRIP_ROUTES = listOf("createtrip", "updatetrip", "update_location", "get_rewards", "validate_reward", "closetrip", "check_trip_status")

    private val connectivity get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    private var network: NetworkInfo? = null

    /**
     * A new user signed in to LanteTix, whose trip the back end keeps (started in the reward's start
     * zone with [riders] on board, or at [start] when given) and the sign-in recovered; returns the trip id.
     */
    fun recoveredTrip(phone: String, riders: Int, start: Pair<Double, Double>? = null): String {
        val user = LanteTixDriver.signedInUser(phone)
        val tripId = LanteTixDriver.serverTrip(user, riders)
        start?.let { TestBackend.server.state.trips[tripId]!!.add("start_location", com.google.gson.JsonParser.parseString("[${it.first},${it.second}]")) }
        LanteTixDriver.await<Boolean> { LanteTix.get().signInAccount(user, it) }
        check(LanteTixDriver.waitFor { RFTripProvider.currentTrip()?.tripId == tripId }) { "trip $tripId not recovered" }
        return tripId
    }

    /** The posts the back end received on [route] for trip [tripId] (the back end outlives each test of a class). */
    fun received(route: String, tripId: String) =
        TestBackend.server.state.received(route).filter { it.body.asJsonObject["trip_id"]?.asString == tripId }.map { it.body.asJsonObject }

    /** The device offline: no active network, and the back end's [routes] out of reach. */
    fun networkDown(routes: List<String> = TRIP_ROUTES) {
        network = network ?: connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        TestBackend.server.state.failing += routes
    }

    /** The device online again, every route of the back end answering. */
    fun networkUp() {
        network?.let { shadowOf(connectivity).setActiveNetworkInfo(it) }
        network = null
        TestBackend.server.state.failing.clear()
    }

    /** The app's process started again: the trip and the session state held in memory are gone, its files stay. */
    fun restart() {
        RFTripProvider.clear()
        RFTripProvider.STATUS = EventTypes.TRIP_TERMINATED
        RFConstant.isPolygonExited = false
        TripDriver.freshProcessState()
    }

    /** The end of a test: the network back and the app's process ended (LanteTix closed with its providers), so the next test starts anew. */
    fun endProcess() {
        networkUp()
        restart()
        runCatching { LanteTix.close() }
    }
}
