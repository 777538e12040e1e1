/*
 * Passes route info through unchanged, so the map step in the route request only fixes the
 * stream's element type.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.entities.GraphHopperRoute

internal object GraphHopperRouteIdentity : Function1<GraphHopperRoute.Response.RouteInfo, GraphHopperRoute.Response.RouteInfo> {
    override fun invoke(response: GraphHopperRoute.Response.RouteInfo) = response
}
