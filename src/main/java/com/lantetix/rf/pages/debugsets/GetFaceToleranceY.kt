/*
 * Wraps faceToleranceY in a single-item Observable; Observable.just reads the value when invoke
 * runs, not at subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

object GetFaceToleranceY : () -> Observable<Int> {
    override operator fun invoke(): Observable<Int> {
        return Observable.just(RFConstant.debugs.faceToleranceY)
    }
}
