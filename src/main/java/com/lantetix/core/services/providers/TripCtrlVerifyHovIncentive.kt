/*
 * Tries to claim the optional incentive for a newly started trip, then yields true so the chain
 * can continue.
 */
package com.lantetix.core.services.providers

import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.RFConstant
import kotlin.jvm.internal.Lambda

internal class TripCtrlVerifyHovIncentive(
    private val incentive: RFIncentive?,
    private val location: RFLocation,
    private val activity: AppCompatActivity
) : Lambda<Boolean>(1), Function1<RFTripProvider, Boolean> {

    override fun invoke(trip: RFTripProvider): Boolean {

        // attempt to collect incentive
        incentive?.let {
            // A claim is attempted only for a non-null incentive with tripStrategyLevel above 1.
            if (RFConstant.APP_CONFIG.tripStrategyLevel > 1) {
                RFIncentiveProvider.get()
                    .claimIncentive(
                        it,
                        trip,
                        location,
                        activity.baseContext,
                        0
                    )
            }
        }
        // The claim call's return value is ignored, so the result is always true.
        return true
    }

}
