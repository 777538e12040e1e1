/*
 * Formats a delay in milliseconds as text, so 500 becomes "500ms".
 */
package com.lantetix.rf.pages.debugsets

/**
 * 摄像头关闭延迟 UI 显示文案
 * */
internal object CameraCloseDelayLabel : (Int) -> String {
    override fun invoke(it: Int): String {
        return "${it}ms"
    }
}
