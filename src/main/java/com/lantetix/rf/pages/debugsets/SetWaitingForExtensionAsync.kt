/*
 * Writes the seconds on an io thread through WaitingForExtensionSetter, which stores them times
 * 1000 as milliseconds.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetWaitingForExtensionAsync: Function1<Int, Observable<Boolean>> {

    override fun invoke(it: Int): Observable<Boolean> {
        return Observable.just(it)
            .observeOn(Schedulers.io())
            .map(WaitingForExtensionSetter(it))
    }
}
