/*
 * Writes the flag through IgnoreTripLimitWriter on an io thread, once the result is subscribed.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetIgnoreTripLimitAsync : Function1<Boolean, Observable<Boolean>> {

    override fun invoke(it: Boolean): Observable<Boolean> {
        return Observable.just(it)
            .observeOn(Schedulers.io())
            .map(IgnoreTripLimitWriter)
    }
}
