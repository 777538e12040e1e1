package com.lantetix.core.tipsheet

import androidx.recyclerview.widget.RecyclerView

/**
 * Pairs the tip sheet screen with a presenter that supplies its list adapter.
 */
internal interface TipSheetContract {
    interface ViewCtrl

    interface Presenter {
        fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
    }
}
