/*
 * Merges the loaded incentives into the provider's incentives map, keyed by id.
 */
package com.lantetix.core.services.providers

import android.util.Log
import com.lantetix.core.entities.geograph.RFIncentive

// Puts the loaded incentives into the provider's cache, keyed by id
internal class IncentivesCacheLoader(
    private val provider: RFIncentiveProvider
) : (List<RFIncentive>) -> Unit {
    override fun invoke(newList: List<RFIncentive>) {
        // associateBy keeps the last incentive when ids repeat; putAll then overwrites existing
        // entries with the same id and leaves the others in place.
        val result: MutableMap<String, RFIncentive> = newList.associateBy { it.id }.toMutableMap()
        provider.incentives.putAll(result)
        Log.d("RFIncentiveProvider", "retrieveIncentives - loadIncentivesCache: ${provider.incentives.size}")
    }
}
