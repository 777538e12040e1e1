/*
 * Declares the trip history screen's contract: a view-control role with no members, an interactor
 * that fetches trip history as an observable stream and hands out trip lists, and a presenter that
 * the view calls for help, navigation back, theme changes, its adapter and lifecycle events.
 */
package com.lantetix.rf.pages.trips.triphistory

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.trip.TripHistory
import com.lantetix.core.entities.user.ProfileHttp

import io.reactivex.Observable

interface TripHistoryContract {

    interface ViewCtrl {

    }

    interface Interactor {
        /**
         * Get observable of the trip history.
         */
        fun retrieveTripHistory(): Observable<ProfileHttp.Response.TripHistory>

        /**
         * get all trip
         */
        fun getAllTrips(): List<ProfileHttp.Response.TripArray>
        /**
         * cleanup all
         */
        fun onDestroy()

        /**
         * get valid trips
         */
        fun getValidTrips(): List<TripHistory>

        /**
         * get invalid trips
         */
        fun getInvalidTrips(): List<TripHistory>
    }

    interface Presenter {
        fun onHelpClicked()
        fun pop()

        /**
         * Get the adapter
         */
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>?

        fun onThemeChanged(inDayTheme: Boolean)
        /**
         * The fragment forwards its own onResume here, and calls onDestroy before its
         * super.onDestroy.
         */
        fun onResume()
        fun onDestroy()
    }
}
