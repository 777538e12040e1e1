/*
 * Turns a percent into the stored 0 to 255 value on an io thread: 46 gives 46 * 255 / 100 = 117.3,
 * rounded to 117; 100 gives 255.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToInt

/**
 * 白色遮罩透明度（百分比换算为 0-255）
 * */
internal object SetWhiteCoverTransparencyAsync : (Int) -> Observable<Boolean> {
    override fun invoke(progress: Int): Observable<Boolean> {
        return Observable.just(progress).observeOn(Schedulers.io()).map {
            RFConstant.debugs.whiteCoverTransparency = (progress * 255 / 100f).roundToInt()
            true
        }
    }
}
