package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive

// Keeps only parsed cache entries whose incentive has a non-empty id
internal object CacheEntryValidator : (Pair<Boolean, RFIncentive?>) -> Boolean {
    override fun invoke(it: Pair<Boolean, RFIncentive?>): Boolean {
        // A null incentive or a null or empty id rejects the entry, even when first is true.
        return it.first && it.second != null && it.second?.id?.isNullOrEmpty() == false
    }
}
