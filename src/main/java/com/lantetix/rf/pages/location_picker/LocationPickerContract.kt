/*
 * Declares the three roles of the location picker: a view controller that shows place validity and
 * candidate addresses, a presenter driven by back, confirm and map picks, and an interactor that
 * returns address lookups as RxJava Observables.
 */
package com.lantetix.rf.pages.location_picker

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import kotlin.Pair

interface LocationPickerContract {
    interface ViewCtrl {
        fun placeValid(isValid: Boolean)
        fun displayPotential(addressList: List<Pair<LatLng, String>>)
    }
    interface Presenter {
        fun onConfirm()
        fun onPop()
        fun onPick(latLng: LatLng)
    }
    interface Interactor{
        fun getAddressPredict(address: String): Observable<List<Pair<LatLng, String>>>
        fun getAddressFromLatLng(latLng: LatLng): Observable<String>
    }
}
