package com.lantetix.rf.pages.entry.frontier

import com.lantetix.rf.apis.abstracts.RFActivity

import java.lang.ref.WeakReference

/**
 * Holds its activity only through a weak reference, so the presenter doesn't keep that activity
 * reachable. onDestroy clears the reference, after which the activity getter returns null. The
 * view controller is kept as an ordinary strong field.
 */
class FrontierPresenter constructor(rfActivity: RFActivity,
                                    private val viewCtrl: FrontierContract.ViewCtrl
): FrontierContract.Presenter {
    private val activityWeak = WeakReference(rfActivity)
    private val activity get() = activityWeak.get()

    override fun onDestroy() {
        activityWeak.clear()
    }

    fun setRawData(raw: String) {
    }


    private fun textFromGoogleMap(raw: String) = Unit


    private fun textIdentifier(raw: String) {

    }
}
