/*
 * Maps any incentive list, including an empty one, to true.
 */
package com.lantetix.core

import com.lantetix.core.entities.geograph.RFIncentive

internal object IncentivesMerged: (List<RFIncentive>) -> Boolean {
    override fun invoke(incentives: List<RFIncentive>): Boolean = true
}
