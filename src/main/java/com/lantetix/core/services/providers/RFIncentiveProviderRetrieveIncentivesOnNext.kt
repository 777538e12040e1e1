/*
 * Next handler that accepts an incentive collection and does nothing with it.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive

private class RFIncentiveProviderRetrieveIncentivesOnNext : (Collection<RFIncentive>) -> Unit {
    override fun invoke(collection: Collection<RFIncentive>) {}
}
