/*
 * Inverts the differentiate write: a stored 0.8 gives (0.8 - 0.5) / 0.005 = 60. roundToInt, unlike
 * truncation, keeps float error such as 59.9999 from reading back as 59.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

import kotlin.math.roundToInt

/**
 * 人脸区分阈值
 * */
object GetFaceDifferentiateThreshold : () -> Observable<Int> {
    override fun invoke(): Observable<Int> {
        return Observable.just(((RFConstant.debugs.faceDifferentiateThreshold - 0.5f) / 0.005f).roundToInt())
    }
}
