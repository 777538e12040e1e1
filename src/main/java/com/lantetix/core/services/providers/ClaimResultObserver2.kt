package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Emits INCENTIVE_TRIGGERED for each claim result and, on completion, records when and which
 * incentive was last claimed.
 */
internal class ClaimResultObserver2(
    private val incentive: RFIncentive,
    private val provider: RFIncentiveProvider
): Observer<RFIncentive.ClaimResult> {

    private var d: Disposable? = null
    override fun onComplete() {
        // Set only on completion, so an errored claim keeps the previous values.
        RFConstant.lastClaimIncentiveTime = System.currentTimeMillis()
        RFConstant.lastClaimedIncentiveId = incentive.id
        if (d != null && !d!!.isDisposed) d!!.dispose()
    }
    override fun onSubscribe(d: Disposable) {
        this.d = d
    }
    override fun onNext(result: RFIncentive.ClaimResult) {
        provider.emit(EventTypes.INCENTIVE_TRIGGERED, incentive)
    }
    override fun onError(e: Throwable) {
    }

}
