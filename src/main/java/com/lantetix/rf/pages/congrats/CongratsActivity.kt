/*
 * Hosts the congratulations screen by giving the base activity a new CongratsFragment as its first
 * page.
 */
package com.lantetix.rf.pages.congrats

import androidx.fragment.app.Fragment

import com.lantetix.rf.apis.abstracts.RFActivity

class CongratsActivity: RFActivity() {
    override fun lazyInitials() {}

    override fun setFirstPage(): Fragment {
        return CongratsFragment.newInstance()
    }
}
