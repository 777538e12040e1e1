/*
 * Shows FrontierFragment built from the launching intent, stays open when touched outside its
 * window, and simply finishes on back press rather than going through the router.
 */
package com.lantetix.rf.pages

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.entry.frontier.FrontierFragment

class FrontierActivity : RFActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setFirstPage(): Fragment {
        return FrontierFragment()
            .setData(intent)
    }

    override fun lazyInitials() {
        setFinishOnTouchOutside(false)
    }

    override fun onBackPressed() {
        finish()
    }
}
