/*
 * Turns the stored milliseconds into whole seconds; integer division truncates, so both 5000 and
 * 5500 read as 5.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

object GetWaitingForExtension: Function0<Observable<Int>> {

    override fun invoke(): Observable<Int> {
        return Observable.just((RFConstant.debugs.waitingForExtension/1000).toInt())
    }
}
