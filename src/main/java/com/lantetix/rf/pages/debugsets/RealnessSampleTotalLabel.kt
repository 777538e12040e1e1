/*
 * Labels a sample count in frames: 10 shows as 10 frame(s).
 */
package com.lantetix.rf.pages.debugsets

internal object RealnessSampleTotalLabel : (Int) -> String {
    override fun invoke(progress: Int): String {
        return "$progress frame(s)"
    }
}
