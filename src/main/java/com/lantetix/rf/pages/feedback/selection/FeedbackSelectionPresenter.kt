/*
 * Shows a feedback menu as a RecyclerView list: row 0 is a header with a bold title and an
 * underlined help link, and each later row shows one entry of the interactor's selections. attach
 * must run before the list binds, because it stores the activity, the view controller and the
 * screenshot Uri, which it also hands to the interactor. Selection rows take their colors from the
 * region's resource pack and build their own rounded background for the pressed, enabled and
 * disabled states. Tapping a row runs that entry's action with the hosting activity. Tapping the
 * header link pushes a web page onto the activity's router.
 */
package com.lantetix.rf.pages.feedback.selection

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFRecyclerAdapter
import com.lantetix.rf.apis.abstracts.RFRecyclerHolder
import com.lantetix.rf.databinding.CellFeedbackSelectionBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.feedback.FeedbackContract
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

import java.lang.ref.WeakReference

class FeedbackSelectionPresenter : FeedbackContract.Selection.Presenter() {
    /**
     * Every call returns the same lazily created adapter, so the list and the presenter share one
     * instance.
     */
    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapterInstance
    private val adapterInstance by lazy { Adapter() }

    // Presenter
    private val activity get() = _activity.get()
    /**
     * The activity is held weakly, so this presenter does not keep it alive; the activity getter
     * yields null once it is collected or if attach received no RFActivity.
     */
    private var _activity = WeakReference<RFActivity?>(null)
    private var viewCtrl: FeedbackContract.Selection.ViewCtrl? = null

    // Interactor
    private val interactor: FeedbackContract.Selection.Interactor by lazy { FeedbackSelectionInteractor() }
    private var screenshot: Uri? = null

    override fun attach(context: Context, viewCtrl: FeedbackContract.Selection.ViewCtrl, screenshot: Uri?) {
        // The safe cast stores null for a context that is not an RFActivity, and the header link
        // then does nothing.
        _activity = WeakReference(context as? RFActivity)
        this.viewCtrl = viewCtrl
        // The interactor gets its own copy of the screenshot reference, so its selections can work
        // with it.
        interactor.screenshot = screenshot
        this.screenshot = screenshot
    }

    // <editor-fold desc="Adapter">
    private inner class Adapter : RFRecyclerAdapter() {
        /**
         * View type 0 is produced only for position 0, so exactly one header row is created per
         * list.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFRecyclerHolder = when (viewType == 0) {
            true -> TopHolder(parent)
            else -> SelectionHolder(parent)
        }

        /**
         * The extra 1 is the header row; with no selections the count is 1 and only the header
         * shows.
         */
        override fun getItemCount(): Int = interactor.selections.size + 1

        override fun getItemViewType(position: Int): Int = when (position == 0) {
            true -> 0
            else -> 1
        }
    }
    // </editor-fold>

    // <editor-fold desc="SelectionHolder">
    private open inner class SelectionHolder(parent: ViewGroup) : RFRecyclerHolder(parent, R.layout.cell_feedback_selection), View.OnClickListener {

        /**
         * Protected so that subclasses of this open holder can reach the row views.
         */
        protected val binding = CellFeedbackSelectionBinding.bind(itemView)
        private lateinit var selection: FeedbackContract.Selection.SelectionItem

        init {
            // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            binding.cellFeedbackSelectionText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                parent.context.resources.getDimension(R.dimen.text_l)
            )
        }

        override fun onBind(position: Int, inDayTheme: Boolean) {
            itemView.context.also { context ->
                val resPack = RFRegionProvider.getResPack(context)
                // Subtracting 1 skips the header, so adapter position 1 maps to selections[0] and
                // position 3 maps to selections[2].
                selection = interactor.selections[position - 1]

                // The background is rebuilt on every bind, so a recycled row picks up the current
                // resource pack's colors.
                binding.root.background = generateBackgroundDrawable(context, resPack)
                binding.root.setOnClickListener(this)

                binding.cellFeedbackSelectionText.setTextColor(resPack.colorText.primary)
                binding.cellFeedbackSelectionIcon.setColorFilter(resPack.colorGreenIcon.primary)
                // The proceed arrow uses the icon color at 30 percent alpha, which keeps it
                // fainter than the main icon.
                binding.cellFeedbackSelectionIconProceed.setColorFilter(resPack.colorIcon.primaryAlpha(0.3))

                binding.cellFeedbackSelectionText.text = selection.label
                binding.cellFeedbackSelectionIcon.setImageResource(selection.icon)
            }
        }

        /**
         * The action runs only when the clicked view's context is an RFActivity; any other context
         * ignores the tap.
         */
        override fun onClick(v: View?) {
            (v?.context as? RFActivity)?.also { context -> selection.action(context) }
        }

        private fun generateBackgroundDrawable(context: Context, resPack: ResPackage): Drawable {
            val radius = context.resources.getDimension(R.dimen.main_action_corner)

            val normalShape = GradientDrawable()
            normalShape.shape = GradientDrawable.RECTANGLE
            // The eight values are x/y radius pairs for the four corners, all set to the same
            // radius.
            normalShape.cornerRadii = arrayOf(
                radius, radius, radius, radius,
                radius, radius, radius, radius
            ).toFloatArray()
            normalShape.setColor(resPack.colorContainerBackground.primary)

            val pressedShape = GradientDrawable()
            pressedShape.shape = GradientDrawable.RECTANGLE
            pressedShape.cornerRadii = arrayOf(
                radius, radius, radius, radius,
                radius, radius, radius, radius
            ).toFloatArray()
            // The pressed state uses the brand's secondary color at 10 percent alpha as a tint.
            pressedShape.setColor(resPack.colorBrand.secondaryAlpha(0.1))

            val disabledShape = GradientDrawable()
            disabledShape.shape = GradientDrawable.RECTANGLE
            disabledShape.cornerRadii = arrayOf(
                radius, radius, radius, radius,
                radius, radius, radius, radius
            ).toFloatArray()
            disabledShape.setColor(Color.TRANSPARENT)

            val stateDrawable = StateListDrawable()
            // StateListDrawable uses the first state that matches, so the pressed entry must come
            // before the plain enabled entry; in the other order an enabled, pressed row would
            // match enabled first and never show the pressed shape.
            stateDrawable.addState(
                intArrayOf(
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                ), pressedShape
            )
            stateDrawable.addState(
                intArrayOf(
                    android.R.attr.state_enabled,
                ), normalShape
            )
            // A disabled row gets a transparent background that keeps the same rounded shape.
            stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledShape)
            return stateDrawable
        }
    }
    // </editor-fold>

    // <editor-fold desc="TopHolder">
    private inner class TopHolder(parent: ViewGroup) : RFRecyclerHolder(parent, LinearLayoutCompat(parent.context)) {

        /**
         * Both views are created once per holder and added to the item layout in init.
         */
        val titleView = AppCompatTextView(parent.context)
        val contentView = AppCompatTextView(parent.context)

        init {
            // Layout, texts and the click listener are set once when the holder is created; onBind
            // only updates colors.
            itemView.apply {
                this as LinearLayoutCompat
                    this.orientation = LinearLayoutCompat.VERTICAL
                    this.setPadding(
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.edge_m),
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.edge_m)
                    )
                    // The root view is built in code, so it needs RecyclerView layout params to
                    // fill the list's width.
                    this.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )

                    titleView.text = RFConstant.LANG.getText("frag_feedback_selection_top_title")
                    titleView.setTypeface(titleView.typeface, Typeface.BOLD)
                    titleView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        parent.context.resources.getDimension(R.dimen.text_title_l)
                    )
                    contentView.text = RFConstant.LANG.getText("frag_feedback_selection_top_desc")
                    contentView.paintFlags = contentView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    contentView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        parent.context.resources.getDimension(R.dimen.text_l)
                    )
                    contentView.setOnClickListener {
                        // Pushes a WebFragment for the configured help center URL. If the weak
                        // activity reference is empty, the tap does nothing.
                        this@FeedbackSelectionPresenter.activity?.router?.push(
                            WebFragment.newInstance()
                                .setUrl(RFConstant.APP_CONFIG.helpCenterUrl)
                        )
                    }
                    // One params object serves both views, so each is centered horizontally with
                    // the same bottom margin.
                    LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT).also { params ->
                        params.gravity = Gravity.CENTER_HORIZONTAL
                        params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.edge_m)
                         this.addView(titleView, params)
                         this.addView(contentView, params)
                    }
                }
        }

        override fun onBind(position: Int, inDayTheme: Boolean) {
            // Colors come from the region's resource pack at each bind: the title uses the primary
            // text color and the link uses the green text color.
            RFRegionProvider.getResPack(itemView.context).also { resPack ->
                titleView.setTextColor(resPack.colorText.primary)
                contentView.setTextColor(resPack.colorGreenText.primary)
            }
        }
    }
    // </editor-fold>
}
