/*
 * Presents a sliding set of onboarding asset pages and sends the user back or to in-app web pages.
 * The presenter builds one pager adapter from the asset list at construction, hands it out through
 * getAdapter, and frees the adapter's cached views in onDestroy. The adapter inflates one page
 * view per asset up front. It binds the image, localized title, description and an underlined link
 * when a page is instantiated. It restyles text colors from the region resource pack every time a
 * page is shown, and it rebuilds its views if they were cleared.
 */
package com.lantetix.rf.pages.entry.onboardassets

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.pages.web.WebFragment
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant

@Keep
class OnBoardAssetsPresenter(
    private val activity: RFActivity,
    private val viewCtrl: OnBoardAssetsContract.ViewCtrl,
    data: List<OnboardingAsset>
) : OnBoardAssetsContract.Presenter {
    /**
     * Created once from data, so the page list is fixed for this presenter, and getAdapter always
     * returns this same instance.
     */
    private val pagerAdapter = OnBoardingAdapter(activity, data)

    /* ==== OnBoardAssetsContract.Presenter ==== */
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
    @SuppressLint("SetTextI18n")
    @Keep
    class OnBoardingAdapter(
        context: Context,
        data: List<OnboardingAsset> = listOf()
    ) : PagerAdapter() {
        /**
         * pageContents, pageViews and pageLoaded are parallel lists indexed by page position; init
         * assigns all three through setData before any PagerAdapter callback can run.
         */
        private lateinit var pageContents: List<OnboardingAsset>
        private lateinit var pageViews: MutableList<View>
        /**
         * pageLoaded[i] gates content binding for page i, and every entry starts false.
         */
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
            // Reuses the cached view for this position, so position must be below getCount.
            if (pageViews.size < pageContents.size) {
                pageViews.clear()
                pageContents.forEach { _ ->
                    pageViews.add(View.inflate(container.context, R.layout.cell_onboarding, null))
                }
                pageLoaded.fill(false)
            }
            val pageView = pageViews[position]
            val itemImage = pageView.findViewById<AppCompatImageView>(R.id.cell_onboarding_img)
            val itemTitle = pageView.findViewById<AppCompatTextView>(R.id.cell_onboarding_title)
            val itemDesc = pageView.findViewById<AppCompatTextView>(R.id.cell_onboarding_desc)
            val itemHyperText = pageView.findViewById<AppCompatTextView>(R.id.frag_onboarding_btn_top_text)
            // Content is bound whenever the flag for this position is false, which is where
            // setData and the rebuild above leave it.
            if(!pageLoaded[position]) {
                val pageContent = pageContents[position]
                pageContent.render(container.context, itemImage)
                // Title and subtitle hold language keys resolved through RFConstant.LANG, not
                // literal text.
                itemTitle.text = RFConstant.LANG.getText(pageContent.titleKey)
                itemDesc.text = RFConstant.LANG.getText(pageContent.subTitleKey)
                // Wraps the localized link text in <u> so that Html.fromHtml renders it
                // underlined.
                itemHyperText.text = Html.fromHtml(
                    "<u>${RFConstant.LANG.getText(pageContent.hyperlinkTextKey.toString())}</u>"
                )
                // A hyperlinkUrl equal to the text "null" hides the link; any other value shows it
                // and attaches the click handler.
                if(pageContent.hyperlinkUrl == "null") itemHyperText.visibility = View.GONE
                else {
                    itemHyperText.visibility = View.VISIBLE
                    // The cast requires the pager to live in an RFActivity context, and any other
                    // context type throws ClassCastException on click; the pushed web page uses
                    // the link text as its title.
                    itemHyperText.setOnClickListener {
                        (container.context as RFActivity).router.push(WebFragment()
                            .setUrl(pageContent.hyperlinkUrl.toString())
                            .setTitle(RFConstant.LANG.getText(pageContent.hyperlinkTextKey.toString()))
                        )
                    }
                }
            }
            // Colors are set outside the loaded check, so each instantiation restyles the page
            // from the current region resource pack: primary text color for title and description,
            // green primary for the link.
            val resPack = RFRegionProvider.getResPack(container.context)
            itemTitle.setTextColor(resPack.colorText.primary)
            itemDesc.setTextColor(resPack.colorText.primary)
            itemHyperText.setTextColor(resPack.colorGreenText.primary)
            // The same cached view is attached and returned as the page key, which is what
            // isViewFromObject compares against.
            container.addView(pageView)
            return pageView
        }

        /** {@inheritDoc}. */
        override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
            // Removes the cached view for this position rather than the passed key; the view stays
            // in pageViews for reuse by the next instantiateItem.
            container.removeView(pageViews[position])
        }

        /* ==== Helper ==== */
        /** Set data for adapter. */
        private fun setData(context: Context, data: List<OnboardingAsset>) {
            this.pageContents = data
            // Inflates one unattached view per item up front. For example, 4 assets give 4 views
            // and a pageLoaded list of four false entries.
            this.pageViews = mutableListOf<View>().apply {
                data.forEach { _ ->
                    this.add(View.inflate(context, R.layout.cell_onboarding, null))
                }
            }
            this.pageLoaded = ArrayList<Boolean>().apply {
                data.forEach { _ -> this.add(false) }
            }
            // Tells an attached pager that the page count may have changed.
            notifyDataSetChanged()
        }

        /** Release resources. */
        fun onDestroy() { pageViews.clear() }
    }
}
