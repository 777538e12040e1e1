/*
 * Chains TripCtrl.sendAuditGroupshot, mapped through RequestCreditIdentity, after the credit step.
 */
package com.lantetix.core.services.providers

import androidx.appcompat.app.AppCompatActivity

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class CloseTripRequestCreditOb(
    private val claimedIncentive: Boolean,
    private val activity: AppCompatActivity,
    private val tripId: String
) : (String) -> ObservableSource<out String> {

    override fun invoke(it: String): ObservableSource<out String> {
        // Both conditions must hold. A zero or negative sendGroupshotCtrl, or an unclaimed
        // incentive, re-emits the incoming string as is.
        return if (RFConstant.APP_CONFIG.sendGroupshotCtrl > 0 && claimedIncentive) {
            TripCtrl.sendAuditGroupshot(activity, tripId)
                .map(RequestCreditIdentity)
        } else {
            Observable.just(it)
        }
    }
}
