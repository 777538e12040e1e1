/*
 * Stores progress unchanged as the sample count on an io thread at subscription, so
 * GetRealnessSampleTotal reads back the same number.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal object SetRealnessSampleTotalAsync : (Int) -> Observable<Boolean> {
    override fun invoke(progress: Int): Observable<Boolean> {
        return Observable.just(progress)
            .observeOn(Schedulers.io())
            .map {
                RFConstant.debugs.realnessSampleTotal = progress
                true
            }
    }
}
