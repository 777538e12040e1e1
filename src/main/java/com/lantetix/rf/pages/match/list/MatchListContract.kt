/*
 * Splits the match list page into three parts: a presenter driven by lifecycle and refresh events,
 * a view that toggles the refresh spinner, and an interactor that fetches matches.
 */
package com.lantetix.rf.pages.match.list

import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.entities.schedules.RFMatch
import io.reactivex.Observable

interface MatchListContract {

    interface Presenter{
        fun onResume()
        fun onRefresh()
        fun onPop()
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
        fun onDestroy()
    }

    interface ViewCtrl {
        fun setRefreshing(isRefreshing: Boolean)
    }

    interface Interactor {
        fun getMatches(): Observable<List<RFMatch>>
    }
}
