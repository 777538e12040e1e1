/*
 * Maps a save result to true after it swaps dialogs. It closes the given dialog, then builds and
 * shows a cancelable confirmation with a localized title, message and positive button.
 */
package com.lantetix.rf.pages.profile

import android.content.DialogInterface

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

internal class ProfileSaveConfirmDialog(
    private val dialog: RxDialog,
    private val builder: RxDialog.Builder
) : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean  {
        dialog.dismiss()
        builder.setTitle(RFConstant.LANG.getText("frag_profile_save_account_confirm_title"))
            .setIcon(R.drawable.ic_checkmark_in_circle)
            .setMessage(RFConstant.LANG.getText("frag_profile_save_account_confirm_desc"))
            .setPositiveButton(
                RFConstant.LANG.getText("frag_profile_save_account_confirm_yes")
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .create()
            .show()
        // The incoming Boolean is ignored, so any value yields true.
        return true
    }
}
