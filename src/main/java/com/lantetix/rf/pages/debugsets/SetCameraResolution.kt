package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object SetCameraResolution : (Int) -> Observable<Boolean> {
    override fun invoke(selectedIndex: Int): Observable<Boolean> {
        // Stores the selected index unchanged, so GetCameraResolution reads back the same position.
        RFConstant.debugs.cameraResolution = selectedIndex
        return Observable.just(true)
    }
}
