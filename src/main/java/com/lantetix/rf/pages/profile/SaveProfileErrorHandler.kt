/*
 * On any failure it swaps the open dialog's message for the network-error text; the error's own
 * details are not used.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.utils.RFConstant

private class SaveProfileErrorHandler(private val dialog:RxDialog) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {

        dialog.setMessage(RFConstant.LANG.getText("general_error_network_desc"))
    }
}
