/*
 * Writes the resolution index on an io thread at subscription, while SetCameraResolution writes
 * during invoke itself; both yield a single true.
 */
package com.lantetix.rf.pages.debugsets

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import com.lantetix.rf.utils.RFConstant

internal object ResetCameraResolutionAsync : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        // Resets to index 2, which CameraResolutionLabel labels 1080p.
        return Observable.just(2)
            .observeOn(Schedulers.io())
            .map {
                RFConstant.debugs.cameraResolution = it
                true
            }
    }
}
