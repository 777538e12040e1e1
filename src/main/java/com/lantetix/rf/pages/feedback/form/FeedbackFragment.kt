/*
 * Shows the feedback form screen. A caller configures the fragment through chained setters, and
 * onAttach then builds a FeedbackPresenter from the method, screenshot list and trip id held at
 * that moment. The view then wires the top bar and the recycler to that presenter. Because method
 * and tripId are passed as values in onAttach, changing them with the setters after attach does
 * not reach an existing presenter.
 */
package com.lantetix.rf.pages.feedback.form

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentFeedbackBinding
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.feedback.FeedbackContract
import com.lantetix.rf.utils.RFConstant

class FeedbackFragment : RFFragment(), FeedbackContract.Form.ViewCtrl {
    override val reportName: String = "FeedbackFormFragment";

    private var binding: FragmentFeedbackBinding? = null
    private lateinit var presenter: FeedbackContract.Form.Presenter

    private var tripId: String? = null
    private var method: FeedbackMethod = FeedbackMethod.FEEDBACK
    private var screenshotUris: MutableList<Uri> = mutableListOf()

    /**
     * This is null until onAttach creates the presenter, so before then the default back handling
     * applies; after that, a back press calls presenter.onPop.
     */
    override val backPressOverride: (() -> Unit)? get() =
        if (::presenter.isInitialized) presenter::onPop else null

    fun setFeedbackMethod(method: FeedbackMethod): FeedbackFragment {
        this.method = method
        return this
    }

    fun setTripId(tripId: String?): FeedbackFragment {
        this.tripId = tripId
        return this
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls accumulate URIs and
     * keep duplicates.
     */
    fun setScreenshot(vararg screenshotUri: Uri): FeedbackFragment {
        screenshotUris.addAll(screenshotUri)
        return this
    }

    fun setScreenshot(screenshotUri: Iterable<Uri>): FeedbackFragment {
        screenshotUris.addAll(screenshotUri)
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting the context requires the host to be an RFActivity; any other host throws a
        // ClassCastException here.
        presenter = FeedbackPresenter(
            context as RFActivity,
            this,
            method,
            screenshotUris,
            tripId
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentFeedbackBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is non-null here because onCreateView assigns it before onViewCreated runs.
        val binding = this.binding!!
        binding.fragFeedbackFormTopbar.cellTopbarTitle.text = method.title
        binding.fragFeedbackFormTopbar.cellTopbarBtnLeft.setOnClickListener { presenter.onPop() }
        binding.fragFeedbackFormTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding.fragFeedbackFormTopbar.cellTopbarTextRight.visibility = View.VISIBLE
        binding.fragFeedbackFormTopbar.cellTopbarTextRight.text =
            RFConstant.LANG.getText("frag_feedback_form_submit")
        binding.fragFeedbackFormTopbar.cellTopbarTextRight.setOnClickListener(object : RxOnClick() {
            override fun performOnClick(v: View) {
                // Disabling the view blocks repeated taps while a submit is in progress, and
                // performOnComplete turns it back on.
                v.isEnabled = false
                presenter.onSubmit()
            }

            override fun performOnComplete(v: View) {
                v.isEnabled = true
            }
        })
        // The recycler's rows come entirely from the presenter's adapter; the fragment adds no
        // items itself.
        binding.fragFeedbackFormRecycler.adapter = presenter.getContentAdapter()
    }

    /**
     * Safe calls make this a no-op while the binding is null, for example before onCreateView
     * runs.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.primary)
        binding?.fragFeedbackFormTopbar?.cellTopbarTitle?.setTextColor(resPack.colorText.primary)
        binding?.fragFeedbackFormTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
        binding?.fragFeedbackFormTopbar?.cellTopbarTextRight?.setTextColor(resPack.colorBrand.primary)
        binding?.fragFeedbackFormTopbar?.root?.setBackgroundColor(resPack.colorBackground.primary)
    }

    override fun onDestroy() {
        // The presenter is torn down before the fragment's own onDestroy runs.
        presenter.onDestroy()
        super.onDestroy()
    }
}
