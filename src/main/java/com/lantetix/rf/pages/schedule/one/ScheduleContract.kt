/*
 * Defines the three roles of a single-schedule edit screen. The view shows edit mode and the
 * departure and arrival text, and toggles their suggestion lists. The presenter turns user input
 * and lifecycle events into calls. The interactor holds an RFSchedule.Builder and does the address
 * lookups, saving and deleting, all returned as Observables. Typed address fragments go to the
 * interactor through feedAddressPartial, and suggestions come back on the stream from
 * subscribeAddressAutoFill.
 */
package com.lantetix.rf.pages.schedule.one

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.entities.schedules.RFSchedule

import io.reactivex.Observable

import java.util.Date

import kotlin.Pair

interface ScheduleContract {

    interface ViewCtrl {

        fun setEditMode(enableEdit: Boolean)
        fun setDeparture(address: String?)
        fun setDepartureList(isVisible: Boolean)
        fun setArrival(address: String?)
        fun setArrivalList(isVisible: Boolean)
    }

    interface Presenter {

        fun onResume()
        fun onDestroy()
        fun onPop()
        fun onDelete()
        fun onEditOrSave()
        fun onNameInput(name: String?)
        fun onDepartureInput(partial: String?)
        fun onArrivalInput(partial: String?)
        fun onDeparturePick()
        fun onArrivalPick()
        fun onAddressSwap()
        fun getDepartureAdapter(): RecyclerView.Adapter<*>
        fun getArrivalAdapter(): RecyclerView.Adapter<*>
        fun getDateFieldAdapter(): RecyclerView.Adapter<*>
    }

    interface Interactor {

        val builder: RFSchedule.Builder
        fun setName(name: String?)
        fun feedAddressPartial(partial: String)
        fun clearSchedule(dayOfWeek: RFSchedule.WeekDay)
        fun setSchedule(date: Date)
        fun setSchedule(dayOfWeek: RFSchedule.WeekDay, hourOfDay: Int, minutes: Int)
        fun setDeparture(latLng: LatLng, address: String)
        fun setArrival(latLng: LatLng, address: String)
        /**
         * Returns the two address strings after the swap, so the view can show them without
         * another lookup.
         */
        fun swapAddress(): Pair<String?, String?>

        fun saveSchedule(): Observable<Boolean>
        fun deleteSchedule(): Observable<Boolean>
        fun subscribeAddressAutoFill(): Observable<Map<String, Pair<String, Int>>>
        /**
         * Two lookups: a place id yields coordinates plus a text address, while coordinates yield
         * only the text.
         */
        fun getAddress(placeId: String): Observable<Pair<LatLng, String>>
        fun getAddress(latLng: LatLng): Observable<String>
    }
}
