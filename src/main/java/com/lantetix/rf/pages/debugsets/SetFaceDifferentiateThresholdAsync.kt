/*
 * Converts progress to a threshold on an io thread at subscription: 60 gives 0.005 * 60 + 0.5 =
 * 0.8, which GetFaceDifferentiateThreshold turns back into 60.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 人脸区分阈值
 * */
internal object SetFaceDifferentiateThresholdAsync : (Int) -> Observable<Boolean> {
    override fun invoke(progress: Int): Observable<Boolean> {
        return Observable.just(progress).observeOn(Schedulers.io()).map {
            RFConstant.debugs.faceDifferentiateThreshold = progress * 0.005f + 0.5f
            true
        }
    }
}
