/*
 * Claims the incentive for a new trip, but only when an incentive was given and the trip strategy
 * level is above 1.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.RFConstant
import androidx.appcompat.app.AppCompatActivity

internal class HovIncentiveClaimer(private val incentive: RFIncentive?, private val location: RFLocation,
                                   private val activity: AppCompatActivity) : (RFTripProvider) -> Boolean {

    override fun invoke(trip: RFTripProvider): Boolean {
        if (incentive != null && RFConstant.APP_CONFIG.tripStrategyLevel > 1) {
            RFIncentiveProvider.get().claimIncentive(
                    incentive!!, trip, location, activity.baseContext, 0)
        }
        // The result is true whether or not a claim was made, so the next step always receives
        // true.
        return true
    }


}
