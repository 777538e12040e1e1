/*
 * Declares the MVP contract for the car screen: the view controller updates the car and its name
 * and hides the progress dialog, the interactor supplies and deletes vehicles as observables, and
 * the presenter handles lifecycle, refresh, edit mode, deletion by position, navigation and theme
 * changes. AttributeType pairs two constants with integer codes.
 */
package com.lantetix.rf.pages.profile.vehicle.car

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.rf.entities.internal.ResPackage
import io.reactivex.Observable

interface CarContract {

    /**
     * Each constant carries a fixed integer code, 0 or 1, read through code.
     */
    enum class AttributeType(val code: Int) {
        COMPLETED_SURVEYS(0),
        ACTIVE_SURVEYS(1)
    }

    interface ViewCtrl {

        fun updateCar(context: Context)

        fun hideProgressDialog()

        fun updateName(newName: String)

    }

    interface Interactor {

        fun onDestroy()

        fun isVehicleEditable(): Boolean
        fun displayVehicle(): Observable<List<VehicleInfo>>
        /**
         * Takes a nullable vehicle; CarInteractor answers null with an emitted false.
         */
        fun deleteVehilce(vehicleInfo: VehicleInfo?): Observable<Boolean>

    }

    interface Presenter {

        fun onResume()

        fun onDestroy()

        fun onRefresh()

        fun getAdapter(): RecyclerView.Adapter<*>

        fun updateCarNameValue(value: Int)

        fun isVehicleEditable(): Boolean

        fun enableEditMode()

        fun disableEditMode()

        fun onDelete(position: Int)

        fun addNewVehicle()

        fun profile()

        fun pop(inDayTime: Boolean)

        fun onThemeChange(resPack: ResPackage, inDayTime: Boolean)

    }

}
