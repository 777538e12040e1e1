package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object DebugInteractorInitConfig30 : () -> Observable<Int> {
    /**
     * Returns the raw count, matching the unscaled write in Config29.
     */
    override fun invoke(): Observable<Int> = Observable.just(RFConstant.debugs.realnessSampleTotal)
}
