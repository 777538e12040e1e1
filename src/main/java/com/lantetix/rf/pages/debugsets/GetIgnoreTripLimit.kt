/*
 * Emits the ignore trip limit flag once, as it was when invoke was called.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

object GetIgnoreTripLimit: Function0<Observable<Boolean>> {

    override fun invoke(): Observable<Boolean> {
        return Observable.just(RFConstant.debugs.ignoreTripLimit)
    }
}
