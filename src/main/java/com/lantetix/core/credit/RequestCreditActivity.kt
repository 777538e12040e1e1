/*
 * Shows the credit-request form for the RequestCredit held in the companion `config`, which must
 * be set before launch. If it is null, onCreate finishes at once. Otherwise the activity builds a
 * presenter from it and forwards back, submit and comment edits to that presenter, which enables
 * or disables the submit text through isSubmitable. Texts come from RFConstant.LANG keys in
 * initView, while colors come from UIProvider in onResume, so they are reapplied every time the
 * screen resumes. The attachment grid is shown only when the config allows attachments.
 */
package com.lantetix.core.credit

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.lantetix.core.R
import com.lantetix.core.databinding.ActivityRequestCreditBinding
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.wrapBoxColor

class RequestCreditActivity : AppCompatActivity(), RequestCreditContract.ViewCtrl {

    companion object {
        private const val KEY_COMMENT = "rc_comment"
        /**
         * Static handoff of the request to this screen: read once in onCreate and passed into the
         * presenter, then cleared in onDestroy.
         */
        internal var config : RequestCredit? = null
    }

    private lateinit var binding : ActivityRequestCreditBinding
    private lateinit var presenter : RequestCreditContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before binding is inflated is allowed because an activity finished in onCreate
        // goes straight to onDestroy, so onResume, which reads binding, never runs.
        if (config == null){
            finish()
            return
        }
        // The presenter is created before the views exist. It receives this activity both as
        // Context and as the ViewCtrl it reports submit availability to.
        presenter = RequestCreditPresenter(this, this, config!!)
        binding = ActivityRequestCreditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView(savedInstanceState)
    }

    override fun onDestroy() {
        // Cleared so a later launch cannot reuse a stale request; kept across recreation.
        if (!isChangingConfigurations) config = null
        super.onDestroy()
    }

    /**
     * Called by the presenter; only the enabled state of the top-bar submit text changes here.
     */
    override fun isSubmitable(isEnabled: Boolean) {
        binding.activityRcTopbarTextRight.isEnabled = isEnabled
    }

    /**
     * Back is routed to the presenter instead of finishing directly, so both the hardware back and
     * the top-bar back button share one exit path.
     */
    override fun onBackPressed() {
        presenter.pop()
    }

    private fun initView(savedInstanceState: Bundle?){
        binding.apply {
            //Top Bar
            activityRcTopbarBtnLeft.setColorFilter(Color.BLACK)
            activityRcTopbarBtnLeft.setOnClickListener {
                presenter.pop()
            }
            activityRcTopbarTitle.text = RFConstant.LANG.getText("sdk_request_credit_title")

            //Submit
            activityRcTopbarTextRight.text =
                RFConstant.LANG.getText("sdk_request_credit_submit_btn")
            activityRcTopbarTextRight.setOnClickListener {
                presenter.submit()
            }

            //Description
            activityRcDesc.text = RFConstant.LANG.getText("sdk_request_credit_desc")


            //Comments
            activityRcCommentsLabel.text = RFConstant.LANG.getText("sdk_request_credit_comment_label")
            activityRcComments.editText?.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit


                // Every keystroke pushes the trimmed text, e.g. "  need refund " becomes "need
                // refund"; a null sequence is passed on as null.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    presenter.setComment(s?.trim()?.toString())
                }

                override fun afterTextChanged(s: Editable?) = Unit

            })
            // Restored after the watcher is attached, so setting the saved text also fires
            // onTextChanged and the presenter receives the restored comment.
            activityRcComments.editText?.setText(savedInstanceState?.getString(KEY_COMMENT))

            //Attachment
            if (config!=null && config!!.allowAttachments){
                activityRcAttachmentLabel.text = RFConstant.LANG.getText("sdk_request_credit_attachment_label")
                activityRcAttachmentDesc.text = RFConstant.LANG.getText("sdk_request_credit_attachment_desc")
                // Width of one grid cell: the attachment size plus an edge on both sides.
                val gap = resources.getDimensionPixelSize(R.dimen.len_rr_attachment) +
                        resources.getDimensionPixelSize(R.dimen.len_rr_attachment_edge)*2
                // Column count is screen width divided by cell width, e.g. 1080 px / (96 + 2×12)
                // px = 9 columns, with the remainder dropped by integer division.
                activityRcAttachmentRecycler.layoutManager = GridLayoutManager(this@RequestCreditActivity, resources.displayMetrics.widthPixels/gap)
                // The adapter is owned by the presenter, which keeps the attachment list behind
                // it.
                activityRcAttachmentRecycler.adapter = presenter.getAttachmentAdapter()
            } else {
                // Without attachments, the label, description and grid are removed from layout
                // entirely rather than left empty.
                activityRcAttachmentLabel.visibility = View.GONE
                activityRcAttachmentDesc.visibility = View.GONE
                activityRcAttachmentRecycler.visibility = View.GONE
            }
        }
    }

    /**
     * Theme colors are applied here instead of in onCreate so they are read again from UIProvider
     * whenever the activity comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        val uiPackage = UIProvider.getUIPackage(this)
        binding.apply {
            //Top Bar
            activityRcTopbarTitle.setTextColor(uiPackage.colorText.primary)
            activityRcTopbarTextRight.setTextColor(uiPackage.colorBrand.primary)

            //Icon
            activityRcIcon.setColorFilter(uiPackage.colorBrand.primary)


            activityRcDesc.setTextColor(uiPackage.colorText.secondary)

            activityRcCommentsLabel.setTextColor(uiPackage.colorText.secondary)
            activityRcComments.wrapBoxColor(uiPackage.colorBackground.secondary)
            activityRcComments.editText?.setTextColor(uiPackage.colorText.primary)

            activityRcAttachmentLabel.setTextColor(uiPackage.colorText.secondary)
            activityRcAttachmentDesc.setTextColor(uiPackage.colorText.secondaryAlpha(.8))

        }
    }

    private fun submitBtnBackground(): Drawable {
        val ui = UIProvider.getUIPackage(this)
        val rad = resources.getDimension(R.dimen.edge_m)

        val enabled = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(rad, rad, rad, rad, rad, rad, rad, rad)
            setColor(ui.colorBrand.primary)
        }

        val pressed = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(rad, rad, rad, rad, rad, rad, rad, rad)
            setColor(ui.colorBrand.secondary)
        }

        val disabled = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(rad, rad, rad, rad, rad, rad, rad, rad)
            setColor(Color.LTGRAY)
        }

        val result = StateListDrawable()
        result.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressed)
        result.addState(intArrayOf(android.R.attr.state_enabled), enabled)
        result.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        return result
    }

}
