package com.lantetix.rf.pages.main.notation

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.entities.EmitableEvent

import io.reactivex.Observable

/**
 * (!) Notation Contract
 *
 * Interface of the user notation process communication
 */
 interface NotationContract {
    /**
     * ViewCtrl implementation
     */
   interface ViewCtrl

    /**
     * Presenter implementation
     */
   interface Presenter {
       /**
        * Called from the view's onResume so both notices are rebuilt from the current Bluetooth
        * and location status each time the screen returns. This catches changes made in system
        * settings while the app was paused, since no event may have arrived for them.
        */
       fun onResume()

        /**
         * Get the source of the recycler view
         *
         * @return the adapter
         */
        fun getRecyclerAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>

        /**
         * Get the recycler view decorator
         *
         * @return the decorator
         */
        fun getDecorator(): RecyclerView.ItemDecoration

        /**
         * Communicate when the component gets destroyed
         */
        fun onDestroy()
    }

    /**
     * Interactor implementation
     */
    interface Interactor {
        /**
         * Get an bluetooth status
         *
         * @return the bluetooth status
         */
        fun getBluetoothStatus(): Boolean

        /**
         * Get an location status
         *
         * @return the location status
         */
        fun getLocationStatus(): Boolean

        /**
         * Turn on the bluetooth adapter
         */
        fun openBluetooth(): Boolean

        /**
         * Turn on the location awareness
         */
        fun openLocation()

        /**
         * Transform this compontent into an observable
         *
         * @return the observable of this component
         */
        fun toObservable(): Observable<EmitableEvent>

        /**
         * Communicate when the component gets destroyed
         */
        fun onDestroy()
    }
}
