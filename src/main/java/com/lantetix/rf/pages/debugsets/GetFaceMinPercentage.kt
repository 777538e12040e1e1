/*
 * Emits the entry face minimum percentage as slider progress, read once when invoked; the exit
 * value is not read.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import kotlin.math.roundToInt

object GetFaceMinPercentage: Function0<Observable<Int>> {

    override fun invoke(): Observable<Int> {
        // Reverses the /200f scaling, e.g. 0.5 * 200 rounds to 100.
        return Observable.just((RFConstant.debugs.faceMinPercentageEntry*200).roundToInt())
    }
}
