/*
 * Converts a notify reply into the incentive paired with its message text, and records the spot as
 * notified on the provider.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFIncentiveHttp

internal class RFIncentiveProviderNotifyIncentiveMapper constructor(private val provider: RFIncentiveProvider,
                                                                   private val incentive: RFIncentive,
                                                                   private val spotId: String) : (RFIncentiveHttp.Response.Notify) -> Pair<RFIncentive, String?> {

    override fun invoke(response: RFIncentiveHttp.Response.Notify): Pair<RFIncentive, String?> {
        provider.notified[incentive.id] = spotId
        // The text is looked up under "en", then "eng"; it is null if neither key exists.
        return Pair(incentive, response.message["en"]
                ?: response.message["eng"])
    }
}
