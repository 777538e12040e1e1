/*
 * Emits the camera close delay from the core RFConstant, not from the debug settings, narrowed
 * from Long to Int; after a reset this is 2000.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable

/**
 * 读取摄像头关闭延迟
 * */
object GetCameraCloseDelay : () -> Observable<Int> {
    override fun invoke(): Observable<Int> {
        return Observable.just(RFConstant.cameraCloseDelay.toInt())
    }
}
