/*
 * Emits the debug camera mode once, as it was when invoke was called, not as it is at
 * subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

object GetCameraMode: Function0<Observable<Int>> {

    override fun invoke(): Observable<Int> {
        return Observable.just(RFConstant.debugs.cameraMode)
    }
}
