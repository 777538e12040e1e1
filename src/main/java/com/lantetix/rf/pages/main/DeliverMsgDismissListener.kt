package com.lantetix.rf.pages.main

import android.content.DialogInterface

/**
 * OnDismissListener uit checkDeliverMsg.
 * Verbergt de processing-indicator en roept readyToCarpool() aan.
 */
class DeliverMsgDismissListener(
    private val presenter: MainPresenter
) : DialogInterface.OnDismissListener {
    /**
     * Any dismissal, not only a button press, hides the indicator and continues to readyToCarpool.
     */
    override fun onDismiss(dialog: DialogInterface) {
        presenter.viewCtrl?.presentProcessing(false)
        presenter.readyToCarpool()
    }
}
