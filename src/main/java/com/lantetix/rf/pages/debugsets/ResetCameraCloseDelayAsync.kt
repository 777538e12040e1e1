/*
 * Sets the core RFConstant camera close delay to 2000, which GetCameraCloseDelay then reads back.
 * The write runs in map on an io thread, only after subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 重置摄像头关闭延迟
 * */
object ResetCameraCloseDelayAsync : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        return Observable.just(2000L).observeOn(Schedulers.io()).map {
            RFConstant.cameraCloseDelay = it
            true
        }
    }
}
