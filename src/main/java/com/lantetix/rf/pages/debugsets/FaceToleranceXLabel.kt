/*
 * Formats a faceToleranceX value as a label; for example, 25 gives "25 degree".
 */
package com.lantetix.rf.pages.debugsets

object FaceToleranceXLabel : (Int) -> String {
    override operator fun invoke(value: Int): String {
        return "$value degree"
    }
}
