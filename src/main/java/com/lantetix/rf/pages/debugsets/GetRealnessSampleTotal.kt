package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object GetRealnessSampleTotal : () -> Observable<Int> {
    /**
     * Returns the raw count, matching the unscaled write in SetRealnessSampleTotalAsync.
     */
    override fun invoke(): Observable<Int> = Observable.just(RFConstant.debugs.realnessSampleTotal)
}
