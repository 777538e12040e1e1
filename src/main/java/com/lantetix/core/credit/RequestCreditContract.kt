/*
 * Defines the three roles of the credit-request screen: a ViewCtrl the presenter drives, a
 * Presenter the activity calls on user actions, and an Interactor holding request data and
 * performing submission.
 */
package com.lantetix.core.credit

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable

interface RequestCreditContract {
    interface Presenter{
        fun pop()
        fun submit()
        fun setComment(comment : String?)
        fun setEmail(email : String) : Boolean
        fun getAttachmentAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
    }

    interface Interactor {
        fun setComment(comment: String)
        fun setEmail(email: String) : Boolean
        fun addUri(uri: Uri)
        fun dropUri(uri: Uri)
        fun getAttachments() : List<Uri>
        /**
         * In RequestCreditInteractor, each pair is (false, percent text) while uploading, then
         * (true, result) before completion.
         */
        fun submit() : Observable<Pair<Boolean, String>>
    }

    interface ViewCtrl{
        fun isSubmitable(isEnabled : Boolean)
    }
}
