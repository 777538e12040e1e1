/*
 * Resets faceToleranceY to DEFAULT_FACE_TOLERANCE_Y, 40, by passing it through
 * FaceToleranceYWriter on the io scheduler. The stream emits the writer's true once the value is
 * stored.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetFaceToleranceYAsync : () -> Observable<Boolean> {
    const val DEFAULT_FACE_TOLERANCE_Y = 40
    override operator fun invoke(): Observable<Boolean> {
        return Observable.just(DEFAULT_FACE_TOLERANCE_Y)
            .observeOn(Schedulers.io())
            .map(FaceToleranceYWriter)
    }
}
