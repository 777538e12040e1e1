/*
 * Resets faceToleranceX to DEFAULT_FACE_TOLERANCE_X, 25, by passing it through
 * FaceToleranceXWriter on the io scheduler. The stream emits the writer's true once the value is
 * stored.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetFaceToleranceXAsync : () -> Observable<Boolean> {
    const val DEFAULT_FACE_TOLERANCE_X = 25
    override operator fun invoke(): Observable<Boolean> {
        return Observable.just(DEFAULT_FACE_TOLERANCE_X)
            .observeOn(Schedulers.io())
            .map(FaceToleranceXWriter)
    }
}
