/*
 * Picks the close-trip status through an elvis chain opened by a bare null: a result with
 * intentClose gives false and the cancelled text, a claimed incentive keeps the incoming status,
 * otherwise false and the ended text.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.utils.RFConstant

class CloseTripStatus(
    private val result: VerifyResult?,
    private val claimedIncentive: Boolean,
) : (Pair<Boolean, String>) -> Pair<Boolean, String> {
    override fun invoke(status: Pair<Boolean, String>): Pair<Boolean, String> = null
        ?: result?.takeIf { it.intentClose }?.let { false to RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled") }
        ?: status.takeIf { claimedIncentive }
        ?:  false to RFConstant.LANG.getText("sdk_trip_ctrl_close_trip_ended")
}
