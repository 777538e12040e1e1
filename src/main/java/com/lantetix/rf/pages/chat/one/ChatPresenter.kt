/*
 * Drives a one-to-one chat screen. Text typed in the view is forwarded to the interactor on send,
 * and a two-entry grid of extra actions sends either the last known device location or a location
 * chosen in a picker page. The interactor is created lazily from the chat id and shared with the
 * message adapter, so both work on the same chat. Picker results arrive through a subscription
 * kept in a composite disposable. The activity is held only weakly, so actions that need it do
 * nothing once it is gone.
 */
package com.lantetix.rf.pages.chat.one

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.pages.location_picker.LocationPickerFragment
import com.lantetix.rf.services.holders.RFLocationHolder
import com.lantetix.rf.utils.hideSoftInput
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The message-thread presenter.
 *
 * [chatId] is handed to the [interactor]; [targets] are handed to the message adapter.
 */
class ChatPresenter(
        rfActivity: RFActivity,
        private val viewCtrl: ChatContract.ViewCtrl,
        private val chatId: String,
        private val targets: List<RFUser>)
    : ChatContract.Presenter {

    // ---- memory leak signs ----
    private val activityWeak = WeakReference<RFActivity>(rfActivity)
    /**
     * Holds the picker subscriptions; clear() disposes them but leaves the container usable for
     * later adds.
     */
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private val activity: RFActivity?
        get() = activityWeak.get()

    override fun onPop() {
        // Does nothing if the activity has been collected or has no router.
        activity?.router?.pop()
    }

    override fun onDestroy() {
        gcDisposable.clear()
        // Subscriptions are cleared first so that a late picker result is not delivered to an
        // interactor that has already been torn down.
        interactor.onDestroy()
    }

    // ---- Interactor ----
    private val interactor: ChatContract.Interactor by lazy {
        // Lazy, so the send methods and the message adapter below all reuse this one instance.
        ChatInteractor(chatId)
    }

    // ---- adapter ----
    private val chatAdapter: ChatRecyclerAdapter by lazy {
        // Receives the same interactor the presenter sends through.
        ChatRecyclerAdapter(targets, interactor)
    }
    override val msgAdapter: RecyclerView.Adapter<*>
        get() = chatAdapter
    /**
     * Each read builds a fresh AddAdapter, just as the next getter builds a fresh layout manager,
     * so two reads never return the same object.
     */
    override val addAdapter: RecyclerView.Adapter<*>
        get() = AddAdapter()
    /**
     * Two spans, so the two action rows share one grid row, each half the width.
     */
    override val addLayoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(activity as Context?, 2)

    // ---- view actions ----
    private fun onPlusClick() {
    }

    override fun onInput(input: String?) {
        userInput = input
    }

    private var userInput: String? = null

    override fun onSend() {
        sendText()
    }

    private fun sendText() {
        // A null input sends nothing and leaves the field as it is, but an empty string is still
        // sent.
        val input = userInput ?: return
        interactor.sendMessage(input)
        // Runs only after the message has been handed to the interactor.
        viewCtrl.clearInput()
    }

    private fun sendImage() {
        activity?.let {
            it.hideSoftInput()
        }
    }

    fun sendLatLng() {
        // With no location fix yet, the method returns without sending anything.
        val latitude = RFLocationHolder.lastLocation?.latitude ?: return
        val longitude = RFLocationHolder.lastLocation?.longitude ?: return
        interactor.sendMessage(LatLng(latitude, longitude))
    }

    fun sendPickedLocation() {
        val latitude = RFLocationHolder.lastLocation?.latitude ?: return
        val longitude = RFLocationHolder.lastLocation?.longitude ?: return
        val latLng = LatLng(latitude, longitude)
        // The picker opens centred on the last known location, so it cannot open before a first
        // fix. Any LatLng it returns is then sent.
        activity?.router
                ?.pushFor<LatLng>(LocationPickerFragment().setLatLng(latLng),
                        LatLng::class.java)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe(
                        {
                            // Runs on an io thread because of observeOn.
                            interactor.sendMessage(it)
                        },
                        {
                            // errors are ignored
                        }
                )
                ?.let {
                    // Stored so onDestroy can dispose the subscription if the picker is still
                    // open.
                    gcDisposable.add(it)
                }
    }

    ////////////////
    // Add Adapter
    ////////////////

    inner class AddAdapter : RFRecyclerAdapter() {

        /**
         * The list order sets the positions: position 0 sends the current location and position 1
         * opens the picker. Both entries use the same icon.
         */
        private val items = arrayListOf(
                AddItem("Send Current Location", R.drawable.ic_add_location) {
                    sendLatLng()
                },
                AddItem("Pick Location", R.drawable.ic_add_location) {
                    sendPickedLocation()
                }
        )

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): RFRecyclerHolder =
                Holder(parent)

        /**
         * Always 2, the size of the fixed list above.
         */
        override fun getItemCount(): Int =
                items.size

        /**
         * Builds the icon button background from btn_border as a state list, using a 2 dp
         * highlight stroke when pressed and a 1 dp default stroke otherwise, both with transparent
         * fill.
         */
        private fun getBackground(context: Context,
                                  colorDefault: Int,
                                  colorHighlight: Int): StateListDrawable {
            val background = ContextCompat.getDrawable(context,
                    R.drawable.btn_border)
                    ?.mutate()
            // newDrawable gives a separate copy, so the two stroke settings do not overwrite each
            // other. If there is no constant state, both copies are the same drawable and the
            // later default settings win. A non-GradientDrawable yields null, and no stroke is
            // applied.
            val backgroundHighlight = (background?.constantState?.newDrawable()?.mutate() ?: background) as? GradientDrawable

            backgroundHighlight?.setStroke(dp2px(context, 2), colorHighlight)
            backgroundHighlight?.setColor(Color.TRANSPARENT)
            val backgroundDefault = (background?.constantState?.newDrawable()?.mutate() ?: background) as? GradientDrawable
            backgroundDefault?.setStroke(dp2px(context, 1), colorDefault)
            backgroundDefault?.setColor(Color.TRANSPARENT)
            val stateListDrawable = StateListDrawable()
            // StateListDrawable uses the first entry that matches, so this pressed entry must come
            // before the plain enabled one. A disabled button matches neither entry.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                    backgroundHighlight)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled),
                    backgroundDefault)
            return stateListDrawable
        }

        private fun dp2px(context: Context, dpValue: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Truncates the result. At density 2.75, 1 dp gives 2 px and 2 dp gives 5 px (5.5
            // truncated).
            return (dpValue * scale).toInt()
        }

        /**
         * getDimensionPixelSize rounds to a whole pixel and returns at least 1 for a non-zero
         * size.
         */
        private fun Context.getDimen(@DimenRes dimenRes: Int): Int =
                resources.getDimensionPixelSize(dimenRes)

        /**
         * The row view is a LinearLayoutCompat built in code, which is why the casts of itemView
         * in init hold.
         */
        inner class Holder(
                root: ViewGroup) : RFRecyclerHolder(root, LinearLayoutCompat(root.context)) {

            private val iconView = AppCompatImageButton(root.context).also {
                it.setPadding(root.context.getDimen(R.dimen.edge_xs),
                        root.context.getDimen(R.dimen.edge_xs),
                        root.context.getDimen(R.dimen.edge_xs),
                        root.context.getDimen(R.dimen.edge_xs)
                )
                it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            private val textView = AppCompatTextView(root.context).also {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.context.getDimen(R.dimen.text_s).toFloat())
            }

            init {
                (itemView as LinearLayoutCompat).orientation = LinearLayoutCompat.HORIZONTAL
                (itemView as LinearLayoutCompat).layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The row gets edge_xs margins on its sides and edge_s margins on its top and
                    // bottom.
                    setMargins(
                            root.context.getDimen(R.dimen.edge_xs),
                            root.context.getDimen(R.dimen.edge_s),
                            root.context.getDimen(R.dimen.edge_xs),
                            root.context.getDimen(R.dimen.edge_s)
                    )
                }
                (itemView as LinearLayoutCompat).addView(
                        iconView,
                        LinearLayoutCompat.LayoutParams(
                                root.context.getDimen(R.dimen.round_btn_l),
                                root.context.getDimen(R.dimen.round_btn_l)
                        ).apply {
                            marginEnd = root.context.getDimen(R.dimen.edge_xs)
                        }
                )
                (itemView as LinearLayoutCompat).addView(
                        textView,
                        LinearLayoutCompat.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Centres the label against the taller round_btn_l icon.
                            gravity = Gravity.CENTER_VERTICAL
                            marginStart = root.context.getDimen(R.dimen.edge_xs)
                        }
                )
            }

            // The background is rebuilt and the click listener replaced on every bind, so a
            // recycled holder follows the current theme and runs the action of the item it now
            // shows.
            override fun onBind(position: Int, inDayTheme: Boolean) {
                val item = items[position]
                iconView.background = getBackground(
                        itemView.context,
                        (if (inDayTheme) resHolder.colorBackground else resHolder.colorBackgroundDark).secondary,
                        resHolder.colorBrand.primary
                )
                iconView.setImageResource(item.image)
                iconView.setOnClickListener {
                    item.action()
                }
                textView.text = item.label
                textView.setTextColor((if (inDayTheme) resHolder.colorText else resHolder.colorTextDark).secondary)
            }
        }
    }

    /**
     * Pairs each row's label and icon with the callback its button runs.
     */
    private class AddItem(
            val label: String,
            @DrawableRes val image: Int,
            val action: () -> Unit
    )
}
