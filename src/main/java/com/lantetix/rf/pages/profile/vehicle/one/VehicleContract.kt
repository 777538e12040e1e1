/*
 * Declares the three roles of a single-vehicle profile screen: a view that switches edit mode and
 * receives updated vehicle data, a presenter for user input and screen actions, and an interactor
 * that holds the edited fields, checks plate and transponder text and returns RxJava streams for
 * saving and deleting. Boolean results on the input methods report whether the text was accepted.
 */
package com.lantetix.rf.pages.profile.vehicle.one

import android.net.Uri
import android.widget.BaseAdapter
import com.lantetix.core.entities.user.VehicleInfo
import io.reactivex.Observable

interface VehicleContract {
    interface ViewCtrl {
        fun switchEditMode(isEdit: Boolean)
        fun onVehicleUpdated(vehicleInfo: VehicleInfo)
    }

    interface Presenter {
        fun onPreferred()
        fun onDelete()
        fun onCheckVehicles(isFirstSave: Boolean)
        fun onFirstSave()
        fun stateAdapter(): BaseAdapter
        fun indexOfState(state: String?): Int
        fun onStateSelected(position: Int)
        fun onLicensePlateInput(plateNumber: String?): Boolean
        fun onTransponderInput(transponder: String?): Boolean
        fun onNicknameInput(nickname: String?)
        fun editOrSave()
        fun closeKeyboard()
        fun pop()
        fun showProfile()
        fun showAccountSetupComplete()
        fun onDestroy()
        fun getTransponderPlaceholder(): Uri?
    }

    interface Interactor {
        fun setAsPreferred()
        fun selectState(position: Int)
        fun setLicensePlate(plateNumber: String?): Boolean
        fun setTransponder(transponder: String?): Boolean
        fun setNickname(nickname: String?)
        /**
         * Pairs of state code and display name; positions given to selectState and onStateSelected
         * index this list.
         */
        val stateSet: List<Pair<String, String>>
        fun verifyAndSubmit(): Observable<VehicleInfo>
        fun deleteVehilce(): Observable<Boolean>
    }
}
