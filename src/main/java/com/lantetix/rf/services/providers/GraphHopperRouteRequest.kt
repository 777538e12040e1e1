/*
 * Asks the routing server for a car route between two points, with up to two alternative paths. It
 * logs the equivalent query URL, calls the Retrofit service with fixed positional options, and
 * moves the identity map onto IO threads.
 */
package com.lantetix.rf.services.providers

import com.lantetix.core.entities.exceptions.InvalidUrlException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.GraphHopperRoute

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import com.lantetix.core.utils.serverUrl

internal class GraphHopperRouteRequest(
    private val startPoint: String,
    private val endPoint: String,
    private val provider: RFHttpsProvider
) : Function1<Map<String, String>, ObservableSource<out GraphHopperRoute.Response.RouteInfo>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out GraphHopperRoute.Response.RouteInfo> {
        // The logged URL lists the same option values, in the same order, as the positional
        // arguments below. If one is edited without the other, the log no longer matches the real
        // call.
        RFLog.d("RFHttpsProvider","getGraphHopperRouteCall: https://route-server.example/route?point=$startPoint&point=$endPoint&profile=car&locale=en&instructions=true&heading=0&ch.disable=true&algorithm=alternative_route&alternative_route.max_paths=2&alternative_route.max_weight_factor=6&alternative_route.max_share_factor=6")

        // Falls back to an InvalidUrlException error if no observable was produced
        return provider.createRetrofit(serverUrl("https://route-server.example/"))
            .getGraphHopperRouteCall(
                headers,
                startPoint,
                endPoint,
                "car",
                "en",
                true,
                0,
                true,
                "alternative_route",
                2,
                6,
                6
            )
            .observeOn(Schedulers.io())
            .map(GraphHopperRouteIdentity) ?: Observable.error(InvalidUrlException())
    }
}
