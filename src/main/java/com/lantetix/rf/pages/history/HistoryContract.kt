/*
 * Declares the history page's roles: an interactor that fetches and keeps trips, an empty view
 * marker, and a presenter that supplies the list adapter and handles lifecycle and back.
 */
package com.lantetix.rf.pages.history

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.trip.TripHistory

import io.reactivex.Observable

interface HistoryContract {
    interface Interactor {
        fun getAllTrips(): List<TripHistory>
        fun getValidTrips(): List<TripHistory>
        fun getInvalidTrips(): List<TripHistory>
        /**
         * The Boolean tells whether this call started a fetch that then completed.
         */
        fun retrieveHistory(): Observable<Boolean>
        fun onDestroy()
    }

    interface ViewCtrl {}

    interface Presenter {
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun onResume()
        fun pop()
        fun onDestroy()
    }
}
