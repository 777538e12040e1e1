/*
 * Handles a failed picture save: it logs the throwable under the cell's class name and clears the
 * cell's cameraLaunched flag.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import kotlin.jvm.internal.Lambda

internal class ProfilePictureCellSaveErrorHandler(
    private val cell: ProfilePresenter.ProfilePictureCell,
) : Lambda<Unit>(1), Function1<Throwable?, Unit> {

    override fun invoke(t: Throwable?) {
        RFLog.e(cell.javaClass.simpleName, t!!)
        cell.cameraLaunched = false
    }
}
