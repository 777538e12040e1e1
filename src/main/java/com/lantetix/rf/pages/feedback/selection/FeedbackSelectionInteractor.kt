/*
 * Builds the help menu entries from the ordered keys in RFConstant.helpMenuItems, turning each
 * known key into a SelectionItem with an icon, a localised label and a click action. The list is
 * built once, on first access to selections. Click actions open a tip sheet, push a web page or a
 * feedback form onto the view's router. The contact action reads screenshot when it runs, not when
 * the list is built.
 */
package com.lantetix.rf.pages.feedback.selection

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.tipsheet.TipSheetRequest
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.pages.feedback.FeedbackContract.Selection.Interactor
import com.lantetix.rf.pages.feedback.FeedbackContract.Selection.SelectionItem
import com.lantetix.rf.pages.feedback.form.FeedbackFragment
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.utils.RFConstant as RFAppConstant

class FeedbackSelectionInteractor : Interactor{

    override var screenshot: Uri? = null

    /**
     * Built on first read and then reused. The same mutable list is returned to every caller.
     */
    override val selections:MutableList<SelectionItem> by lazy { initSelections() }

    private fun initSelections():MutableList<SelectionItem>{
        // Order follows the configured keys, and unknown keys are dropped. For example, keys faq,
        // x, contact give two items: faq, then contact.
        return RFConstant.helpMenuItems.toList().mapNotNull {
            when(it){
                "tipsheet" -> {
                    // The action casts its view argument to AppCompatActivity to launch the tip
                    // sheet.
                    SelectionItem(R.drawable.ic_group_verification, RFAppConstant.LANG.getText("frag_feedback_select_tips")) { view ->
                        val ids = listOf(99) + RFAppConstant.APP_CONFIG.tipsheetOnboarding
                        TipSheetRequest()
                            .setImage(TipSheetV2.load(view, ids))
                            .launch(view as AppCompatActivity, object : LanteTixCallback.Result<Boolean>{
                                // The result and any failure are both ignored, so nothing follows
                                // when the sheet closes or fails.
                                override fun onResult(result: Boolean) {}
                                override fun onFailure(error: Throwable) {}
                            })
                    }
                }
                "privacy" -> {
                    SelectionItem(R.drawable.ic_lock, RFAppConstant.LANG.getText("frag_feedback_selection_privacy")) { view ->
                        val f = WebFragment.newInstance().setUrl(RFAppConstant.APP_CONFIG.privacyUrl)
                        view.router.push(f)
                    }
                }
                "faq" -> {
                    SelectionItem(R.drawable.ic_faq, RFAppConstant.LANG.getText("frag_faq_selection_label")) { view ->
                        val f = WebFragment.newInstance().setUrl(RFAppConstant.APP_CONFIG.faqUrl)
                        view.router.push(f)
                    }
                }
                "contact" -> {
                    SelectionItem(FeedbackMethod.CONTACT_US.icon, FeedbackMethod.CONTACT_US.title) { view ->
                        val f = FeedbackFragment().setFeedbackMethod(FeedbackMethod.CONTACT_US)
                        // A single Uri is wrapped in an array and spread into the setter's vararg
                        // parameter. No screenshot is attached when the value is null.
                        screenshot?.let { f.setScreenshot(*arrayOf(it)) }
                        // The !! assumes currentTrip() returns a trip with an id whenever
                        // isTripExist() is true.
                        if(LanteTix.get().isTripExist()) f.setTripId(RFTripProvider.currentTrip()?.tripId!!)
                        view.router.push(f)
                    }
                }
                else -> null
            }
        }.toMutableList()
    }

}
