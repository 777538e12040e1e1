/*
 * Binds a list of arbitrary items to a ListView without a separate adapter class. attachData
 * copies the items and installs an anonymous BaseAdapter over the copy. Each row is drawn by a
 * Render callback, which may reuse the recycled view.
 */
package com.lantetix.rf.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

class SimpleListView : ListView {

    private var data: List<Any?> = emptyList()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * reusableView is the ListView's recycled convertView and may be null; the returned View
     * becomes the row.
     */
    fun interface Render<ITEM_TYPE> {
        fun render(context: Context, reusableView: View?, content: ITEM_TYPE): View
    }

    @Suppress("UNCHECKED_CAST")
    fun <ITEM_TYPE: Any?> attachData(data: Iterable<ITEM_TYPE>,
                                     render: Render<ITEM_TYPE>): SimpleListView {
        // A snapshot: later changes to the source Iterable are not seen until attachData is called
        // again.
        this.data = data.toList()
        adapter = object : BaseAdapter() {
            override fun getCount() = this@SimpleListView.data.size
            override fun getItem(position: Int) = this@SimpleListView.data[position]
            // Ids are positions, so an item's id shifts whenever items before it change.
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                this@SimpleListView.data[position]?.let {
                    return render.render(parent!!.context, convertView, it as ITEM_TYPE)
                }
                // Null items are shown as empty views
                return View(parent!!.context)
            }
        }
        return this
    }

}
