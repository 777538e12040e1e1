package com.lantetix.rf.apis.abstracts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.services.providers.RFLog

/**
 *  The base class for use in any [RecyclerView.Adapter]. The holder provides some helpful tools for color and dimensions along with
 *  the duties to update the view on [RecyclerView.Adapter.onBindViewHolder]
 *
 *  Supports passing a layout file or the full view.
 *
 *  @see onBind
 *  @see onRecycle
 */
abstract class RFRecyclerHolder: RecyclerView.ViewHolder {

    /**
     * Inflates against root for layout params but leaves attaching to the RecyclerView.
     */
    constructor(root: ViewGroup, layoutRes: Int) : super(LayoutInflater.from(root.context).inflate(layoutRes, root, false))

    constructor(root: ViewGroup, rootView: View) : super(rootView)

    /**
     * Builds a placeholder view of zero height that is GONE, so the row takes no space.
     */
    constructor(root: ViewGroup) : super(View(root.context).apply {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0)
        visibility = View.GONE
    })

    /**
     *  @see ContextCompat.getColor
     */
    fun colorCompat(colorId:  Int) = ContextCompat.getColor(itemView.context, colorId)

    /**
     * Convert Int dp to pixel, 0 if the context is unavailable
     */
    fun Int.dp2px() = itemView.context?.resources?.displayMetrics?.let { (this * it.density).toInt() } ?: 0

    /**
     * Called on [RecyclerView.Adapter.onBindViewHolder]
     *
     * @param position the holders position within the recycler
     * @param inDayTheme the current time of day.
     */
    abstract fun onBind(position: Int, inDayTheme: Boolean)

    /**
     * Override to provide special off-screen instructions. This may be called multiple times for recycled holders
     */
    open fun onRecycle(){}

    /**
     * Helper to provide a blank holder
     *
     * ## Usage:
     * ```
     * override onCreate...(root: ViewGroup, type: Int): RFRecyclerHolder {
     *     return if(type == SOME_CONST) {
     *         SomeHolderClass...
     *     } else {
     *         RFRecyclerHolder.Empty(root)
     *     }
     * ```
     */
    class Empty(root: ViewGroup): RFRecyclerHolder(root){
        /**
         * Logs each creation, so frequent placeholders show in debug logs.
         */
        init {
            RFLog.d(javaClass.name,"Empty Holder Created")
        }
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // Resets to zero height on every bind, keeping the placeholder invisible in the list.
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0)
        }
    }
}
