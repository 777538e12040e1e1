/*
 * Emits the value, switches to the io scheduler, stores it with a FaceToleranceYSetter built from
 * the same value and emits true; for example, 45 sets faceToleranceY to 45.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object SetFaceToleranceYAsync : (Int) -> Observable<Boolean> {
    override operator fun invoke(value: Int): Observable<Boolean> {
        return Observable.just(value)
            .observeOn(Schedulers.io())
            .map(FaceToleranceYSetter(value))
    }
}
