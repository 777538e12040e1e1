/*
 * Error callback that passes a throwable to RFLog under the ProfilePictureCell tag.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog

internal object ProfilePictureErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        RFLog.e("ProfilePictureCell", e)
    }
}
