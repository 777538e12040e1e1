package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

internal object DebugInteractorInitConfig17 : (Int) -> Observable<Boolean> {
    override fun invoke(selectedIndex: Int): Observable<Boolean> {
        // Stores the selected index unchanged, so Config18 reads back the same position.
        RFConstant.debugs.cameraResolution = selectedIndex
        return Observable.just(true)
    }
}
