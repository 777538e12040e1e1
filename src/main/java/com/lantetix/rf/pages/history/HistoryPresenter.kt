/*
 * Serves the trip history screen and is also its RecyclerView adapter, listing the trips held by
 * HistoryInteractor plus one trailing "Load More" row. onResume fetches history on the io
 * scheduler, handles the result on the main thread, and redraws the list only when the fetch
 * reports true. Tapping the "Load More" row calls onResume again, so each load goes through the
 * same path. onDestroy disposes all subscriptions, then tears down the interactor. The host
 * activity is held weakly and only used for back navigation.
 */
package com.lantetix.rf.pages.history

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellCentralStringBinding
import com.lantetix.rf.databinding.CellLabelTextInformBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class HistoryPresenter(private val viewCtrl: HistoryContract.ViewCtrl, context: Context): RFRecyclerAdapter(), HistoryContract.Presenter {
    /**
     * A context that is not an RFActivity yields an empty reference, so pop then does nothing.
     */
    private val _activity = if(context is RFActivity) WeakReference(context) else WeakReference(null)
    private val interactor by lazy {
        HistoryInteractor()
    }

    private val gcDisposable = CompositeDisposable()

    private val activity
        get() = _activity.get()

    override fun onResume() {
        // Each call adds another subscription to the shared composite, and onDestroy disposes them
        // all together.
        gcDisposable.add(
            interactor.retrieveHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // A false result leaves the current rows untouched, with no redraw.
                    if(it) {
                        notifyDataSetChanged()
                    }
                }, {
                    RFLog.e("HistoryPresenter", "interactor::retrieveHistory", it)
                }))
    }

    override fun onDestroy() {
        // clear disposes the subscriptions but leaves the composite usable for later adds.
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        = this

    override fun pop() {
        activity?.router?.pop()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return if(viewType == 0) TripViewHolder(parent) else LoadMoreHolder(parent)
    }

    // One extra row at the end for the "Load More" cell
    override fun getItemCount(): Int = interactor.getAllTrips().size + 1

    // 0 for trip rows, 1 for the last ("Load More") row
    override fun getItemViewType(position: Int): Int {
        // Integer division gives 1 only for the last position. With 3 trips the divisor is 4, so
        // positions 0 to 2 give 1/4 to 3/4, which is 0, and position 3 gives 4/4 = 1. With no
        // trips, position 0 gives 1/1 = 1, so only the "Load More" row shows.
        return (position + 1) / (interactor.getAllTrips().size + 1)
    }

    private inner class TripViewHolder(root: ViewGroup): RFRecyclerHolder(root, R.layout.cell_label_text_inform) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val binding = CellLabelTextInformBinding.bind(itemView)
            // Safe to index directly because view type 0, and so this holder, is only used for
            // positions below the trip count.
            val history = interactor.getAllTrips()[position]

            var duration = (history.endTimeEpoch - history.startTimeEpoch).toLong()
            val hours: Long = duration / 3600 // 1 hour = 3600 seconds
            duration -= hours * 3600
            val minutes = duration / 60 // 1 min = 60 seconds
            duration -= minutes * 60
            val seconds = duration

            val day = StringBuilder()
                .append(if (hours > 1) "$hours hours " else if (hours > 0) "$hours hour " else "")
                .append(if (minutes > 1) "$minutes minutes " else if(minutes > 0) "$minutes minute " else "")
                .append(if (seconds > 1) "$seconds seconds" else if (seconds > 0) "$seconds second" else "")
                .toString()

            // The label joins trip id, reward and distance with " - ", and the value shows the
            // start time.
            binding.cellLabelTextInformLabel.text = "${history.tripId} - ${history.rewardGranted} - ${history.distance}"
            binding.cellLabelTextInformLabel.visibility = View.VISIBLE

            binding.cellLabelTextInformValue.text = history.startTimeUTC
            binding.cellLabelTextInformValue.visibility = View.VISIBLE
        }

    }

    private inner class LoadMoreHolder(root: ViewGroup): RFRecyclerHolder(root, R.layout.cell_central_string) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val binding = CellCentralStringBinding.bind(itemView)
            binding.cellCenterStringText.text = "Load More"

            // Each tap starts a fresh fetch through onResume and adds one more subscription.
            binding.root.setOnClickListener {
                onResume()
            }
        }
    }

}
