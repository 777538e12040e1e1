/*
 * Shows a swipeable onboarding walkthrough in a ViewPager, with a row of dot indicators and one
 * next/done button. The caller fills the asset list with setContents and may replace the finish
 * callback before the fragment attaches. onAttach then builds the presenter around that list, and
 * onViewCreated takes the pager adapter from the presenter. A button click moves forward one page,
 * or on the last page runs the finish callback; a page-change listener keeps the dots and button
 * text in step with swipes. Theme changes restyle the view, and onDestroyView detaches the
 * listener before releasing the presenter.
 */
package com.lantetix.rf.pages.entry.onboardassets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.databinding.FragmentOnboardingBinding
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import kotlin.math.roundToInt

class OnBoardAssetsFragment : RFFragment(), OnBoardAssetsContract.ViewCtrl {

    /**
     * Indicator dots in page order, so the dot for page n is idcList[n].
     */
    private val idcList = ArrayList<AppCompatImageView>()
    private val contents by lazy { mutableListOf<OnboardingAsset>() }
    private var binding: FragmentOnboardingBinding? = null
    private var presenter: OnBoardAssetsContract.Presenter? = null
    private var pageChangeListener: OnPageChangeListener? = null
    /**
     * By default, finishing is delegated to the presenter and the activity argument is ignored; it
     * needs the presenter created in onAttach.
     */
    private var finishAction: (RFActivity) -> Unit = { presenter!!.defaultFinish() }

    /**
     * Refills the same list in place, so the list reference handed to the presenter in onAttach
     * stays the same object.
     */
    fun setContents(list: List<OnboardingAsset>): OnBoardAssetsFragment {
        contents.clear()
        contents.addAll(list)
        return this
    }

    fun setFinishAction(func: (RFActivity) -> Unit): OnBoardAssetsFragment {
        finishAction = func
        return this
    }

    override val reportName = "OnBoardAssetsFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity, or the cast throws.
        presenter = OnBoardAssetsPresenter(context as RFActivity, this, contents)
    }

    /**
     * While a presenter exists, back presses only log; without one this returns null.
     */
    override val backPressOverride: (() -> Unit)?
        get() = presenter?.let {
            {
                Log.d("OnBoardAssetsFragment", "backPressOverride")
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentOnboardingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty asset list finishes at once, but setup below still runs.
        if (contents.isEmpty()) finishAction(context as RFActivity)

        // Keeps about 40% of the pages alive off screen, e.g. 5 pages give 2; 1 page gives 0,
        // which ViewPager raises to its default of 1.
        binding!!.fragOnboardingPager.offscreenPageLimit = (contents.size * 0.4).roundToInt()
        setAdapter(presenter!!.getAdapter())

        // A single page needs only the done label; otherwise the first page offers next.
        binding?.fragOnboardingBtn?.text =
            RFConstant.LANG.getText(
                if (contents.size == 1) "frag_ob_btn_done"
                else "frag_ob_btn_next"
            )
        binding?.fragOnboardingBtn?.setOnClickListener {
            // Target index is the next page, e.g. on index 1 of 3 pages this is 2, which is less
            // than 3, so the pager advances; on index 2 it is 3, so onboarding finishes.
            val currPage = (binding?.fragOnboardingPager?.currentItem ?: -1) + 1
            val count = binding?.fragOnboardingPager?.adapter?.count ?: 0
            if (currPage < count)
                binding?.fragOnboardingPager?.currentItem = currPage
            else {
                // Disabling the button stops a second tap from running finishAction twice.
                it.isEnabled = false
                finishAction(context as RFActivity)
            }
            // Any click clears the flag, whether it advances or finishes.
            com.lantetix.core.utils.RFConstant.showOnBoardingOnStart = false
        }
        pageChangeListener = initPageChangeListener()
        binding!!.fragOnboardingPager.addOnPageChangeListener(pageChangeListener!!)
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.primary)

        binding?.fragOnboardingBtn?.background = resPack.drawableBtn.primary
        binding?.fragOnboardingBtn?.setTextColor(resPack.colorBtnText.primary)
        // Has the pager adapter refresh its pages after the theme change.
        presenter!!.getAdapter().notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // The listener is removed before the presenter is told to clean up.
        binding?.fragOnboardingPager?.removeOnPageChangeListener(pageChangeListener!!)
        presenter?.onDestroy()
        super.onDestroyView()
    }

    private fun setAdapter(adapter: PagerAdapter) {
        binding?.fragOnboardingPager?.adapter = adapter
        idcList.clear()

        // One LayoutParams instance is shared by every dot, giving each a 10 px gap on both sides.
        val idcMargin = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 10
            marginEnd = 10
        }
        val indicator = indicatorDrawable()
        // Builds one dot per adapter page; if the context is gone, that dot is skipped.
        repeat(adapter.count) { i ->
            context?.let {
                AppCompatImageView(it).apply {
                    // Each dot gets its own mutated copy, so changing one dot's enabled state
                    // leaves the shared drawable unchanged for the others.
                    setImageDrawable(indicator.constantState?.newDrawable()?.mutate())
                    isEnabled = true
                    layoutParams = idcMargin
                    // Tapping a dot jumps straight to its page.
                    setOnClickListener { binding?.fragOnboardingPager?.currentItem = i }
                    binding?.fragOnboardingIdcsContainer?.addView(this, i)
                    idcList.add(this)
                }
            } ?: return@repeat
        }
        // The first page starts selected, so its dot is shown in the disabled, brand-colored
        // state.
        if (idcList.isNotEmpty()) idcList.first().isEnabled = false
        adapter.notifyDataSetChanged()
    }

    private fun indicatorDrawable(): Drawable {
        // Both dot shapes use the same pixel size taken from the dimension resource.
        val size = requireContext().resources.getDimensionPixelSize(R.dimen.round_idc_dot_m)

        val rPackage = RFRegionProvider.getResPack(requireContext())

        // Enabled dots are inactive pages; the disabled dot marks the current page
        return StateListDrawable().apply {
            // Enabled state gives a light gray oval.
            this.addState(
                intArrayOf(android.R.attr.state_enabled),
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setSize(size, size)
                    setColor(Color.LTGRAY)
                }
            )
            // Negated attribute matches the not-enabled state, which draws an oval in the current
            // region's brand color.
            this.addState(
                intArrayOf(-android.R.attr.state_enabled),
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setSize(size, size)
                    setColor(rPackage.colorBrand.primary)
                }
            )
        }
    }

    private fun initPageChangeListener(): OnPageChangeListener {
        return object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Exactly one dot, the selected page's, is disabled at a time.
                idcList.forEach { it.isEnabled = true }
                idcList[position].isEnabled = false

                // Last-page detection uses the size of the stored onboarding asset list, or 4 when
                // the fragment has no context.
                val count = context?.let{
                    RFPreferenceProvider.loadOnboardingAssetsV2(it).size
                } ?: 4
                if(RFApplication.INSTANCE.packageName.equals("com.lantetix.rf.elp")) {
                    // With count 3, position 2 is the last page, so the dots are hidden and the
                    // button reads done; positions 0 and 1 show the dots and next.
                    when (position == count - 1) {
                        false -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                            binding?.fragOnboardingBtn?.text =
                                RFConstant.LANG.getText("frag_ob_btn_next")
                        }

                        else -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.GONE
                            binding?.fragOnboardingBtn?.text =
                                RFConstant.LANG.getText("frag_ob_btn_done")
                        }
                    }
                }else{
                    when (position == count - 1) {
                        false -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.VISIBLE
                            binding?.fragOnboardingBtn?.text =
                                RFConstant.LANG.getText("frag_ob_btn_next")
                        }

                        else -> {
                            binding?.fragOnboardingBtn?.visibility = View.VISIBLE
                            binding?.fragOnboardingIdcsContainer?.visibility = View.GONE
                            binding?.fragOnboardingBtn?.text =
                                RFConstant.LANG.getText("frag_ob_btn_done")
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
    }
}
