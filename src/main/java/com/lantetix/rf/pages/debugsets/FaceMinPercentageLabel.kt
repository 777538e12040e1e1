/*
 * Shows progress halved as a percent: 30 gives 15.0%, the 0.15 that FaceMinPercentageSetter
 * stores.
 */
package com.lantetix.rf.pages.debugsets

object FaceMinPercentageLabel: Function1<Int, String> {

    override fun invoke(it: Int): String {
        return String.format("%.1f%%", it/2f);
    }
}
