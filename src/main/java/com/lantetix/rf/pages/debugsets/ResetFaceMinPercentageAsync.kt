/*
 * Sets the entry and exit minimums back to their app config values in two io streams. Each stream
 * may run on its own io thread, so the order of the two writes is not fixed. The merged results
 * are ANDed into a single true after both finish.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ResetFaceMinPercentageAsync: Function0<Observable<Boolean>> {

    override fun invoke(): Observable<Boolean> {
        val entry = Observable.just(RFConstant.APP_CONFIG.faceMinPercentageEntry)
            .observeOn(Schedulers.io())
            .map(FaceMinPercentageEntryWriter)
        val exit = Observable.just(RFConstant.APP_CONFIG.faceMinPercentageExit)
            .observeOn(Schedulers.io())
            .map(FaceMinPercentageExitWriter)
        return entry.mergeWith(exit)
            .reduce(){
                t1 , t2 ->
                t1 && t2
            }
            .toObservable()
    }
}
