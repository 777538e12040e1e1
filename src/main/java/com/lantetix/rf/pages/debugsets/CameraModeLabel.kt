/*
 * Turns a camera mode index into its debug label; 0 to 4 have names, and every other index reads
 * Night Portrait.
 */
package com.lantetix.rf.pages.debugsets

object CameraModeLabel: Function1<Int, String> {

    override fun invoke(it: Int): String {
        return when(it){
            0 -> "Default"
            1 -> "Action"
            2 -> "HDR"
            3 -> "Face Priority"
            4 -> "Portrait"
            else-> "Night Portrait"
        }
    }
}
