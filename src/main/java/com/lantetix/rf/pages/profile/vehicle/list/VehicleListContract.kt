/*
 * Contract between the vehicle list page and its presenter: lifecycle, adapter, add and back.
 */
package com.lantetix.rf.pages.profile.vehicle.list

import androidx.recyclerview.widget.RecyclerView

interface VehicleListContract {

    interface ViewCtrl {

    }

    interface Presenter {

        fun onResume()

        fun onPause()

        fun getAdapter(): RecyclerView.Adapter<*>

        fun addNewVehicle()

        fun pop()

    }

}
