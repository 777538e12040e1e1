/*
 * A RecyclerView set up in two chained calls: setStyle picks a linear or grid layout manager, and
 * setData installs an adapter built from a list and two lambdas. The adapter calls render once for
 * each new holder to create its view, then calls update on every bind with the item at that
 * position, so views are reused across items.
 */
package com.lantetix.core.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SimpleRecyclerView : RecyclerView {

    enum class Style {
        HORIZONTAL_LIST,
        HORIZONTAL_LIST_REVERT,
        VERTICAL_LIST,
        VERTICAL_LIST_REVERT,
        GRID
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * numOfCol matters only for GRID; the REVERT styles pass reverseLayout true, so items are laid
     * out from the far end.
     */
    fun setStyle(context: Context, style: Style, numOfCol: Int = 1) = run {
        layoutManager = when (style) {
            Style.HORIZONTAL_LIST -> LinearLayoutManager(context, HORIZONTAL, false)
            Style.HORIZONTAL_LIST_REVERT -> LinearLayoutManager(context, HORIZONTAL, true)
            Style.VERTICAL_LIST -> LinearLayoutManager(context, VERTICAL, false)
            Style.VERTICAL_LIST_REVERT -> LinearLayoutManager(context, VERTICAL, true)
            Style.GRID -> {
                // A zero or negative column count throws before any layout manager is assigned, so
                // the previous one stays in place.
                if (numOfCol <= 0) {
                    throw IndexOutOfBoundsException("number of column cannot be 0 or under")
                }
                GridLayoutManager(context, numOfCol)
            }
        }
        this
    }

    fun <T, V:View> setData(data: List<T>, render: ((ViewGroup) -> V), update: ((T, V) -> Unit)) = run {
        // The adapter keeps the given list and reads it at bind time. It sends no change
        // notifications, so showing a new list needs another setData call.
        adapter = Adapter(data, render, update)
        this
    }

    private class ViewHolder<T, V: View>(private val root: V, private val update: ((T, V) -> Unit)): RecyclerView.ViewHolder(root) {
        fun onBind(data: T) {
            update(data, root)
        }
    }

    private class Adapter<T, V: View>(
        private val data: List<T>,
        private val render: ((ViewGroup) -> V),
        private val update: ((T, V) -> Unit)
        ): RecyclerView.Adapter<ViewHolder<T, V>>() {

        override fun getItemCount(): Int {
            return data.count()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T, V> {
            return ViewHolder(render(parent), update)
        }

        override fun onBindViewHolder(holder: ViewHolder<T, V>, position: Int) {
            holder.onBind(data[position])
        }
    }

}
