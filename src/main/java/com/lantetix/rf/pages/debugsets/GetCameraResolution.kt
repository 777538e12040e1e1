package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object GetCameraResolution : () -> Observable<Int> {
    /**
     * Reads the stored index with no offset, matching how SetCameraResolution writes it.
     */
    override fun invoke(): Observable<Int> = Observable.just(RFConstant.debugs.cameraResolution)
}
