package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive

// Extracts the incentive from a validated cache entry
internal object CacheEntryIncentiveExtractor : (Pair<Boolean, RFIncentive?>) -> RFIncentive {
    override fun invoke(it: Pair<Boolean, RFIncentive?>): RFIncentive {
        // Throws on a null incentive; run only after CacheEntryValidator.
        return it.second!!
    }
}
