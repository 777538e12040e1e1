/*
 * Shows a sliding set of onboarding pages built from OnboardingItem entries and sends the user
 * back or to a privacy web page. The presenter creates one adapter from the item list at
 * construction, exposes it through getAdapter, and clears the adapter's cached views in onDestroy.
 * The adapter inflates one page view per item in setData, binds image, title and description when
 * a page is instantiated, and applies region text colors each time. instantiateItem has no step
 * that rebuilds cleared views, so it must not run after onDestroy.
 */
package com.lantetix.rf.pages.entry.onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.OnboardingItem
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

@Keep
class OnBoardingPresenter(
    private val activity: RFActivity,
    private val viewCtrl: OnBoardingContract.ViewCtrl,
    data: List<OnboardingItem>
) : OnBoardingContract.Presenter {
    /**
     * Built once from data, so getAdapter always returns this same instance with a fixed page
     * list.
     */
    private val pagerAdapter = OnBoardingAdapter(activity, data)

    /* ==== OnBoardingContract.Presenter ==== */
    /** {@inheritDoc}. */
    override fun onDestroy() { pagerAdapter.onDestroy() }

    /** {@inheritDoc}. */
    override fun getAdapter() = pagerAdapter

    /** {@inheritDoc}. */
    override fun defaultFinish() { activity.router.popWith(true) }

    /** {@inheritDoc}. */
    override fun onPrivacy() {
        activity.router.push(WebFragment()
            .setUrl(RFConstant.APP_CONFIG.faqUrl)
            .setTitle(RFConstant.LANG.getText("frag_feedback_selection_privacy"))
        )
    }

    /* ==== Pager Adapter (Slider) ==== */
    @Keep
    class OnBoardingAdapter(
        context: Context,
        data: List<OnboardingItem> = listOf()
    ) : PagerAdapter() {
        /**
         * Parallel lists indexed by page position; init assigns all three through setData before
         * any PagerAdapter callback.
         */
        private lateinit var pageContents: List<OnboardingItem>
        private lateinit var pageViews: MutableList<View>
        private lateinit var pageLoaded: ArrayList<Boolean>

        init { setData(context, data) }

        /* ==== Facade ==== */
        /** {@inheritDoc}. */
        override fun isViewFromObject(view: View, pageKey: Any) = view == pageKey

        /** {@inheritDoc}. */
        override fun getCount() = pageContents.size

        /** {@inheritDoc}. */
        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): View {
            // Indexes the views cached by setData, so position must be below getCount and
            // pageViews must not have been cleared.
            val pageView = pageViews[position]
            val itemImage = pageView.findViewById<AppCompatImageView>(R.id.cell_onboarding_img)
            val itemTitle = pageView.findViewById<AppCompatTextView>(R.id.cell_onboarding_title)
            val itemDesc = pageView.findViewById<AppCompatTextView>(R.id.cell_onboarding_desc)
            // Binds content whenever this position's flag is false, the state setData gives every
            // entry.
            if(!pageLoaded[position]) {
                val pageContent = pageContents[position]
                pageContent.render(container.context, itemImage)
                // Title and description are shown as given, with no language-key lookup.
                itemTitle.text = pageContent.title
                itemDesc.text = pageContent.description
            }
            // Applied on every instantiation, outside the loaded check: primary color for the
            // title, secondary for the description.
            val resPack = RFRegionProvider.getResPack(container.context)
            itemTitle.setTextColor(resPack.colorText.primary)
            itemDesc.setTextColor(resPack.colorText.secondary)
            // The cached view is attached and returned as its own page key.
            container.addView(pageView)
            return pageView
        }

        /** {@inheritDoc}. */
        override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
            // Detaches the cached view but keeps it in pageViews for later reuse.
            container.removeView(pageViews[position])
        }

        /* ==== Helper ==== */
        /** Set data for adapter. */
        private fun setData(context: Context, data: List<OnboardingItem>) {
            this.pageContents = data
            // Inflates one unattached view per item; for example, 3 items give 3 views and three
            // false flags.
            this.pageViews = mutableListOf<View>().apply {
                data.forEach { _ ->
                    this.add(View.inflate(context, R.layout.cell_onboarding, null))
                }
            }
            this.pageLoaded = ArrayList<Boolean>().apply {
                data.forEach { _ -> this.add(false) }
            }
            notifyDataSetChanged()
        }

        /** Release resources. */
        fun onDestroy() { pageViews.clear() }
    }
}
