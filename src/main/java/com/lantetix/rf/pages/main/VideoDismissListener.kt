/*
 * When the video dialog closes, sets the shared boolean, saves the video-dialog preference and
 * checks the camera permissions. If they are not all granted, it re-enables the main action, ends
 * the processing state and shows permission instructions. Otherwise it goes on to HOV verification
 * with the given incentive.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.utils.hasPermissions
import com.lantetix.rf.utils.widgets.VideoDialogDismissListener
import kotlin.jvm.internal.Ref

internal class VideoDismissListener(
    private val bool: Ref.BooleanRef,
    private val presenter: MainPresenter,
    private val incentive: RFIncentive?) : VideoDialogDismissListener{
    override fun onVideoDialogDismissed() {
        bool.element = true
        RFPreferenceProvider.saveVideoDialog(RFApplication.INSTANCE)
        val requestedPermissions = presenter.interactor.getCameraPermissions()
        val isEnabled = presenter.activity?.hasPermissions(requestedPermissions)
                            ?.values?.let { it.isNotEmpty() && it.all { bool -> bool } } ?: false
        if(!isEnabled){
            presenter.viewCtrl?.setMainAction(true)
            presenter.viewCtrl?.presentProcessing(false)
            presenter.showPermissionInstruction(requestedPermissions)
        }else{
            presenter.verifyHOV(incentive)
        }
    }
}
