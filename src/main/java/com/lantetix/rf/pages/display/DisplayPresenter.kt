/*
 * Shows each item of a list of visuals as one row of a RecyclerView. update replaces the whole
 * list and rebinds every row. Each row is a FrameLayout holder that keeps the view it created. It
 * reuses that view while the next visual bound to it has the same viewType, and otherwise builds a
 * new view. Layout params and data are applied again on every bind.
 */
package com.lantetix.rf.pages.display

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder

class DisplayPresenter : DisplayContract.Presenter() {
    override val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder> by lazy { Adapter() }

    private val visuals by lazy { ArrayList<DisplayContract.Visual<out View>>() }
    private var nextStep: (() -> Unit)? = null

    /**
     * Copies the caller's elements into this presenter's own list, so later changes to the
     * caller's list don't reach the rows until the next update. notifyDataSetChanged then rebinds
     * every row against the new list.
     */
    override fun update(visuals: List<DisplayContract.Visual<out View>>, nextStep: (() -> Unit)?) {
        this.visuals.clear()
        this.visuals.addAll(visuals)
        this.nextStep = nextStep
        adapter.notifyDataSetChanged()
    }

    private inner class Adapter: RFRecyclerAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder
            = VisualHolder(parent)

        /**
         * The count comes straight from visuals, so the list should only change through update,
         * which notifies the adapter.
         */
        override fun getItemCount() = visuals.size
    }

    private inner class VisualHolder private constructor(
        parent: ViewGroup, private val root: FrameLayout
    ) : RFRecyclerHolder(parent, root) {

        /**
         * Gives each holder its own new FrameLayout as the row root.
         */
        constructor(parent: ViewGroup): this(parent, FrameLayout(parent.context))

        init {
            val margin = parent.context.resources.getDimensionPixelSize(R.dimen.edge_s)
            (itemView as FrameLayout).apply {
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with the edge_s margin
                // on all four sides.
                root.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                    setMargins(margin, margin, margin, margin)
                }
            }
        }

        private var viewType: Class<out View>? = null
        private var view: View? = null

        override fun onBind(position: Int, inDayTheme: Boolean) {
            @Suppress("UNCHECKED_CAST")
            val visual = visuals[position] as DisplayContract.Visual<View>
            // A recycled holder keeps its view when the new visual reports the same viewType. A
            // different type, or a first bind, creates a fresh view instead.
            if (viewType == null || view == null || viewType != visual.viewType) {
                viewType = visual.viewType

                // create view
                view = visual.createView(root.context)
                // Clears the previous child so the root holds exactly one view.
                root.removeAllViews()
                root.addView(view, FrameLayout.LayoutParams(-2, -2))
            }

            // render view layout
            view!!.layoutParams = visual.updateLayoutParams(view!!.layoutParams as FrameLayout.LayoutParams)

            // render view data
            visual.renderData(view!!)
        }
    }
}
