/*
 * Handles the profile modal's actions for one user. The activity is held only through a
 * WeakReference, so sendMessage does nothing once the activity is gone or its router is null;
 * otherwise it pushes a ChatFragment set to that user, with a bottom-slide animation.
 */
package com.lantetix.rf.pages.profile.modal

import androidx.fragment.app.Fragment
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.chat.one.ChatFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import java.lang.ref.WeakReference

class ProfileModalPresenter(
        rfActivity: RFActivity,
        private val user: RFUser
) : ProfileModalContract.Presenter {

    private val activityWeak: WeakReference<RFActivity> = WeakReference(rfActivity)
    private val activity: RFActivity?
        get() {
            return activityWeak.get()
        }

    override fun sendMessage() {
        activity?.router?.push(
                ChatFragment().setTarget(this.user) as Fragment, RFRouterHolder.Animation.BOTTOM_SLIDE
        )
    }

    override fun callVoIP() {
    }
}
