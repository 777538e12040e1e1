/*
 * Shows a paged onboarding flow in a ViewPager with a row of dot indicators and a Next/Done
 * button, and ends it by running a replaceable finish callback. Callers fill the item list, and
 * may swap the finish callback, through the chained setters; onAttach passes that list to the
 * presenter, which supplies the pager adapter. onViewCreated wires the pager, builds one dot per
 * adapter page, and installs a page listener that marks the current dot and switches the button
 * label and the underlined top link by position. Theme changes recolour the views and then refresh
 * the adapter's pages.
 */
package com.lantetix.rf.pages.entry.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.databinding.FragmentOnboardingBinding
import com.lantetix.rf.entities.OnboardingItem
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import kotlin.math.roundToInt

class OnBoardingFragment : RFFragment(), OnBoardingContract.ViewCtrl {

    override val reportName: String
        get() = "OnBoardingFragment"

    private var binding: FragmentOnboardingBinding? = null

    private lateinit var presenter: OnBoardingContract.Presenter
    /**
     * Dots in page order, so index i belongs to pager position i; onPageSelected indexes this list
     * directly by position.
     */
    private val idcList = ArrayList<AppCompatImageView>()

    /**
     * setContents clears before adding, so calling it twice keeps only the last list.
     */
    private val contents = lazy {  ArrayList<OnboardingItem>() }
    fun setContents(list: List<OnboardingItem>): OnBoardingFragment {
        contents.value.clear()
        contents.value.addAll(list)
        return this
    }

    /**
     * The default ignores the activity argument and reads presenter when it runs, so it only works
     * once onAttach has initialised presenter.
     */
    private var finishAction: (activity: RFActivity) -> Unit = { presenter.defaultFinish() }
    fun setFinishAction(
        func: (activity: RFActivity) -> Unit
    ): OnBoardingFragment {
        this.finishAction = func
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context is cast to RFActivity, so any other host activity makes this throw
        // ClassCastException.
        presenter = OnBoardingPresenter(
            context as RFActivity, this,
            this.contents.value
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOnboardingBinding.inflate(
            inflater, container, false
        )
        return binding?.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // With no items the finish callback runs at once, but the rest of the view setup below
        // still runs.
        if (contents.value.isNullOrEmpty())
            finishAction(context as RFActivity)

        binding!!.fragOnboardingPager.apply {
            // Keeps about 40% of the pages alive offscreen: 5 items give 2.0, so 2; 1 item gives
            // 0.4, so 0, which ViewPager raises to its minimum of 1.
            offscreenPageLimit = (contents.value.size * 0.4).roundToInt()
            // Calls this fragment's setAdapter, not the pager's, so the indicator dots are built
            // along with the adapter.
            this@OnBoardingFragment.setAdapter(presenter.getAdapter())
        }

        binding!!.fragOnboardingBtnTopText.setOnClickListener {
            presenter.onPrivacy()
        }

        binding!!.fragOnboardingBtn.apply {
            // The first page gets no onPageSelected call, so the starting label is chosen here: a
            // single page shows Done immediately.
            text = RFConstant.LANG.getText(
                if (contents.value.size == 1) "frag_ob_btn_done"
                else "frag_ob_btn_next"
            )

            setOnClickListener {
                // With no pager, currentItem falls back to -1, so nextPage is 0; with a count of 0
                // that goes straight to finishing.
                val nextPage = (binding?.fragOnboardingPager?.currentItem ?: -1) + 1
                val totalPageCount = (binding?.fragOnboardingPager?.adapter?.count ?: 0)
                if (nextPage < totalPageCount) {
                    binding?.fragOnboardingPager?.setCurrentItem(
                        nextPage
                    )
                }
                else {
                    // On the last page, e.g. index 2 of 3 pages, nextPage 3 is not below 3;
                    // disabling the button stops repeated taps from running the finish callback
                    // again.
                    it.isEnabled = false
                    finishAction(this@OnBoardingFragment.context as RFActivity)
                }
            }
        }

        // Kept in a field so onDestroyView removes this same listener instance.
        pageChangeListener = initPageChangeListener()
        binding!!.fragOnboardingPager
            .addOnPageChangeListener(pageChangeListener)
    }

    override fun onThemeChange(
        resPack: ResPackage,
        inDayTime: Boolean
    ) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragOnboardingBtn?.background = resPack.drawableBtn.primary
        binding?.fragOnboardingBtn?.setTextColor(resPack.colorBtnText.primary)
        binding?.fragOnboardingBtnTopText?.setTextColor(resPack.colorBrand.primary)

        // Refreshes the pager's pages after the views above are recoloured.
        presenter.getAdapter().notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Detaching the listener stops page events reaching this fragment once its view is gone;
        // the presenter is only destroyed if onAttach created it.
        binding?.fragOnboardingPager?.removeOnPageChangeListener(pageChangeListener)
        if (this::presenter.isInitialized) presenter.onDestroy()

        super.onDestroyView()
    }

    private lateinit var pageChangeListener: ViewPager.OnPageChangeListener

    private fun setAdapter(adapter: PagerAdapter) {
        binding?.fragOnboardingPager?.setAdapter(adapter)
        // One params object is used for every dot; the 10 side margins are raw pixels, not dp.
        val args = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            this.marginStart = 10
            this.marginEnd = 10
        }

        val drawable = indicatorDrawable()
        // One dot per adapter page; the loop stops early if the fragment has no context.
        for (i in 0 until adapter.count) {
            context?.let { ctx ->
                val m = AppCompatImageView(ctx).apply {
                    // Each dot gets its own mutated copy of the state drawable, so a state change
                    // on one dot does not repaint the others.
                    this.setImageDrawable(
                        drawable.constantState?.newDrawable()?.mutate()
                    )
                    // Enabled means not current and draws grey; disabled means current and draws
                    // in the brand colour.
                    this.isEnabled = true
                    this.layoutParams = args
                    this.setOnClickListener {
                        binding?.fragOnboardingPager?.setCurrentItem(i)
                    }
                }
                binding?.fragOnboardingIdcsContainer?.addView(m, i)
                idcList.add(m)
            } ?: break
        }
        // onPageSelected does not fire for the initial page 0, so the first dot is marked as
        // current here. With no pages there is no dot.
        idcList.firstOrNull()?.isEnabled = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Builds the dot image: two ovals of the round_idc_dot_m size, light grey for the enabled
     * state and brand colour for the disabled state.
     */
    private fun indicatorDrawable(): Drawable {
        val dimW = requireContext().resources.getDimensionPixelSize(
            R.dimen.round_idc_dot_m
        )

        val resPack = RFRegionProvider.getResPack(requireContext())

        val drawNotSelected = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(dimW, dimW)
            setColor(Color.LTGRAY)
        }
        val drawSelected = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(dimW, dimW)
            setColor(resPack.colorBrand.primary)
        }

        return StateListDrawable().apply {
            // StateListDrawable takes the first entry whose states match, so each entry names
            // exactly one side of state_enabled.
            this.addState(intArrayOf(android.R.attr.state_enabled), drawNotSelected)
            this.addState(intArrayOf(-android.R.attr.state_enabled), drawSelected)
        }
    }

    private fun initPageChangeListener(): ViewPager.OnPageChangeListener {
        @Suppress("UNCHECKED_CAST") return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // Re-enables every dot, then disables only the selected one; this needs as many
                // dots as pages, or the index is out of range.
                idcList.forEach { it.isEnabled = true }
                idcList[position].isEnabled = false

                // For this package name the link page comes one later: pages 0 to 2 show Next,
                // page 3 shows the link plus Next, and later pages hide the dots and show Done.
                // Other packages use pages 0 and 1, then 2, then the rest.
                val onlastPage = RFApplication.INSTANCE.packageName == "com.lantetix.rf.elp"
                if (onlastPage) {
                    when (position) {
                        0, 1, 2 -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                            binding?.fragOnboardingBtn?.text = RFConstant.LANG.getText("frag_ob_btn_next")
                            binding?.fragOnboardingBtnTopText?.visibility = View.GONE
                        }
                        3 -> {
                            binding?.fragOnboardingBtnTopText?.visibility = View.VISIBLE
                            // The text is wrapped in u tags so Html.fromHtml renders it
                            // underlined; tapping it calls presenter.onPrivacy.
                            binding!!.fragOnboardingBtnTopText.text =
                                Html.fromHtml(
                                    "<u>${RFConstant.LANG.getText("frag_ob_btn_top_text")}</u>"
                                )
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingBtn?.text = RFConstant.LANG.getText("frag_ob_btn_next")
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                        }
                        else -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.GONE
                            binding?.fragOnboardingBtn?.text = RFConstant.LANG.getText("frag_ob_btn_done")
                            binding?.fragOnboardingBtnTopText?.visibility = View.GONE
                        }
                    }
                } else {
                    when (position) {
                        0, 1 -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                            binding?.fragOnboardingBtn?.text = RFConstant.LANG.getText("frag_ob_btn_next")
                            binding?.fragOnboardingBtnTopText?.visibility = View.GONE
                        }
                        2 -> {
                            binding?.fragOnboardingBtnTopText?.visibility = View.VISIBLE
                            binding!!.fragOnboardingBtnTopText.text =
                                Html.fromHtml(
                                    "<u>${RFConstant.LANG.getText("frag_ob_btn_top_text")}</u>"
                                )
                            // The button label is not set in this branch, so it keeps whatever
                            // label was last shown, such as Done when swiping back from a later
                            // page.
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                        }
                        else -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.GONE
                            binding?.fragOnboardingBtn?.text = RFConstant.LANG.getText("frag_ob_btn_done")
                            binding?.fragOnboardingBtnTopText?.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
    }

    /**
     * Once presenter exists, back presses get a handler that only writes a debug log; before
     * onAttach this returns null.
     */
    override val backPressOverride: (() -> Unit)? get() {
        return if (this::presenter.isInitialized) {
            {
                Log.d("OnBoardingFragment", "backPressOverride")
            }
        } else null
    }
}
