/*
 * Converts progress to a similarity threshold on an io thread at subscription: 100 gives 0.005 *
 * 100 + 0.5 = 1.0, which the label shows as 100.0%.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 人脸相似度阈值
 * */
internal object SetFaceSimilarityThresholdAsync : (Int) -> Observable<Boolean> {
    override fun invoke(progress: Int): Observable<Boolean> {
        return Observable.just(progress).observeOn(Schedulers.io()).map {
            RFConstant.debugs.faceSimilarityThreshold = progress * 0.005f + 0.5f
            true
        }
    }
}
