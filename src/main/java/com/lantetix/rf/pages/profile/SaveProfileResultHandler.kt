/*
 * Handles the result of a profile save: it closes the progress dialog, re-syncs the edit state
 * with the view, and on success shows a confirmation.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

private class SaveProfileResultHandler(private val dialog:RxDialog, private val presenter:ProfilePresenter) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {

        dialog.dismiss()
        // Day theme is the fallback: only an activity that reports isDayTime() == false gets the
        // night style, while true or a null activity gets the day style.
        val builder = RxDialog.Builder(presenter.activity!!, if (presenter.activity?.isDayTime() == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
        // Edit mode flips and the confirmation is shown only on success, but the view is re-synced
        // on failure too.
        if (result)
            presenter.isEditing = !presenter.isEditing
        presenter.viewCtrl.setEditMode(presenter.isEditing)
        presenter.notifyDataSetChanged()

        // On failure nothing more is shown here, and the user is left in the same edit mode.
        if (result) builder
            .setTitle(RFConstant.LANG.getText("frag_profile_save_account_confirm_title"))
            .setIcon(R.drawable.ic_checkmark_in_circle)
            .setMessage(RFConstant.LANG.getText("frag_profile_save_account_confirm_desc"))
            .setPositiveButton(RFConstant.LANG.getText("frag_profile_save_account_confirm_yes")) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .create()
            .show()
    }
}
