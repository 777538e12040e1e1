/*
 * Writes the mode on an io thread at subscription, through a CameraModeSetter built with the same
 * value the stream emits.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetCameraModeAsync: Function1<Int, Observable<Boolean>> {

    override fun invoke(it: Int): Observable<Boolean> {
        return Observable.just(it)
            .observeOn(Schedulers.io())
            .map(CameraModeSetter(it))
    }
}
