/*
 * Starts with one WebFragment built from the title and url strings of the required "bundle" intent
 * extra; a missing extra throws.
 */
package com.lantetix.rf.pages.web

import androidx.fragment.app.Fragment
import com.lantetix.rf.apis.abstracts.RFActivity

class WebActivity : RFActivity() {
    val TAG = this.javaClass.simpleName
    override fun lazyInitials() {}
    override fun setFirstPage(): Fragment {
        var bundle = this.intent.getBundleExtra("bundle")!!
        var title = bundle.getString("title")
        var url = bundle.getString("url")

        // The templates turn a missing title or url into the text "null".
        return WebFragment().setTitle("${title}").setUrl("${url}")
    }
}
