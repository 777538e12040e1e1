/*
 * Declares the calls of a page that checks a typed transponder against a pattern and returns it.
 */
package com.lantetix.rf.pages.main.trip_transponder

import androidx.appcompat.widget.AppCompatImageView

interface TripTransponderContract {

    interface Presenter {
        fun onDestroy()
        fun pop()
        fun renderTransponderPlaceHolder(imageView: AppCompatImageView)
        /**
         * Returns whether the input matched; the view side declares no members.
         */
        fun onTransponderInput(transponder: String): Boolean
        fun sendBack()
    }

    interface ViewCtrl {

    }
}
