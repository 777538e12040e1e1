/*
 * Formats a faceToleranceY value as a label; for example, 40 gives "40 degree".
 */
package com.lantetix.rf.pages.debugsets

object FaceToleranceYLabel : (Int) -> String {
    override operator fun invoke(value: Int): String {
        return "$value degree"
    }
}
