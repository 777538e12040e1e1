/*
 * Inverts the similarity write: a stored 0.8 gives back progress 60. Rounding keeps float error
 * from dropping the result to 59.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

import kotlin.math.roundToInt

/**
 * 人脸相似度阈值
 * */
object GetFaceSimilarityThreshold : () -> Observable<Int> {
    override fun invoke(): Observable<Int> {
        return Observable.just(((RFConstant.debugs.faceSimilarityThreshold - 0.5f) / 0.005f).roundToInt())
    }
}
