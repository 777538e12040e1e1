/*
 * Sets the wait to 5000 milliseconds through WaitingForExtensionWriter on an io thread;
 * GetWaitingForExtension reads it as 5, labelled 5s.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetWaitingForExtensionAsync: Function0<Observable<Boolean>> {

    override fun invoke(): Observable<Boolean> {
        return Observable.just(5000L)
            .observeOn(Schedulers.io())
            .map(WaitingForExtensionWriter)
    }
}
