/*
 * Shows progress halved as a percent: 100 gives 50.0%, the 0.5 that SetRealnessThresholdAsync
 * stores.
 */
package com.lantetix.rf.pages.debugsets

internal object RealnessThresholdLabel : (Int) -> String {
    override fun invoke(progress: Int): String {
        return "%.1f%%".format(progress / 2f)
    }
}
