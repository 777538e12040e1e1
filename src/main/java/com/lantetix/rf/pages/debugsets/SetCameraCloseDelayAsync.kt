/*
 * Writes the value as a Long into the core RFConstant close delay on an io thread once subscribed;
 * GetCameraCloseDelay reads it back unchanged.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 设置摄像头关闭延迟（毫秒）
 * */
object SetCameraCloseDelayAsync : (Int) -> Observable<Boolean> {
    override fun invoke(value: Int): Observable<Boolean> {
        return Observable.just(value).observeOn(Schedulers.io()).map {
            RFConstant.cameraCloseDelay = value.toLong()
            true
        }
    }
}
