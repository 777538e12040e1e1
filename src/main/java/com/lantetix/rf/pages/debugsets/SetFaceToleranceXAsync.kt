/*
 * Emits the value, switches to the io scheduler, stores it with a FaceToleranceXSetter built from
 * the same value and emits true; for example, 30 sets faceToleranceX to 30.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetFaceToleranceXAsync : (Int) -> Observable<Boolean> {
    override operator fun invoke(value: Int): Observable<Boolean> {
        return Observable.just(value)
            .observeOn(Schedulers.io())
            .map(FaceToleranceXSetter(value))
    }
}
