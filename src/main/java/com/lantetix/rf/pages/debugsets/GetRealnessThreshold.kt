package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import kotlin.math.roundToInt

internal object GetRealnessThreshold : () -> Observable<Int> {
    /**
     * Inverse of SetRealnessThresholdAsync: 0.5 times 200 rounds back to progress 100.
     */
    override fun invoke(): Observable<Int> = Observable.just((RFConstant.debugs.realnessThreshold * 200).roundToInt())
}
