/*
 * Sets the debug camera mode to 0 by mapping it through CameraModeWriter on an io thread, once the
 * result is subscribed.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetCameraModeAsync: Function0<Observable<Boolean>> {

    override fun invoke(): Observable<Boolean> {
        return Observable.just(0)
            .observeOn(Schedulers.io())
            .map(CameraModeWriter)
    }
}
