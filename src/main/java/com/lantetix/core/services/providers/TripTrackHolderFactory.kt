/*
 * Builds a new RFTrackHolder on each call from the stored trip id and RFTripProvider.trackConfig
 * as read then.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.services.holders.RFTrackHolder

internal class TripTrackHolderFactory(private val tripId: String) : () -> RFTrackHolder {

    override fun invoke(): RFTrackHolder {
        return RFTrackHolder(tripId, RFTripProvider.trackConfig)
    }
}
