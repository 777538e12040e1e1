/*
 * Acts as a save-gate check: a true result passes straight through, while false shows a themed
 * notice that the edit was declined and returns false.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant

private class EditOrSaveVerifiedHandler(private val presenter:ProfilePresenter) : (Boolean) -> Boolean {

    override fun invoke(result:Boolean) : Boolean
    {
        return if (result) true
        else
        {
            // Dialog theme follows the activity's day/night state, and the only button just
            // dismisses the dialog.
            RxDialog.Builder(presenter.activity!!, if (presenter.activity!!.isDayTime()) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(RFConstant.LANG.getText("frag_profile_edit_decline_title"))
                .setMessage(RFConstant.LANG.getText("frag_profile_edit_decline_content"))
                .setNeutralButton(RFConstant.LANG.getText("frag_profile_edit_decline_dismiss")) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()

            false
        }
    }
}
