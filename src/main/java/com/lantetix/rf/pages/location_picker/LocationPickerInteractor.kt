/*
 * Implements the picker contract's Interactor, whose methods are declared to return address
 * predictions for a query and an address for a coordinate as RxJava Observables.
 */
package com.lantetix.rf.pages.location_picker

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import kotlin.Pair

class LocationPickerInteractor: LocationPickerContract.Interactor {
    override fun getAddressPredict(address: String): Observable<List<Pair<LatLng, String>>> {
        TODO("not implemented")
    }

    override fun getAddressFromLatLng(latLng: LatLng): Observable<String> {
        TODO("not implemented")
    }
}
