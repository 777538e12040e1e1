/*
 * Drives a feedback form screen: it acts both as the form's presenter and as the RecyclerView
 * adapter that draws it, with rows supplied by a FeedbackInteractor. Each row's SetableItem.Type
 * ordinal picks a holder class, and holders send user edits back through the item's
 * onContentChange callback. The attachment row holds a nested four-column grid; adding a picture
 * asks for the media permission and opens ImagePostFragment, whose Uri results are appended. On
 * creation the router's back press is pointed at a discard-confirmation dialog, and it is set back
 * to a plain pop when the screen is destroyed, discarded or submitted successfully. Rx
 * subscriptions are collected in one CompositeDisposable that onDestroy clears.
 */
package com.lantetix.rf.pages.feedback.form

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.BaseMovementMethod
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellIconTextHorizontalBinding
import com.lantetix.rf.databinding.CellIconTextVerticalBinding
import com.lantetix.rf.databinding.CellLabelParagraphEditableBinding
import com.lantetix.rf.databinding.CellLabelTextEditableOutlinedBinding
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.entities.internal.SetableItem
import com.lantetix.rf.entities.internal.SetableItem.Type
import com.lantetix.rf.pages.feedback.FeedbackContract.Form
import com.lantetix.rf.pages.feedback.image_post.ImagePostFragment
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.hideSoftInput
import com.lantetix.rf.utils.widgets.LoadingViewCompat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Arrays
import kotlin.math.roundToInt

/**
 * The constructor arguments only seed the interactor. The class then serves as its own content
 * adapter, so the interactor's item list is what the RecyclerView shows.
 */
internal class FeedbackPresenter(
        rfActivity: RFActivity,
        private val viewCtrl: Form.ViewCtrl,
        method: FeedbackMethod,
        screenshots: List<Uri>,
        tripId: String?
) : RFRecyclerAdapter(), Form.Presenter {

    /**
     * Single source of form rows and the object that sends the feedback. onDestroy forwards to it.
     */
    private val interactor: Form.Interactor = FeedbackInteractor(rfActivity, screenshots, method, tripId)
    /**
     * Held weakly so the presenter does not keep the activity alive. The activity getter below
     * returns null once it is gone, and every caller has to cope with that.
     */
    private val activityWeak = WeakReference(rfActivity)
    /**
     * A getter, not a stored list: getItemCount, getItemViewType and every onBind query the
     * interactor again, so they always see its current list.
     */
    private val displayItems
        get() = interactor.feedbackItems()
    /**
     * Created on first use. Request, attachment and submit subscriptions are added here so
     * onDestroy can dispose all of them at once.
     */
    private val gcDisposable by lazy { CompositeDisposable() }

    init {
        // Replaces the router's back handler so that going back asks before throwing the form
        // away. onDestroy, the discard button and a successful submit each set it back to
        // router.pop().
        rfActivity.router.onBackPress = { onPop() }
    }

    /**
     * Must run when the screen goes away, or the router keeps calling this presenter's onPop.
     * CompositeDisposable.clear disposes the pending streams but still accepts new ones later.
     */
    override fun onDestroy(){
        activity?.router?.let { router -> router.onBackPress = { router.pop() } }
        gcDisposable.clear()
        interactor.onDestroy()
    }

    /**
     * The presenter is the adapter itself, so view types and holders come from the overrides in
     * this class.
     */
    override fun getContentAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = this

    internal val activity: RFActivity?
        get() = activityWeak.get()

    /**
     * Shows a two-button dialog. The neutral button only closes it. The positive button restores
     * the plain pop handler and then pops, leaving the form without saving anything.
     */
    override fun onPop() {
        // Throws if the activity has already been collected.
        val context = activity!!
        // Night theme only when isDayTime is exactly false. When it is true or the activity is
        // null, the day theme is used.
        val theme = if (!(activity?.isDayTime != false)) R.style.DialogNightTheme else R.style.DialogDayTheme

        RxDialog.Builder(context, theme)
                .setTitle(RFConstant.LANG.getText("frag_feedback_discard_title"))
                .setMessage(RFConstant.LANG.getText("frag_feedback_discard_desc"))
                .setNeutralButton(
                        RFConstant.LANG.getText("frag_feedback_discard_cancel"),
                        DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                        }
                )
                .setPositiveButton(
                        RFConstant.LANG.getText("frag_feedback_discard_proceed"),
                        DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                            // The handler is reset before pop() so that the pop is not caught
                            // again by onPop and the dialog does not reopen.
                            activity?.router?.let { router -> router.onBackPress = { router.pop() } }
                            activity?.router?.pop()
                        }
                )
                .create()
                .show()
    }

    /**
     * Hides the keyboard, then runs sendFeedback on the IO scheduler with results on the main
     * thread. A non-cancelable spinner dialog covers the request. On an error the spinner is
     * swapped for a message dialog. On completion the router swaps to the contact-us web page.
     */
    override fun onSubmit() {
        activity?.let { it.hideSoftInput() }

        // Views are inflated before the null checks. The message dialog reuses the
        // dialog_processing layout, whose text starts empty and whose progress view is hidden only
        // on error.
        val processing = View.inflate(this@FeedbackPresenter.activity, R.layout.circular_processing, null)
        val message = View.inflate(this@FeedbackPresenter.activity, R.layout.dialog_processing, null)
        message.findViewById<AppCompatTextView>(R.id.dialog_processing_msg).text = ""
        val feedback = message.findViewById<AppCompatTextView>(R.id.dialog_processing_msg)
        val content = message.findViewById<LoadingViewCompat>(R.id.dialog_processing_progress)

        @SuppressLint("InflateParams")
        val custom = View.inflate(this@FeedbackPresenter.activity, R.layout.toast_custom, null)
        val toastMessage = custom.findViewById<TextView>(R.id.custom_toast_message)

        // Nothing is shown or sent when the activity is already gone. The check repeats before the
        // second dialog.
        activity ?: return
        val dialog = RxDialog.Builder(
                activity!!, if (!(activity?.isDayTime != false)) R.style.DialogNightTheme else R.style.DialogDayTheme
        )
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(
                        RFConstant.LANG.getText("frag_map_incentive_trigger_acknow")
                ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                .create()

        activity ?: return
        // Same theme rule as onPop, written the other way round: day when isDayTime is true or
        // null.
        val processDialog = RxDialog.Builder(
                activity!!,
                if (this@FeedbackPresenter.activity?.isDayTime != false) R.style.DialogDayTheme else R.style.DialogNightTheme
        )
                .setView(processing)
                .setCancelable(false)
                .create()


        // RxJava 2's four-argument subscribe takes onNext, onError, onComplete and onSubscribe, in
        // that order. The last one shows the spinner as soon as the subscription starts. The
        // returned Disposable, if any, is passed to the let below.
        activity?.applicationContext?.let { context: Context ->
            interactor
                    .sendFeedback(context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { _ ->
                                processDialog.dismiss()
                                // After a successful send, back no longer asks about discarding.
                                activity?.router?.let { router -> router.onBackPress = { router.pop() } }
                            },
                            { error ->
                                processDialog.dismiss()
                                // Hides the progress view and shows the error text in the
                                // acknowledgment dialog. The form stays open, so the user can
                                // submit again.
                                content.visibility = View.GONE
                                feedback.text = error.localizedMessage
                                dialog.show()
                            },
                            Action {
                                // swap, not push, so the web page takes the form's place in the
                                // router.
                                activity?.apply {
                                    this.router?.swap(
                                            WebFragment()
                                                    .setUrl(RFConstant.APP_CONFIG.contactUsUrl)
                                    )
                                }
                            },
                            { _ -> processDialog.show() })
        }?.let {
            // Only reached when applicationContext was non-null and a subscription was made.
            gcDisposable.add(it)
        }
    }

    /**
     * False when the activity is gone. Otherwise it reports whether the version-specific
     * permission from attachmentPermission is granted.
     */
    private fun isAttachmentPermitted(): Boolean {
        activity ?: return false

        val permission = if (ContextCompat.checkSelfPermission(activity!!, attachmentPermission()) == PackageManager.PERMISSION_GRANTED)
            true
        else
            false
        return permission
    }

    /**
     * From API 33 (TIRAMISU) the media permission READ_MEDIA_IMAGES is used; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private fun attachmentPermission(): String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * Null, or any type other than Bitmap or Uri, hides the view. A Uri with a null path leaves
     * the view unchanged.
     */
    private fun setImage(imageView: AppCompatImageView, src: Any?) {
        if (src == null) {
            imageView.visibility = View.GONE
        } else if (src is Bitmap) {
            imageView.setImageBitmap(src)
        } else if (src is Uri) {
            src.path?.apply {
                val bool = if (this.startsWith("content:/")) true else false
                // A video MIME type from the ContentResolver sends loading through Glide, which
                // can draw a frame of a video into an ImageView.
                if (activity?.contentResolver?.getType(src)?.contains("video") == true) {
                    activity?.baseContext?.apply {
                        Glide.with(this)
                                .load(src)
                                .into(imageView)
                    }
                } else {
                    // Clearing first makes ImageView decode the Uri again even when it equals the
                    // one already set, instead of skipping the call.
                    imageView.setImageURI(null)
                    imageView.setImageURI(src)
                }
            }
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Reverses getItemViewType: a valid ordinal picks the holder for that Type, and anything
     * outside the enum range, such as the -1 given for a missing row, gets an Empty holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder {
        return if (viewType in Type.values().indices) {
            return when (Type.values()[viewType]) {
                Type.SINGLE_LINE_INPUT -> OneLineTextHolder(parent)
                Type.MULTI_LINE_INPUT -> MultiLineTextHolder(parent)
                Type.SWITCH -> SwitchHolder(parent)
                Type.ATTACHMENTS -> AttachmentListHolder(parent)
                Type.ICON_TOP_DESC_BOTTOM -> IconDescTBHolder(parent)
                Type.ICON_LEFT_DESC_RIGHT -> IconDescLRHolder(parent)
            }
        } else RFRecyclerHolder.Empty(parent)
    }

    override fun getItemCount(): Int = displayItems.size

    override fun getItemViewType(position: Int): Int {
        // A Type's ordinal is its view type. For example, if SWITCH is the third constant, it is
        // view type 2. A position with no row gives -1.
        return displayItems.getOrNull(position)?.type?.ordinal ?: -1
    }

    /**
     * Row holding a labelled grid of attachments. The holder keeps its own copy of the Uri list,
     * and each change is pushed to the item through setter. The nested Adapter draws one cell per
     * Uri plus a trailing add tile.
     */
    internal inner class AttachmentListHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_list) {
        private val labelView = itemView.findViewById<AppCompatTextView>(R.id.cell_label_list_label)
        private val contentView = itemView.findViewById<RecyclerView>(R.id.cell_label_list_recycler)
        /**
         * The current row's onContentChange. It is called with the whole list after each add,
         * replace or remove.
         */
        var setter: ((List<Uri>) -> Boolean)? = null
        val adapter by lazy { Adapter() }
        /**
         * Working copy of the attachments. onBind reloads it from item.defaultValue, and the inner
         * adapter reads it by position.
         */
        internal val list = ArrayList<Uri>()
        /**
         * Pixel edge of each square grid cell. It is fixed once at construction from the parent's
         * width at that moment.
         */
        private val side: Int

        init {
            // Worked example: a parent 1080 wide with 32 of padding on each side gives 1016.
            // Margins of 16 and 16 leave 984, and 984 / 4 = 246 per cell. Integer division drops
            // any remainder.
            val itemViewPadding = itemView.paddingStart + itemView.paddingEnd
            val rootWidth = root.width
            val calculatedWidth = rootWidth - itemViewPadding


            val startMargin = if (contentView.layoutParams is MarginLayoutParams)
                (contentView.layoutParams as MarginLayoutParams).marginStart
            else 0
            val endMargin = if (contentView.layoutParams is MarginLayoutParams)
                (contentView.layoutParams as MarginLayoutParams).marginEnd
            else 0
            val extractMargin = calculatedWidth - (startMargin + endMargin)

            val columns = 4
            side = extractMargin / columns

            // The grid sits inside the outer list, so its own nested scrolling is turned off.
            contentView.setNestedScrollingEnabled(false)
            contentView.layoutManager = GridLayoutManager(root.context, columns)
            contentView.adapter = adapter
        }

        /**
         * Copies the row's list (null becomes empty), redraws the grid and attaches this row's
         * callback. Colours come from the region resource pack.
         */
        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<List<Uri>>
            val resPack = RFRegionProvider.getResPack(itemView.context)
            list.clear()
            list.addAll(item.defaultValue.orEmpty())
            adapter.notifyDataSetChanged()
            labelView.text = item.label
            setter = item.onContentChange
            itemView.setBackgroundColor(resPack.colorBackground.primary)
            labelView.setTextColor(resPack.colorText.primary)
        }

        /**
         * Checks the storage permission and asks for it if it is missing. A failed
         * request counts as denied. When granted, ImagePostFragment is pushed; when denied, the
         * stream completes without adding anything.
         */
        private fun attachNew(position: Int) {
            (if (isAttachmentPermitted()) {
                // Permission is already held, so the stream emits true right away. The other
                // branch maps a multi-permission result to true only when every entry is granted.
                Observable.just(true).subscribeOn(Schedulers.io())
            } else {
                (activity!!.requestPermission(listOf(attachmentPermission()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map { result -> result.all { it } }
                        .onErrorReturnItem(false))
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { granted ->
                        if (granted)
                            // Each Uri emitted by the stream from pushFor is appended in onNext
                            // below. A denial gives an empty stream, so nothing is added.
                            activity!!.router.pushFor(ImagePostFragment(), Uri::class.java)
                        else
                            Observable.empty<Uri>()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Uri> {
                        // The subscription goes into the shared composite so that onDestroy
                        // disposes it.
                        override fun onSubscribe(d: Disposable) {
                            gcDisposable.add(d)
                        }

                        // Appends, reports the whole list to the item, then redraws. The new Uri
                        // takes the place of the add tile, and the tile moves one cell on.
                        override fun onNext(uri: Uri) {
                            list.add(uri)
                            setter?.invoke(list)
                            adapter.notifyDataSetChanged()
                        }

                        // Errors and completion leave the list unchanged.
                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })
        }

        /**
         * Click handler for every grid cell. The add tile, whose position has no Uri, starts
         * attachNew. A video plays in a dialog. An image opens ImagePostFragment to be edited, and
         * its result replaces the Uri at that position.
         */
        private fun displayAttachment(position: Int){
            // Does nothing unless the holder's context is an RFActivity.
            itemView.context?.let { it as? RFActivity }?.apply {
                val uri = list.getOrNull(position)

                if(uri == null){
                    attachNew(position)
                    return@apply
                }

                if(contentResolver?.getType(uri)?.contains("video") == true){
                    // Tapping the video toggles between play and pause. The dialog starts playback
                    // once it is shown.
                    val videoView = VideoView(this).apply {
                        setVideoURI(uri)
                        setOnClickListener {
                            val videoView = it as VideoView
                            if(videoView.isPlaying)
                                videoView.pause()
                            else
                                videoView.start()
                        }
                    }

                    val dialog = RxDialog.Builder(
                        this,
                        if(isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme
                    )
                        .setView(videoView)
                        .setNeutralButton(
                            "Dismiss"
                        ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                        .create()

                    dialog.show()
                    videoView.start()
                    return@apply
                }

                // The fragment gets the current Uri. Each Uri it returns overwrites
                // list[position], and the map turns the setter's Boolean into the emitted value
                // (false when no setter). Errors become false. Both outcomes just redraw the grid.
                this.router.pushFor(ImagePostFragment().setImage(uri), Uri::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { result ->
                        this@AttachmentListHolder.list[position] = result
                        this@AttachmentListHolder.setter?.invoke(this@AttachmentListHolder.list) ?: false
                    }
                    .onErrorReturn { false }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { this@AttachmentListHolder.adapter.notifyDataSetChanged() },
                        { this@AttachmentListHolder.adapter.notifyDataSetChanged() }
                    )
                    .apply { gcDisposable.add(this) }
            }
        }

        /**
         * Drops the Uri at position, reports the shorter list and redraws. The add tile then moves
         * back by one cell.
         */
        private fun removeImage(position: Int) {
            if (position > list.size) return
            list.removeAt(position)
            setter?.invoke(list)
            adapter.notifyDataSetChanged()
        }

        /**
         * Its viewType is ignored: every cell, including the add tile, is an AttachmentHolder
         * sized to side.
         */
        inner class Adapter : RFRecyclerAdapter() {

            // one extra cell for the "add photo" tile
            override fun getItemCount(): Int = list.size + 1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = AttachmentHolder(
                    parent,
                    side
            )

        }

        /**
         * Grid cell built entirely in code inside a FrameLayout. It shows either a rounded image
         * with a delete button, or the add tile when its position has no Uri.
         */
        inner class AttachmentHolder(root: ViewGroup, private val side: Int) : RFRecyclerHolder(root, FrameLayout(root.context)) {
            private val corner = itemView.context.resources.getDimension(R.dimen.edge_s)
            private var attachment: Any? = null

            /**
             * Square cell of side by side pixels, as computed by the enclosing holder.
             */
            init {
                (itemView as FrameLayout).layoutParams = RecyclerView.LayoutParams(
                        side,
                        side
                )
            }

            override fun onBind(position: Int, inDayTheme: Boolean) {
                val item = list.getOrNull(position)
                // The FrameLayout's children are removed and rebuilt on every bind, so a recycled
                // cell never keeps views from its previous Uri.
                val resPack = RFRegionProvider.getResPack(itemView.context)
                (itemView as FrameLayout).removeAllViews()
                if (item != null) {
                    val image = ShapeableImageView(itemView.context).apply {
                        val common = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                        // The edge_s dimension serves both as the inset around the image and as
                        // its corner radius.
                        val margin = this@AttachmentHolder.corner.roundToInt()
                        common.setMargins(
                                margin,
                                margin,
                                margin,
                                margin
                        )
                        layoutParams = common
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        shapeAppearanceModel = ShapeAppearanceModel.Builder()
                                .setAllCornerSizes(this@AttachmentHolder.corner)
                                .build()
                        setImageURI(item)
                    }
                    // Delete button pinned to the top end corner. Its listener captures the
                    // position from this bind.
                    val delete = AppCompatImageButton(itemView.context).apply {
                        val side = resources.getDimensionPixelSize(
                                R.dimen.round_btn_s
                        )
                        val common = FrameLayout.LayoutParams(side, side)
                        common.gravity = Gravity.END or Gravity.TOP
                        layoutParams = common
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setImageResource(R.drawable.ic_delete)
                        setBackgroundColor(Color.TRANSPARENT)
                        setOnClickListener {
                            this@AttachmentListHolder.removeImage(position)
                        }
                    }
                    itemView.also {
                        it.addView(image)
                        it.addView(delete)
                    }
                } else {
                    // Add tile: a tinted camera icon over an "add photo" label, centred in a
                    // vertical layout.
                    val icon = AppCompatImageView(itemView.context).apply {
                        val side = resources.getDimensionPixelSize(
                                R.dimen.round_img_s
                        )
                        val common = LinearLayoutCompat.LayoutParams(side, side)
                        common.gravity = Gravity.CENTER_HORIZONTAL
                        layoutParams = common
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setColorFilter(resPack.colorText.secondary)
                        setImageResource(R.drawable.ic_camera_black)
                    }
                    val describe = AppCompatTextView(itemView.context).apply {
                        val common = LinearLayoutCompat.LayoutParams(
                                ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                        )
                        common.gravity = Gravity.CENTER_HORIZONTAL
                        layoutParams = common
                        setTextColor(resPack.colorText.secondary)
                        setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.text_xs)
                        )
                        text = RFConstant.LANG.getText("frag_feedback_form_add_photo")
                    }
                    val layout = LinearLayoutCompat(itemView.context).apply {
                        setOrientation(LinearLayoutCompat.VERTICAL)
                        addView(icon)
                        addView(describe)
                        gravity = Gravity.CENTER
                    }
                    layout.background = GradientDrawable().apply {
                        setColor(resPack.colorBackground.secondary)
                        setShape(GradientDrawable.RECTANGLE)
                        // GradientDrawable takes eight radii, an x,y pair for each of the four
                        // corners. Filling every slot with corner rounds all corners equally.
                        cornerRadii = FloatArray(8).also {
                            Arrays.fill(it,
                                        this@AttachmentHolder.corner
                            )
                        }
                    }
                    val common = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    common.gravity = Gravity.CENTER
                    common.setMargins(
                            corner.roundToInt(),
                            this@AttachmentHolder.corner.roundToInt(),
                            corner.roundToInt(),
                            this@AttachmentHolder.corner.roundToInt()
                    )
                    itemView.addView(
                            layout,
                            common
                    )
                }
                // Kept only while bound. onRecycle clears it.
                attachment = item
                // The whole cell is clickable. displayAttachment decides, from whether a Uri
                // exists at this position, whether to add, play or edit.
                itemView.setOnClickListener {
                    displayAttachment(position)
                }
            }

            override fun onRecycle() {
                attachment = null
            }
        }
    }

    /**
     * Read-only row with an icon on the left and text on the right. The item's defaultValue is a
     * drawable resource id, and a null id hides the icon.
     */
    private inner class IconDescLRHolder(root: ViewGroup)
        : RFRecyclerHolder(root, R.layout.cell_icon_text_horizontal) {
        private val binding = CellIconTextHorizontalBinding.bind(itemView)

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<Int>
            val resPack = RFRegionProvider.getResPack(itemView.context)

            with(binding) {
                cellIconTextHorizontalIcon.apply {

                    // Sets the image and makes it visible when an id exists, otherwise hides it.
                    // The block below sets the image again and adds the brand tint.
                    visibility = item.defaultValue
                            ?.let {
                                setImageResource(it)
                                View.VISIBLE
                            }
                            ?: View.GONE

                    item.defaultValue?.let {
                        setImageResource(it)
                        setColorFilter(resPack.colorBrand.primary)
                    }
                }
                cellIconTextHorizontalDesc.apply {

                    // description
                    if (item.description.isNullOrBlank()) {
                        // Null or blank descriptions hide the text view, so the row shows only the
                        // icon.
                        text = null
                        visibility = View.GONE
                    } else {
                        text = item.description
                        visibility = View.VISIBLE
                    }

                    // movement method
                    if (item.description !is SpannableString) {
                        // Plain text gets the primary colour and no link handling.
                        setTextColor(resPack.colorText.primary)
                        movementMethod = BaseMovementMethod()
                    } else {
                        // A SpannableString may carry clickable spans, and LinkMovementMethod lets
                        // taps reach them. Its text colour is left as it is.
                        movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

        }
    }
    /**
     * Same as the left-right row but stacked vertically, with the icon tinted colorGreenIcon
     * instead of the brand colour.
     */
    private inner class IconDescTBHolder(root: ViewGroup)
        : RFRecyclerHolder(root, R.layout.cell_icon_text_vertical) {
        private val binding = CellIconTextVerticalBinding.bind(itemView)

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<Int>
            val resPack = RFRegionProvider.getResPack(itemView.context)

            with(binding) {

                cellIconTextVerticalIcon.apply {
                    visibility = item.defaultValue
                            ?.let {
                                setImageResource(it)
                                View.VISIBLE
                            }
                            ?: View.GONE

                    item.defaultValue ?.let {
                        setImageResource(it)
                        setColorFilter(resPack.colorGreenIcon.primary)
                    }
                }
                cellIconTextVerticalDesc.apply {

                    // description
                    if (item.description.isNullOrBlank()) {
                        text = null
                        visibility = View.GONE
                    } else {
                        text = item.description
                        visibility = View.VISIBLE
                    }

                    // movement method
                    if (item.description !is SpannableString) {
                        setTextColor(resPack.colorText.primary)
                        movementMethod = BaseMovementMethod()
                    } else {
                        movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }
        }
    }
    /**
     * Multi-line labelled text field. The label, hint, starting text and enabled state come from
     * the item, and every text change goes to item.onContentChange as a String.
     */
    internal inner class MultiLineTextHolder(root: ViewGroup)
        : RFRecyclerHolder(root, R.layout.cell_label_paragraph_editable) {

        private val binding = CellLabelParagraphEditableBinding.bind(itemView)
        private var textWatcher: TextWatcher? = null

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<String>
            val resPack = RFRegionProvider.getResPack(itemView.context)

            with(binding) {
                root.setBackgroundColor(resPack.colorBackground.primary)
                cellLabelParagraphEditableLabel.apply {
                    text = item.label
                    setTextColor(resPack.colorText.primary)
                }
                // The previous row's watcher is removed first. Otherwise a recycled holder would
                // report typing to the old item as well.
                textWatcher?.let { cellLabelParagraphEditableText.editText?.removeTextChangedListener(it) }
                // The watcher is attached before setText below, so loading defaultValue already
                // calls onContentChange with that value.
                textWatcher = cellLabelParagraphEditableText.editText?.doOnTextChanged { text, _, _, _ ->
                    item.onContentChange?.invoke(text?.toString().orEmpty())
                }
                cellLabelParagraphEditableText.apply {
                    hint = item.description
                    editText?.setText(item.defaultValue)
                    // A row without a callback is shown disabled, i.e. read-only.
                    isEnabled = item.onContentChange != null
                    editText?.setTextColor(resPack.colorText.primary)
                }
            }
        }

        override fun onRecycle() {
            textWatcher?.let { binding.cellLabelParagraphEditableText.editText?.removeTextChangedListener(it) }
            textWatcher = null
            super.onRecycle()
        }
    }
    /**
     * Single-line outlined field whose changes go to item.onContentChange as a CharSequence.
     */
    internal inner class OneLineTextHolder(root: ViewGroup)
        : RFRecyclerHolder(root, R.layout.cell_label_text_editable_outlined) {
        private val binding = CellLabelTextEditableOutlinedBinding.bind(itemView)
        private var textWatcher: TextWatcher? = null

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<CharSequence>
            val resPack = RFRegionProvider.getResPack(itemView.context)

            with(binding) {
                cellLabelTextEditableLabel.apply {
                    text = item.label
                    setTextColor(resPack.colorText.secondary)
                }
                cellLabelTextEditableValue.apply {
                    hint = item.description
                    // Here setText runs after the old watcher is removed and before the new one is
                    // attached, so loading defaultValue does not call onContentChange.
                    textWatcher?.let { editText?.removeTextChangedListener(it) }
                    editText?.setText(item.defaultValue)
                    isEnabled = item.onContentChange != null
                    // A null text from the watcher is passed on as an empty string.
                    textWatcher = editText?.doOnTextChanged { text, _, _, _ ->
                        item.onContentChange?.invoke(text ?: "")
                    }
                    editText?.setTextColor(resPack.colorText.primary)
                }
            }
        }

        /**
         * Detaches the watcher so that a recycled view stops writing into the item it last showed.
         */
        override fun onRecycle() {
            textWatcher?.let { binding.cellLabelTextEditableValue.editText?.removeTextChangedListener(it) }
            textWatcher = null
            super.onRecycle()
        }
    }
    /**
     * Row with a label and an on/off toggle bound to a Boolean item. A null defaultValue shows as
     * off.
     */
    private inner class SwitchHolder(root: ViewGroup) : RFRecyclerHolder(root, R.layout.cell_label_switch) {
        private val labelView = itemView.findViewById<AppCompatTextView>(R.id.cell_label_switch_label)
        private val switchView = itemView.findViewById<SwitchCompat>(R.id.cell_label_switch_toggle)
        private val descView = itemView.findViewById<AppCompatTextView>(R.id.cell_label_switch_value)

        override fun onBind(position: Int, inDayTheme: Boolean) {
            val item = displayItems[position] as SetableItem<Boolean>
            val resPack = RFRegionProvider.getResPack(itemView.context)

            labelView.text = item.label
            // The listener is cleared before isChecked is set, so putting the stored value on
            // screen does not call onContentChange or the previous row's listener.
            switchView.setOnCheckedChangeListener(null)
            switchView.isChecked = item.defaultValue == true
            switchView.setOnCheckedChangeListener { _, checked ->
                item.onContentChange?.invoke(checked)
            }
            itemView.setBackgroundColor(resPack.colorBackground.primary)
            labelView.setTextColor(resPack.colorText.secondary)
            descView.setTextColor(resPack.colorText.primary)

            // Passes the switch and the current day/night flag to resHolder for styling.
            resHolder.wrapSwitchStyle(switchView, inDayTheme)
        }

        /**
         * Clearing the listener keeps a recycled switch from reporting to the item it last showed.
         */
        override fun onRecycle() {
            super.onRecycle()
            switchView.setOnCheckedChangeListener(null)
        }
    }
}
