/*
 * Stores progress over 200 on an io thread at subscription: 100 gives 0.5, shown as 50.0% and read
 * back by GetRealnessThreshold as 100.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal object SetRealnessThresholdAsync : (Int) -> Observable<Boolean> {
    override fun invoke(progress: Int): Observable<Boolean> {
        return Observable.just(progress)
            .observeOn(Schedulers.io())
            .map {
                RFConstant.debugs.realnessThreshold = progress / 200f
                true
            }
    }
}
