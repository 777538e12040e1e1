/*
 * Shows notification rows in a RecyclerView, drawn from three insertion-ordered maps laid end to
 * end: user messages first, then trip messages, then system messages. Every position-based method
 * (view type, swipe removal and each holder's bind) finds its map and in-map index by subtracting
 * the sizes of the maps ahead of it. Callers add or remove entries through the dataset methods,
 * which also send the matching change notification. Each holder inflates the same cell layout and
 * fills it from a NotationContent, varying the background and whether the dismiss button shows.
 */
package com.lantetix.rf.pages.main.notation

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable

class NotationRecyclerAdapter : RFRecyclerAdapter(true) {
    /**
     * Lazy, so the CompositeDisposable is only built on first access; detaching from the
     * RecyclerView clears it.
     */
    private val gcDisposable by lazy { CompositeDisposable() }

    /**
     * Keys identify an entry so a repeat add updates or skips instead of duplicating;
     * LinkedHashMap keeps insertion order, which is the display order inside each group.
     */
    private val userMsgs = LinkedHashMap<String, NotationContent>()
    private val tripMsgs = LinkedHashMap<String, NotationContent>()
    private val sysMsgs = LinkedHashMap<String, NotationContent>()

    companion object {
        // These values are the view type ids that getItemViewType returns and onCreateViewHolder
        // switches on.
        private const val CELL_USER = 2
        private const val CELL_TRIP = 1
        private const val CELL_SYSTEM = 0
    }

    override fun getItemCount(): Int = userMsgs.size + tripMsgs.size + sysMsgs.size

    /**
     * Example: with 2 user, 1 trip and 3 system entries, positions 0–1 are CELL_USER, 2 is
     * CELL_TRIP and 3–5 are CELL_SYSTEM.
     */
    override fun getItemViewType(position: Int): Int =
            if (position < userMsgs.size) CELL_USER
            else if (position < userMsgs.size + tripMsgs.size) CELL_TRIP
            else CELL_SYSTEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return when (viewType) {
            CELL_USER -> UserMessageHolder(parent)
            CELL_TRIP -> TripMsgHolder(parent)
            // Any view type other than the three constants falls through to an empty holder.
            CELL_SYSTEM -> SystemHolder(parent)
            else -> RFRecyclerHolder.Empty(parent)
        }
    }

    /**
     * Returns true only when a user or trip row was removed; swiping a system row leaves the data
     * unchanged and returns false.
     */
    override fun onItemSwipe(position: Int, direction: Int): Boolean {
        super.onItemSwipe(position, direction)
        Log.d("NotationRecyclerAdapter", "onItemSwipe($position, $direction)")
        if (position < userMsgs.size + tripMsgs.size) {
            // elementAt walks the keys in insertion order; example: 2 user and 1 trip entry, swipe
            // at position 2 removes trip key index 2 - 2 = 0.
            if (position < userMsgs.size) userMsgs.remove(userMsgs.keys.elementAt(position))
            else tripMsgs.remove(tripMsgs.keys.elementAt(position - userMsgs.size))
            return true
        } else return false
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        gcDisposable.clear()
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////        Dataset
    ////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    fun addSystemMsg(identifier: String, @DrawableRes imgRes: Int, title: String, content: String, actionText: String, action: () -> Unit) {
        // An identifier already present is ignored, so re-adding the same system message neither
        // replaces it nor notifies.
        if (sysMsgs[identifier] == null) {
            sysMsgs[identifier] = NotationContent(imgRes, title, content, actionText, action)
            notifyItemInserted(userMsgs.size + sysMsgs.size - 1)
        }
    }

    fun removeSystemMsg(identifier: String) {
        // The index must be read before removal, because once the key is gone indexOf returns -1.
        val remKey = sysMsgs.keys.indexOf(identifier)

        // When the identifier was absent, the whole list is refreshed rather than a single row.
        if (sysMsgs.remove(identifier) != null) {
            notifyItemRemoved(remKey + userMsgs.size)
        } else notifyDataSetChanged()
    }

    fun addUserMsg(from: RFUser, content: String, actionText: String, action: () -> Unit) {
        // Checked before the next line, which inserts a new entry and would make the lookup
        // non-null.
        val isNew = userMsgs[from.userId] == null
        // One entry per userId, so repeated messages from the same user collect into a single row.
        val msgResource = userMsgs[from.userId] ?: NotationContent(from, actionText, action).also { userMsgs[from.userId] = it }

        msgResource.addMsg(content)
        // A new key goes to the end of the map, so its row is userMsgs.size - 1; an existing key
        // keeps its first-insertion position, which indexOf finds, e.g. the second user added
        // stays at row 1.
        if (isNew) notifyItemInserted(userMsgs.size - 1)
        else notifyItemChanged(userMsgs.keys.indexOf(from.userId))
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////        Holders
    ////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    inner class NotationContent {
        /**
         * Only the second constructor sets imgRes; the others leave it null and rely on imgBitmap,
         * which itself may be null.
         */
        private val imgRes: Int?
        private val imgBitmap: Bitmap?
        val title: String
        /**
         * Every message added is kept, but content only reads the first one.
         */
        private val msgList = ArrayList<String>()
        val action: () -> Unit
        val actionText: String
        /**
         * The first two constructors set an empty dismissText and a no-op dismiss.
         */
        val dismiss: () -> Unit
        val dismissText: String

        val content: String get() = getContentDisplay()

        fun addMsg(msg: String) {
            msgList.add(msg)
        }

        /**
         * A resource id takes priority; otherwise the bitmap is set even if null.
         */
        fun renderIcon(imgView: CircleImageView) {
            if (imgRes != null) imgView.setImageResource(imgRes)
            else imgView.setImageBitmap(imgBitmap)
        }

        /**
         * The user's name falls back to an empty title, and the profile picture is the icon; the
         * message list starts empty and is filled through addMsg.
         */
        constructor(from: RFUser, actionText: String, action: () -> Unit) {
            this.title = from.name ?: ""
            this.imgRes = null
            this.imgBitmap = from.profilePicture
            this.action = action
            this.actionText = actionText
            this.dismissText = ""
            this.dismiss = {}
        }

        constructor(imgRes: Int, title: String, content: String, actionText: String, action: () -> Unit) {
            this.title = title
            this.imgRes = imgRes
            this.imgBitmap = null
            this.msgList.add(content)
            this.action = action
            this.actionText = actionText
            this.dismissText = ""
            this.dismiss = {}
        }

        /**
         * A null content leaves the message list empty, so content then reads as an empty string.
         */
        constructor(imgBitmap: Bitmap?, title: String, content: String?, actionText: String, action: () -> Unit, dismissText: String, dismiss: () -> Unit) {
            this.imgRes = null
            this.imgBitmap = imgBitmap
            this.title = title
            this.actionText = actionText
            this.action = action
            this.dismissText = dismissText
            this.dismiss = dismiss

            if (content != null) msgList.add(content)
        }

        /**
         * Later messages appended with addMsg do not change the displayed text; an empty list
         * yields "".
         */
        private fun getContentDisplay(): String = msgList.firstOrNull() ?: ""
    }

    /** Holders */
    private inner class UserMessageHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_notation) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // User rows start at position 0, so the position is the map index directly; the values
            // are copied to a list on each bind to allow indexing.
            val content = userMsgs.values.toList()[position]

            //Set the corner color
            itemView.setBackgroundResource(if (inDayTheme) R.drawable.bg_clear_primary_right else R.drawable.bg_clear_primary_right_dark)
            itemView.findViewById<CircleImageView>(R.id.cell_notification_icon).let {
                content.renderIcon(it)
                it.setColorFilter(colorCompat(if (inDayTheme) R.color.icon_primary else R.color.iconPrimaryDark))
            }
            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_title).apply {
                text = content.title
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }
            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_content).apply {
                text = content.content
                setTextColor(colorCompat(if (inDayTheme) R.color.text_secondary else R.color.textSecondaryDark))
            }

            // The label is a fixed string and this holder attaches no click listener to the
            // button.
            itemView.findViewById<AppCompatButton>(R.id.cell_notification_dismiss).apply {
                text = "Dismiss"
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }

            itemView.findViewById<AppCompatButton>(R.id.cell_notification_action).apply {
                text = content.actionText
                // The listener is replaced on every bind, so a recycled view runs the action of
                // the entry it currently shows.
                setOnClickListener { content.action() }
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }
        }
    }

    private inner class TripMsgHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_notation) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // Trip rows follow the user rows, so the user count is subtracted to get the trip
            // index.
            val content = tripMsgs.values.toList()[position - userMsgs.size]

            itemView.setBackgroundResource(if (inDayTheme) R.drawable.bg_clear_primary_right else R.drawable.bg_clear_primary_right_dark)
            itemView.findViewById<CircleImageView>(R.id.cell_notification_icon).let {
                content.renderIcon(it)
                it.setColorFilter(colorCompat(if (inDayTheme) R.color.icon_primary else R.color.iconPrimaryDark))
            }
            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_title).apply {
                text = content.title
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }
            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_content).apply {
                text = content.content
                setTextColor(colorCompat(if (inDayTheme) R.color.text_secondary else R.color.textSecondaryDark))
            }

            // Trip and system rows hide the dismiss button; user rows show it.
            itemView.findViewById<AppCompatButton>(R.id.cell_notification_dismiss).apply {
                visibility = View.GONE
            }

            itemView.findViewById<AppCompatButton>(R.id.cell_notification_action).apply {
                text = content.actionText
                setOnClickListener { content.action() }
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }
        }
    }

    private inner class SystemHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_notation) {
        override fun onBind(position: Int, inDayTheme: Boolean) {
            // Example: 2 user, 1 trip and 3 system entries, position 4 maps to system index 4 - 1
            // - 2 = 1.
            val content = sysMsgs.values.toList()[position - tripMsgs.size - userMsgs.size]

            // System rows use red background drawables, while user and trip rows use the clear
            // ones.
            itemView.setBackgroundResource(if (inDayTheme) R.drawable.bg_red_primary_right else R.drawable.bg_red_primary_right_dark)
            itemView.findViewById<CircleImageView>(R.id.cell_notification_icon).let {
                content.renderIcon(it)
                it.setColorFilter(colorCompat(if (inDayTheme) R.color.icon_primary else R.color.iconPrimaryDark))
            }
            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_title).apply {
                text = content.title
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }

            itemView.findViewById<AppCompatTextView>(R.id.cell_notification_content).apply {
                text = content.content
                setTextColor(colorCompat(if (inDayTheme) R.color.text_secondary else R.color.textSecondaryDark))
            }

            itemView.findViewById<AppCompatButton>(R.id.cell_notification_dismiss).apply {
                visibility = View.GONE
            }

            itemView.findViewById<AppCompatButton>(R.id.cell_notification_action).apply {
                text = content.actionText
                setOnClickListener { content.action() }
                setTextColor(colorCompat(if (inDayTheme) R.color.text_primary else R.color.textPrimaryDark))
            }
        }
    }
}
