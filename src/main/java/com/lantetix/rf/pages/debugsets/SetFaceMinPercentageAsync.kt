/*
 * Sets the entry and exit minimums together through FaceMinPercentageSetter on an io thread: 30
 * gives 0.15 for both.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetFaceMinPercentageAsync: Function1<Int, Observable<Boolean>> {

    override fun invoke(it: Int): Observable<Boolean> {
        return Observable.just(it)
            .observeOn(Schedulers.io())
            .map(FaceMinPercentageSetter(it))
    }
}
