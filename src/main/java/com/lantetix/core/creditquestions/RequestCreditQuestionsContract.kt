/*
 * Defines the interfaces that split the credit-questions screen into view, presenter and
 * interactor. The presenter takes user input and exposes the attachment list adapter. The view
 * shows progress and enables or disables submission. The interactor keeps the answers and
 * attachment Uris and performs the submit as an Observable.
 */
package com.lantetix.core.creditquestions

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable

interface RequestCreditQuestionsContract {

    /**
     * Implemented by the screen for the presenter to drive.
     */
    interface ViewCtrl {
        fun dismissProgressBar()
        fun showProgressBar()
        fun isSubmitable(isEnabled: Boolean)
    }

    /**
     * Receives user input from the view and forwards submission.
     */
    interface Presenter {
        val attachmentAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun setEmail(email: String): Boolean
        fun setComment(comment: String?)
        fun setFaceCoverOptions(value: Map<String,Boolean>)
        fun setSamePeople(value: Boolean)
        fun setCoveredFaces(value: Boolean)
        fun setBackseatPassengers(value: Boolean)
        fun setChildren(value: Boolean)
        fun submit()
        fun pop()
    }

    /**
     * Stores answers and attachment Uris.
     */
    interface Interactor {
        fun getAttachments(): List<Uri>
        fun setEmail(email: String): Boolean
        fun setComment(comment: String)
        fun setFaceCoverOptions(value: Map<String,Boolean>)
        fun setSamePeople(value: Boolean)
        fun setCoveredFaces(value: Boolean)
        fun setBackseatPassengers(value: Boolean)
        fun setChildren(value: Boolean)
        fun addUri(uri: Uri)
        fun dropUri(uri: Uri)
        /**
         * The result is a stream of Boolean and String pairs.
         */
        fun submit(): Observable<Pair<Boolean, String>>
    }
}
