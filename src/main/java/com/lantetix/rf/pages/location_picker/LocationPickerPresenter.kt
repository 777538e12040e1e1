/*
 * Remembers the last picked coordinate and returns it through the activity's router on confirm;
 * back returns null instead.
 */
package com.lantetix.rf.pages.location_picker

import com.google.android.gms.maps.model.LatLng
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFRouterHolder
import java.lang.ref.WeakReference

class LocationPickerPresenter(rfActivity: RFActivity, private val viewCtrl: LocationPickerContract.ViewCtrl): LocationPickerContract.Presenter {

    /**
     * Held weakly, so if the activity is gone, onPop and onConfirm do nothing.
     */
    private val activityWeak = WeakReference(rfActivity)
    private val activity: RFActivity?
        get() = activityWeak.get()

    /**
     * Null until the first pick, so confirming before any pick pops with null.
     */
    private var latLng: LatLng? = null

    override fun onPop() {
        activity?.router?.popWith(null)
    }

    override fun onConfirm() {
        activity?.router?.popWith(latLng)
    }
    override fun onPick(latLng: LatLng) {
        this.latLng = latLng
    }
}
