/*
 * Copies the app config realness fraction unchanged into the debug settings. The config value is
 * read at invoke; the write runs on an io thread at subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal object ResetRealnessThresholdAsync : () -> Observable<Boolean> {
    override fun invoke(): Observable<Boolean> {
        return Observable.just(RFConstant.APP_CONFIG.realnessThreshold)
            .observeOn(Schedulers.io())
            .map {
                // The full name is needed because RFConstant here refers to the core object.
                com.lantetix.rf.utils.RFConstant.debugs.realnessThreshold = it
                true
            }
    }
}
