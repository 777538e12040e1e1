/*
 * Loads and deletes vehicles for the car screen. displayVehicle emits the vehicles of the user
 * given at construction, while deletion calls the HTTPS provider and, on success, removes the
 * vehicle from RFUserProvider.currentUser() and calls notifyChanged on that user. Whether vehicles
 * may be edited comes from the app configuration, and onDestroy clears the lazily created
 * disposable container.
 */
package com.lantetix.rf.pages.profile.vehicle.car

import android.content.Context
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CarInteractor(private val user: RFUser, context: Context) : CarContract.Interactor {

    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun displayVehicle(): Observable<List<VehicleInfo>> {
        // Emits the list once as a single item, then completes.
        return Observable.just(user.vehicles)
    }

    override fun isVehicleEditable(): Boolean {
        return RFConstant.APP_CONFIG.isVehicleEditable
    }

    override fun deleteVehilce(vehicleInfo: VehicleInfo?): Observable<Boolean> {
        // A null vehicle or a vehicle with a null id skips the network call.
        val id = vehicleInfo?.id
        return if (id != null) {
            return RFHttpsProvider.get().removeVehicleCall(id)
                .observeOn(Schedulers.io())
                .map { it.status }
                .map { isDeleted ->
                    if (isDeleted) {

                        // Looks up the vehicle by id; an index of -1 means it is no longer in the
                        // list, which leaves the list unchanged but still emits true.
                        val index = RFUserProvider.currentUser().vehicles.indexOfFirst {
                                    it.id == id
                                }

                        if (index >= 0) {
                            RFUserProvider.currentUser().vehicles.removeAt(index)
                            RFUserProvider.currentUser().notifyChanged()
                        }
                        isDeleted
                    } else {
                        // A false status leaves the local vehicle list untouched.
                        isDeleted
                    }

                }
        } else {
            Observable.just(false)
        }
    }

}
