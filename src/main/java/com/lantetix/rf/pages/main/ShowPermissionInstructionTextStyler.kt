/*
 * A function object that styles a text view as the permission instruction. It sets the localized
 * description, a medium text size, the region's primary text color and centered alignment, so it
 * can be passed wherever an (AppCompatTextView) -> Unit is expected.
 */
package com.lantetix.rf.pages.main

import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

internal class ShowPermissionInstructionTextStyler(private val activity: RFActivity) : (AppCompatTextView) -> Unit {
    override fun invoke(textView: AppCompatTextView) {
        textView.text = RFConstant.LANG.getText("frag_main_permission_desc")
        // getDimension already returns pixels scaled for the display, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        val pxMed = activity.resources.getDimension(R.dimen.text_m)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxMed)
        textView.setTextColor(RFRegionProvider.getResPack(activity).colorText.primary)
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
    }
}
