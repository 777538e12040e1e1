/*
 * Labels a resolution index; index 2 and any unlisted index, even a negative one, fall to 1080p.
 */
package com.lantetix.rf.pages.debugsets

internal object CameraResolutionLabel : (Int) -> String {
    override fun invoke(index: Int): String {
        return when (index) {
            0 -> "600p"
            1 -> "720p"
            3 -> "1440p"
            else -> "1080p"
        }
    }
}
