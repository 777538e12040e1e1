/*
 * Copies the app config similarity threshold into the debug settings. The config value is read at
 * invoke; the write runs on an io thread at subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 人脸相似度阈值 重置
 * */
object ResetFaceSimilarityThresholdAsync : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        return Observable.just(RFConstant.APP_CONFIG.faceSimilarityThreshold).observeOn(Schedulers.io()).map {
            // The full name is needed because RFConstant here refers to the core object.
            com.lantetix.rf.utils.RFConstant.debugs.faceSimilarityThreshold = it
            true
        }
    }
}
