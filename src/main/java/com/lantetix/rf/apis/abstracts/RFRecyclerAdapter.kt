/*
 * Gives recycler adapters theme-aware binding and optional swipe handling. On attach, it
 * subscribes to the host RFActivity's theme stream, stores the day flag and rebinds every row. On
 * detach, it disposes that subscription. Binding and recycling are delegated to
 * RFRecyclerHolder.onBind and onRecycle. When swipe is enabled, an ItemTouchHelper asks
 * onItemSwipe whether a swiped row was removed.
 */
package com.lantetix.rf.apis.abstracts

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.holders.RFResourceHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

abstract class RFRecyclerAdapter @JvmOverloads constructor(enableSwipe: Boolean = false, directions: Int = ItemTouchHelper.RIGHT) : RecyclerView.Adapter<RFRecyclerHolder>() {

    private var themeDisposable: Disposable? = null
    /**
     * Set by the activity constructor, or else taken from the RecyclerView's context on first
     * attach.
     */
    private lateinit var contextWeak: WeakReference<Context>
    /**
     * Stays true until the first theme emission arrives.
     */
    private var inDayTheme = true
    /**
     * Null when swipe is disabled, so no ItemTouchHelper is attached.
     */
    private val swipeCallback = if (enableSwipe) SwipeCallback(directions) else null

    /**
     * Throws if the context has been collected or is not an RFActivity.
     */
    val resHolder: RFResourceHolder get() = (contextWeak.get()!! as RFActivity).resHolder

    @JvmOverloads
    constructor(rfActivity: RFActivity, enableSwipe: Boolean = false, directions: Int = ItemTouchHelper.RIGHT) : this(enableSwipe,directions) {
        contextWeak = WeakReference<Context>(rfActivity)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        swipeCallback?.let { ItemTouchHelper(it).attachToRecyclerView(recyclerView) }
        // This check keeps an activity that was passed to the constructor instead of replacing it.
        if(!this::contextWeak.isInitialized) {
            this.contextWeak = WeakReference<Context>(recyclerView.context)
        }
        // notifyDataSetChanged rebinds every visible holder, so each one receives the new
        // inDayTheme.
        themeDisposable = (contextWeak.get()!! as RFActivity).themeObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({inDayTheme = it.second; notifyDataSetChanged()}, {RFLog.e(javaClass.simpleName, "themeDisposabel",it)})
    }



    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Disposing here ends theme updates once the adapter leaves the RecyclerView.
        themeDisposable?.dispose()
        themeDisposable = null
    }

    override fun onViewRecycled(holder: RFRecyclerHolder) {
        holder.onRecycle()

        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RFRecyclerHolder, position: Int) = holder.onBind(position, inDayTheme)



    /**
     *  Retrieves the color from the provided colorRes int.
     *
     *  @return the color as Int, 0 if context lost.
     */
    protected fun colorCompat(colorRes: Int): Int { return ContextCompat.getColor(contextWeak.get() ?: return 0,colorRes) }

    /**
     * Return true only when the item was removed from the data. The row is then animated out;
     * otherwise it is redrawn in place.
     */
    open fun onItemSwipe(position: Int, direction: Int): Boolean = false

    /**
     * Drag flags are 0, so rows can only be swiped, not dragged.
     */
    private inner class SwipeCallback(direction: Int): ItemTouchHelper.SimpleCallback(0, direction) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // For example, swiping row 3 with onItemSwipe returning true calls
            // notifyItemRemoved(3). Returning false calls notifyItemChanged(3), which restores the
            // row.
            with(viewHolder.adapterPosition) {
                if (onItemSwipe(this, direction)){
                    notifyItemRemoved(this)
                } else {
                    notifyItemChanged(this)
                }
            }
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    }
}
