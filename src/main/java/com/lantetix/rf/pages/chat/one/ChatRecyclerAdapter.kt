/*
 * Shows a chat conversation in a RecyclerView, drawing each message as a sent or received bubble
 * that holds text, an image or a location. While attached to a RecyclerView, the adapter
 * subscribes to the interactor's message stream. Each emission replaces the whole message list and
 * scrolls to the newest entry, and detaching drops the subscription. getItemViewType negates the
 * message type for the current user's messages, and onCreateViewHolder maps each signed type to a
 * holder. A bind runs in three layers: BaseHolder sets colors, timestamp and bubble background,
 * then Sent/ReceivedHolder sets avatar and name, then fillContent fills the concrete content view.
 */
package com.lantetix.rf.pages.chat.one

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.entities.messages.RFChatMessage
import com.lantetix.rf.services.providers.GsonProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * targets are the other participants used to label received messages; interactor supplies the
 * message stream observed while attached.
 */
class ChatRecyclerAdapter(
        targets: List<RFUser>,
        private val interactor: ChatContract.Interactor) : RFRecyclerAdapter() {

    /**
     * Keyed by userId, so with duplicate ids associate keeps the last user. A sender missing from
     * this map binds with a null picture and name.
     */
    private val users: HashMap<String, RFUser> = HashMap(targets.associate { Pair(it.userId, it) })
    /**
     * Holders index into this list by adapter position, so it must only change together with a
     * notifyDataSetChanged on the main thread.
     */
    private val messages: ArrayList<RFChatMessage> = ArrayList()

    /**
     * Created on first attach; detaching calls clear() rather than dispose(), so the same
     * composite can take a new subscription on the next attach.
     */
    private val gcDisposable by lazy { CompositeDisposable() }

    /**
     * Subscription management.
     */

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Work runs on the io scheduler but results arrive on the main thread, because the list
        // and adapter notifications may only be touched on the UI thread.
        val disp = interactor.getMessageObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newMessages ->
                    messages.clear()
                    // Each emission is the full conversation, not a delta: emissions of 3 and then
                    // 5 messages leave 5 rows, not 8.
                    messages.addAll(newMessages)
                    notifyDataSetChanged()

                    // Return to the scene at the last position.
                    if (messages.isNotEmpty()) {
                        // itemCount - 1 is the last index; the emptiness check avoids scrolling to
                        // -1.
                        recyclerView.smoothScrollToPosition(itemCount - 1)
                    }
                }, { e ->
                    RFLog.e(javaClass.simpleName, "msgDisp", e)
                })
        // An error ends the stream and is only logged, so no further updates arrive until the
        // adapter is attached again.
        gcDisposable.add(disp)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops emissions from reaching a list that is no longer shown, while keeping the
        // composite usable for a later attach.
        gcDisposable.clear()
    }

    /**
     * Adapter interface.
     */

    // Negative view types belong to messages sent by the current user.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = when (viewType) {
        -RFChatMessage.TYPE_TEXT -> SentTextHolder(parent)
        // The sign picks sent or received and the magnitude picks the content: a current-user
        // image message arrives as -TYPE_IMAGE and gets a SentImageHolder. The split holds only
        // while the TYPE_ constants are nonzero, since -0 equals 0. Unmatched types get an Empty
        // holder.
        RFChatMessage.TYPE_TEXT -> ReceivedTextHolder(parent)

        -RFChatMessage.TYPE_IMAGE -> SentImageHolder(parent)
        RFChatMessage.TYPE_IMAGE -> ReceivedImageHolder(parent)

        -RFChatMessage.TYPE_LATLNG -> SentLatLngHolder(parent)
        RFChatMessage.TYPE_LATLNG -> ReceivedLatLngHolder(parent)

        else -> RFRecyclerHolder.Empty(parent)
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Compares the sender with the current user on every call. A TYPE_TEXT message from the
     * current user returns -TYPE_TEXT, and from anyone else returns TYPE_TEXT.
     */
    override fun getItemViewType(position: Int): Int =
            if (messages[position].senderId == RFUserProvider.currentUser().userId) {
                -messages[position].type
            } else {
                messages[position].type
            }

    /**
     * Related dialogs.
     */

    private fun viewLatLng(context: Context, isDayTime: Boolean, latLng: LatLng) {
        // The dialog theme follows the day/night flag captured when the bubble was bound. The
        // positive button opens the follow-up dialog before dismissing this one.
        RxDialog.Builder(context, if (isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle("Place")
                .setMessage("Latitude: ${latLng.latitude}\nLongitude: ${latLng.longitude}")
                .setPositiveButton("Action") { dialog, _ ->
                    triggerLatLng(context, isDayTime, latLng)
                    dialog.dismiss()
                }
                .setNegativeButton("Dismiss") { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
    }

    /**
     * Shows a second themed dialog that has only the title "Action", with no message or buttons.
     */
    private fun triggerLatLng(context: Context, isDayTime: Boolean, latLng: LatLng) {
        RxDialog.Builder(context, if (isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle("Action")
                .create().show()
    }

    /**
     * Sent and received message holders.
     */

    inner abstract class SentHolder<T : View>(root: ViewGroup, contentView: T) : BaseHolder(root, R.layout.cell_chat_msg_sent) {

        /**
         * Looked up once per holder in itemView, which carries the cell_chat_msg_sent ids; later
         * binds reuse these references.
         */
        private val nameView: AppCompatTextView = itemView.findViewById(R.id.cell_chat_msg_sent_sender_name)
        private val pictureView: CircleImageView = itemView.findViewById(R.id.cell_chat_msg_sent_sender_img)
        private val timestampView: AppCompatTextView = itemView.findViewById(R.id.cell_chat_msg_sent_timestamp)

        private val contentContainer: FrameLayout = itemView.findViewById(R.id.cell_chat_msg_sent_content)
        private val contentView: T

        /**
         * The content view passed by the subclass is attached once, with an edge_s margin on every
         * side, and stays in the container for the holder's lifetime.
         */
        init {
            val contentParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margin = contentView.context.resources.getDimensionPixelSize(R.dimen.edge_s)
            contentParams.setMargins(margin, margin, margin, margin)
            contentContainer.addView(contentView, contentParams)
            // Assigned here so that subclass init blocks, which run after this one, can already
            // use getContentView().
            this.contentView = contentView
        }

        protected fun getContentView(): T = contentView

        abstract fun fillContent(contentView: T, message: RFChatMessage, inDayTheme: Boolean)

        override fun getNameView(): AppCompatTextView = nameView

        override fun getPictureView(): CircleImageView = pictureView

        override fun getTimestampView(): AppCompatTextView = timestampView

        final override fun getContentContainer(): FrameLayout = contentContainer

        /**
         * Base colors, timestamp and background come first; then the current user's own picture
         * and the fixed "Me" label; then the type-specific content.
         */
        override fun onBind(position: Int, inDayTheme: Boolean) {
            super.onBind(position, inDayTheme)
            val message = messages[position]
            getPictureView().setImageBitmap(RFUserProvider.currentUser().profilePicture)
            getNameView().text = "Me"
            fillContent(contentView, message, inDayTheme)
        }

        override fun generateContainerBackground(context: Context, inDayTheme: Boolean): Drawable? {
            val padding = dp2px(context, 1)
            // mutate() followed by a fresh copy from the constant state gives this bubble its own
            // drawable, so the stroke and color set below do not change other users of
            // bg_round_ext_rt. If there is no constant state, the mutated drawable is used.
            val bgDrawable = ContextCompat.getDrawable(context, R.drawable.bg_round_ext_rt)?.mutate()
                    ?.let { it.constantState?.newDrawable()?.mutate() ?: it }

            // A drawable that is not a GradientDrawable yields null, which leaves the container
            // without a background.
            val nContainer = if (bgDrawable is GradientDrawable) bgDrawable else null
            // The stroke is 1dp in pixels, for example 2px at density 2.0, in the brand color.
            nContainer?.setStroke(padding, resHolder.colorBrand.primary)
            nContainer?.setColor(if (inDayTheme) resHolder.colorBackground.primary else resHolder.colorBackgroundDark.primary)

            return nContainer
        }
    }

    inner class SentTextHolder(root: ViewGroup) : SentHolder<AppCompatTextView>(root, AppCompatTextView(root.context)) {

        init {
            // Text is selectable so the user can copy from the bubble.
            getContentView().setTextIsSelectable(true)
        }

        /**
         * The text color is set on every bind because a recycled holder may have been bound under
         * the other theme.
         */
        override fun fillContent(contentView: AppCompatTextView, message: RFChatMessage, inDayTheme: Boolean) {
            contentView.text = message.contentRaw
            if (inDayTheme) contentView.setTextColor(resHolder.colorText.primary)
            else contentView.setTextColor(resHolder.colorTextDark.primary)
        }
    }

    inner class SentImageHolder(root: ViewGroup) : SentHolder<AppCompatImageView>(root, AppCompatImageView(root.context)) {

        /**
         * A Gson instance with the bitmap adapter is built anew on every bind.
         */
        override fun fillContent(contentView: AppCompatImageView, message: RFChatMessage, inDayTheme: Boolean) {
            val gson = GsonBuilder()
                    .registerTypeAdapter(Bitmap::class.java, GsonProvider.bitmapAdapter)
                    .create()

            var bitmap: Bitmap? = null
            try {
                // contentRaw holds a JSON-encoded bitmap read through the Gson bitmap adapter.
                // Parse failures are logged and clear the view.
                bitmap = gson.fromJson(message.contentRaw, Bitmap::class.java)
            } catch (e: Throwable) {
                RFLog.e(javaClass.simpleName, "bitMapConvert", e)
            }

            // A null result, from a parse failure or a JSON null, clears both the image and the
            // long-click listener, so a recycled holder does not keep the previous message's
            // image.
            if (bitmap == null) {
                contentView.setImageDrawable(null)
                contentView.setOnLongClickListener(null)
                return
            }
            contentView.setImageBitmap(bitmap)
            // Returning true marks the long press as handled.
            contentView.setOnLongClickListener {
                Intent(Intent.ACTION_SEND).setType("image/jpeg")
                true
            }
        }
    }

    /**
     * The content is a horizontal row holding a square place icon and a label aligned to the
     * bottom.
     */
    inner class SentLatLngHolder(root: ViewGroup) : SentHolder<LinearLayoutCompat>(root, LinearLayoutCompat(root.context)) {

        private val placeIconView: AppCompatImageView = AppCompatImageView(root.context)
        private val placeDescView: AppCompatTextView = AppCompatTextView(root.context)

        init {
            getContentView().orientation = LinearLayoutCompat.HORIZONTAL

            // The icon's width and height both use the round_btn_m dimension.
            val placeIconSize = root.context.resources.getDimensionPixelSize(R.dimen.round_btn_m)
            getContentView().addView(placeIconView, LinearLayoutCompat.LayoutParams(placeIconSize, placeIconSize))

            val placeDescParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            placeDescParams.gravity = Gravity.BOTTOM
            getContentView().addView(placeDescView, placeDescParams)
        }

        override fun fillContent(contentView: LinearLayoutCompat, message: RFChatMessage, inDayTheme: Boolean) {
            val latLng = message.location

            placeIconView.setImageResource(R.drawable.ic_place_black)
            placeDescView.text = "Click to view"
            // The listener is replaced on each bind and captures this message's location and
            // theme. A null location makes the click do nothing.
            contentView.setOnClickListener { v: View ->
                val context = v.context
                latLng ?: return@setOnClickListener
                viewLatLng(context, inDayTheme, latLng)
            }
        }
    }

    /**
     * Same structure as SentHolder, using the cell_chat_msg_received ids, with sender details
     * taken from the users map.
     */
    inner abstract class ReceivedHolder<T : View>(root: ViewGroup, contentView: T) : BaseHolder(root, R.layout.cell_chat_msg_received) {

        private val nameView: AppCompatTextView = itemView.findViewById(R.id.cell_chat_msg_received_sender_name)
        private val pictureView: CircleImageView = itemView.findViewById(R.id.cell_chat_msg_received_sender_img)
        private val timestampView: AppCompatTextView = itemView.findViewById(R.id.cell_chat_msg_received_timestamp)

        private val contentContainer: FrameLayout = itemView.findViewById(R.id.cell_chat_msg_received_content)
        private val contentView: T

        init {
            val contentParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margin = contentView.context.resources.getDimensionPixelSize(R.dimen.edge_s)
            contentParams.setMargins(margin, margin, margin, margin)
            contentContainer.addView(contentView, contentParams)
            this.contentView = contentView
        }

        protected fun getContentView(): T = contentView

        abstract fun fillContent(contentView: T, message: RFChatMessage, inDayTheme: Boolean)

        override fun getNameView(): AppCompatTextView = nameView

        override fun getPictureView(): CircleImageView = pictureView

        override fun getTimestampView(): AppCompatTextView = timestampView

        final override fun getContentContainer(): FrameLayout = contentContainer

        override fun onBind(position: Int, inDayTheme: Boolean) {
            super.onBind(position, inDayTheme)
            val message = messages[position]
            // An unknown senderId sets a null bitmap and null text, which also clears values left
            // by a previous bind.
            getPictureView().setImageBitmap(users[message.senderId]?.profilePicture)
            getNameView().text = users[message.senderId]?.name
            fillContent(contentView, message, inDayTheme)
        }

        override fun generateContainerBackground(context: Context, inDayTheme: Boolean): Drawable? {
            // dp2px of 0 is 0, so the stroke has no width and is transparent; the fill uses the
            // same theme colors as sent bubbles, from the bg_round_ext_lt shape.
            val padding = dp2px(context, 0)
            val bgDrawable = ContextCompat.getDrawable(context, R.drawable.bg_round_ext_lt)?.mutate()
                    ?.let { it.constantState?.newDrawable()?.mutate() ?: it }

            val nContainer = if (bgDrawable is GradientDrawable) bgDrawable else null
            nContainer?.setStroke(padding, Color.TRANSPARENT)
            nContainer?.setColor(if (inDayTheme) resHolder.colorBackground.primary else resHolder.colorBackgroundDark.primary)

            return nContainer
        }
    }

    inner class ReceivedTextHolder(root: ViewGroup) : ReceivedHolder<AppCompatTextView>(root, AppCompatTextView(root.context)) {

        init {
            // Selectable for copying, as in sent text bubbles.
            getContentView().setTextIsSelectable(true)
        }

        override fun fillContent(contentView: AppCompatTextView, message: RFChatMessage, inDayTheme: Boolean) {
            // Color is reapplied per bind for recycled holders.
            contentView.text = message.contentRaw
            if (inDayTheme) contentView.setTextColor(resHolder.colorText.primary)
            else contentView.setTextColor(resHolder.colorTextDark.primary)
        }
    }

    /**
     * Unlike the sent image holder, no long-click listener is set or cleared here.
     */
    inner class ReceivedImageHolder(root: ViewGroup) : ReceivedHolder<AppCompatImageView>(root, AppCompatImageView(root.context)) {

        override fun fillContent(contentView: AppCompatImageView, message: RFChatMessage, inDayTheme: Boolean) {
            val gson = GsonBuilder()
                    .registerTypeAdapter(Bitmap::class.java, GsonProvider.bitmapAdapter)
                    .create()

            var bitmap: Bitmap? = null
            try {
                // Parse failures are logged and clear the view.
                bitmap = gson.fromJson(message.contentRaw, Bitmap::class.java)
            } catch (e: Throwable) {
                RFLog.e(javaClass.simpleName, "bitMapConvert", e)
            }

            // A failed or null parse clears the image so a recycled holder shows nothing stale.
            if (bitmap == null) {
                contentView.setImageDrawable(null)
                return
            }
            contentView.setImageBitmap(bitmap)
        }
    }

    /**
     * Same icon-and-label row as the sent location bubble.
     */
    inner class ReceivedLatLngHolder(root: ViewGroup) : ReceivedHolder<LinearLayoutCompat>(root, LinearLayoutCompat(root.context)) {

        private val placeIconView: AppCompatImageView = AppCompatImageView(root.context)
        private val placeDescView: AppCompatTextView = AppCompatTextView(root.context)

        init {
            getContentView().orientation = LinearLayoutCompat.HORIZONTAL

            val placeIconSize = root.context.resources.getDimensionPixelSize(R.dimen.round_btn_m)
            getContentView().addView(placeIconView, LinearLayoutCompat.LayoutParams(placeIconSize, placeIconSize))

            val placeDescParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            placeDescParams.gravity = Gravity.BOTTOM
            getContentView().addView(placeDescView, placeDescParams)
        }

        override fun fillContent(contentView: LinearLayoutCompat, message: RFChatMessage, inDayTheme: Boolean) {
            val latLng = message.location

            placeIconView.setImageResource(R.drawable.ic_place_black)
            placeDescView.text = "Click to view"
            // The listener is rebound each time with this message's location; without a location
            // the click is ignored.
            contentView.setOnClickListener { v: View ->
                val context = v.context
                latLng ?: return@setOnClickListener
                viewLatLng(context, inDayTheme, latLng)
            }
        }
    }

    /**
     * Base message holder.
     */

    inner abstract class BaseHolder(root: ViewGroup, layoutRes: Int) : RFRecyclerHolder(root, layoutRes) {

        /**
         * Called on every bind, so each bind builds a new drawable for the bubble.
         */
        abstract fun generateContainerBackground(context: Context, inDayTheme: Boolean): Drawable?

        protected abstract fun getNameView(): AppCompatTextView

        protected abstract fun getPictureView(): CircleImageView

        protected abstract fun getTimestampView(): AppCompatTextView

        protected abstract fun getContentContainer(): FrameLayout

        /**
         * Truncates toward zero: 1dp at density 1.5 gives 1px, not 2.
         */
        protected fun dp2px(context: Context, dpValue: Int): Int = (dpValue * context.resources.displayMetrics.density).toInt()

        /**
         * Runs first, through super.onBind in the Sent and Received holders, before sender and
         * content are filled.
         */
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val message = messages[position]

            if (inDayTheme) {
                getNameView().setTextColor(resHolder.colorText.primary)
                getTimestampView().setTextColor(resHolder.colorText.secondary)
            } else {
                getNameView().setTextColor(resHolder.colorTextDark.primary)
                getTimestampView().setTextColor(resHolder.colorTextDark.secondary)
            }

            // timestampGMT is used as epoch milliseconds, formatted as a 12-hour clock with an
            // AM/PM marker in RFConstant.LOCALE and the default time zone, for example 13:05
            // becomes "01:05 PM". A new formatter is created on each bind.
            getTimestampView().text = SimpleDateFormat("hh:mm a", RFConstant.LOCALE).format(Date(message.timestampGMT))

            // The subclass supplies the drawable; a null result removes the container's
            // background.
            getContentContainer().background = generateContainerBackground(itemView.context, inDayTheme)
        }
    }
}
