package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive

// No-op onNext for the pushLocationChange subscription
internal object EmptyIncentivesConsumer : (List<RFIncentive>) -> Unit {
    /**
     * Each emitted list is discarded; this consumer has no effect.
     */
    override fun invoke(incentives: List<RFIncentive>) {
    }
}
