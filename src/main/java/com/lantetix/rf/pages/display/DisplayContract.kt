/*
 * Defines what a display screen depends on: a ViewModel presenter that owns a list adapter and
 * takes Visual entries plus an optional follow-up callback.
 */
package com.lantetix.rf.pages.display

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView

interface DisplayContract {

    interface ViewCtrl

    interface Interactor

    abstract class Presenter : ViewModel() {
        abstract val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        abstract fun update(visuals: List<DisplayContract.Visual<out View>>, nextStep: (() -> Unit)?)
    }

    /**
     * A Visual bundles, for one view class, a factory, a layout-params transform and a step that
     * fills the created view with data.
     */
    data class Visual<VIEW:View> (
            val viewType: Class<VIEW>,
            val createView: (Context) -> VIEW,
            val updateLayoutParams: (FrameLayout.LayoutParams) -> FrameLayout.LayoutParams,
            val renderData: (VIEW) -> Unit
    )
}
