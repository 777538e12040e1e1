/*
 * Turns an incentive into a notify request for the current trip and the incentive's message
 * polygon at this location, then maps the reply through the notify mapper.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import io.reactivex.ObservableSource

internal class RFIncentiveProviderNotifyIncentiveFunction constructor(private val location: RFLocation,
                                                                     private val provider: RFIncentiveProvider)
    : (RFIncentive) -> ObservableSource<Pair<RFIncentive, String?>> {

    override fun invoke(incentive: RFIncentive): ObservableSource<Pair<RFIncentive, String?>> {
        // Both !! here and on currentTrip throw if there is no polygon or no trip.
        val spot = incentive.inMessagePolygon(location)!!

        return RFHttpsProvider.get()
                .notifyIncentiveCall(RFTripProvider.currentTrip()!!.tripId, incentive.id, spot)
                .map(RFIncentiveProviderNotifyIncentiveMapper(provider, incentive, spot))
    }

}
