/*
 * Turns the stored 0 to 255 value into a rounded percent: 117 gives 117 * 100 / 255 = 45.9, shown
 * as 46. Setting 46 writes 117 again.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable

import kotlin.math.roundToInt

/**
 * 白色遮罩透明度（0-255 换算为百分比）
 * */
object GetWhiteCoverTransparency : () -> Observable<Int> {
    override fun invoke(): Observable<Int> {
        return Observable.just(RFConstant.debugs.whiteCoverTransparency).map { (it * 100 / 255f).roundToInt() }
    }
}
