/*
 * Declares the contracts for a two-step feedback flow. The selection step's presenter is a
 * ViewModel that is attached with a context, a view controller and an optional screenshot, and it
 * supplies a list adapter. The form step's presenter handles submit, back navigation and teardown,
 * while its interactor supplies the editable items and sends the feedback as an Observable of
 * String.
 */
package com.lantetix.rf.pages.feedback

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.SetableItem

import io.reactivex.Observable

interface FeedbackContract {
    interface Selection {
        abstract class Presenter : ViewModel() {
            abstract fun attach(context: Context, viewCtrl: ViewCtrl, screenshot: Uri?)

            abstract fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        }

        interface ViewCtrl {}
        interface Interactor {
            var screenshot: Uri?

            val selections: List<SelectionItem>
        }

        /**
         * Each selection pairs an icon resource id and a label with an action that is invoked with
         * the hosting RFActivity.
         */
        data class SelectionItem(
            val icon: Int,
            val label: String,
            val action: (RFActivity) -> Unit,
        )
    }

    interface Form {
        interface ViewCtrl {}
        interface Presenter {
            fun onDestroy()

            fun onSubmit()

            fun getContentAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
            /**
             * The form fragment uses this for both the top-bar back button and the system back
             * press.
             */
            fun onPop()
        }

        interface Interactor {
            fun sendFeedback(context: Context): Observable<String>

            fun feedbackItems(): List<SetableItem<*>>

            fun onDestroy()
        }
    }
}
