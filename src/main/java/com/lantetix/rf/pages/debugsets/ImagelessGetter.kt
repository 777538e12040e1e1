/*
 * Wraps the imageless flag in a single-item Observable; Observable.just reads it when invoke runs,
 * not at subscription.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable

object ImagelessGetter : () -> Observable<Boolean> {
    override operator fun invoke(): Observable<Boolean> {
        return Observable.just(RFConstant.debugs.imageless)
    }
}
