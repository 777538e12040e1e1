/*
 * Declares the contract for one chat screen. The view only needs to clear its input. The presenter
 * supplies the message and attachment adapters and reacts to typing, sending, going back and
 * destruction. The interactor sends text, location or image messages and streams the message
 * history.
 */
package com.lantetix.rf.pages.chat.one

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lantetix.rf.entities.messages.RFChatMessage
import io.reactivex.Observable

interface ChatContract {

    interface ViewCtrl {


        fun clearInput()

    }


    interface Presenter {


        val msgAdapter : RecyclerView.Adapter<out RecyclerView.ViewHolder>

        fun onInput(input:String?)

        fun onSend()

        val addAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

        val addLayoutManager: RecyclerView.LayoutManager

        fun onPop()

        fun onDestroy()
    }

    interface Interactor {


        fun sendMessage(input:String)

        fun sendMessage(latlng : LatLng)

        fun sendMessage(image : Bitmap)

        /**
         * Each emission is a whole list of messages, not a single new message.
         */
        fun getMessageObservable(): Observable<List<RFChatMessage>>

        fun onDestroy()
    }
}
