/*
 * Shows a form of four yes/no questions, with face-covering checkboxes tied to question 2, a
 * free-text comment and an optional attachment grid, and hands each answer to a presenter as soon
 * as it changes. Settings arrive through the companion's shared `config`, which must be set before
 * launch. `onCreate` builds the presenter from it and then `initView` wires the listeners. Those
 * listeners share local flags that also decide whether a submit tap reaches `presenter.submit()`.
 * The presenter calls back through `isSubmitable` and the progress-bar methods, and `onResume`
 * reapplies theme colours from `UIProvider` each time the screen comes forward.
 */
package com.lantetix.core.creditquestions

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.lantetix.core.R
import com.lantetix.core.databinding.ActivityRequestCreditQuestionsBinding
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.wrapBoxColor

class RequestCreditQuestionsActivity: AppCompatActivity(), RequestCreditQuestionsContract.ViewCtrl {
    private lateinit var presenter: RequestCreditQuestionsContract.Presenter
    private lateinit var binding: ActivityRequestCreditQuestionsBinding

    companion object {
        /**
         * Bundle key that `initView` reads to put a saved comment back into the comment field.
         */
        private const val KEY_COMMENT = "rc_comment"
        private var TAG = "RequestCreditQuestionsActivity"
        /**
         * Shared launch settings. `onCreate` reads them to build the presenter, and `initView`
         * checks `allowAttachments` to decide whether the attachment section is shown or hidden.
         */
        internal var config: RequestCreditQuestions? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RFLog.d(TAG, "onCreate()")
        // Sets a global flag that the request-credit page is on screen before any other setup
        // runs.
        RFConstant.isRequestCreditPageShown = true
        // With no config the screen finishes and `onCreate` returns at once. The layout is never
        // inflated, so `binding` and the listeners are never set up.
        presenter = RequestCreditQuestionsPresenter(this, this, config ?: run {
            finish()
            return
        })
        // The layout must be the content view before `initView`, because every step there goes
        // through `binding`.
        binding = ActivityRequestCreditQuestionsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        initView(savedInstanceState)

    }

    override fun onDestroy() {
        // Clearing the shared config keeps a finished screen's settings from being used by the
        // next launch. A recreation for a configuration change keeps it for the new instance.
        if (!isChangingConfigurations) {
            config = null
        }
        super.onDestroy()
    }

    /**
     * The presenter decides when the top-bar submit text is enabled. A tap on it is still checked
     * against the answer flags in `initView` before `submit` is called.
     */
    override fun isSubmitable(isEnabled: Boolean) {
        binding.activityRcTopbarTextRight.isEnabled = isEnabled
    }

    /**
     * Back goes to `presenter.pop()` instead of the default finish, the same as the top-left arrow
     * button.
     */
    override fun onBackPressed() {
        presenter.pop()
    }

    override fun dismissProgressBar() {
        binding.progressBar.visibility = View.INVISIBLE
    }

    override fun showProgressBar() {
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun initView(savedInstanceState: Bundle?) {
        // Each `qNOptionSelected` becomes true once either answer to question N is checked and is
        // never set back to false. The listener closures below capture these locals and share them
        // as mutable state with the submit handler.
        var q1OptionSelected = false
        var q2OptionSelected = false
        var q3OptionSelected = false
        var q4OptionSelected = false

        // Each `rbN` holds whether "yes" was the last answer checked for question N. Only `rb2`
        // affects the submit check; the rest are only logged.
        var rb1 = false
        var rb2 = false
        var rb3 = false
        var rb4 = false

        // These mirror the four face-covering checkboxes. They matter to the submit check only
        // while `rb2` is true.
        var checkbox1 = false
        var checkbox2 = false
        var checkbox3 = false
        var checkbox4 = false
        binding.activityRcTopbarBtnLeft.setColorFilter(Color.BLACK)
        binding.activityRcTopbarBtnLeft.setOnClickListener { presenter.pop() }
        binding.activityRcTopbarTitle.setText(RFConstant.LANG.getText("sdk_request_credit_title"))
        binding.activityRcTopbarTextRight.setText(RFConstant.LANG.getText("sdk_request_credit_submit_btn"))
        // Worked cases: with all four questions answered, `rb2` true and no checkbox ticked, the
        // toast shows and nothing is submitted. The same answers with `rb2` false submit, whatever
        // the checkboxes hold.
        binding.activityRcTopbarTextRight.setOnClickListener {
            // All questions must be answered; with backseat passengers at least one face covering must be picked
            if (q1OptionSelected && q2OptionSelected && q3OptionSelected && q4OptionSelected && ((rb2 && (checkbox1 || checkbox2 || checkbox3 || checkbox4)) || !rb2)) {
                presenter.submit()
            } else {
                // On a failed check, logs every answer and checkbox flag so the missing input can
                // be traced.
                Log.d("RCQuestions", "rb1: ${rb1} rb2: ${rb2} rb3: ${rb3} rb4: ${rb4} checkbox1: ${checkbox1} checkbox2: ${checkbox2} checkbox3: ${checkbox3} checkbox4: ${checkbox4}")
                Toast.makeText(
                    this,
                    RFConstant.LANG.getText("request_credit_hint_please"),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        binding.activityRcTitle.setText(RFConstant.LANG.getText("request_credit_desc_title_v2"))
        binding.activityRcCommentsLabel.setText(RFConstant.LANG.getText("request_credit_comments_header_v2"))
        binding.tvQues1.setText(RFConstant.LANG.getText("request_credit_question_1"))
        binding.tvQues2.setText(RFConstant.LANG.getText("request_credit_question_2"))
        binding.tvSubQuestion2.setText(RFConstant.LANG.getText("request_credit_sub_question_2"))
        binding.tvQues3.setText(RFConstant.LANG.getText("request_credit_question_3"))
        binding.tvQues4.setText(RFConstant.LANG.getText("request_credit_question_4"))

        binding.rbYes1.setText(RFConstant.LANG.getText("request_credit_answer_yes"))
        binding.rbYes2.setText(RFConstant.LANG.getText("request_credit_answer_yes"))
        binding.rbYes3.setText(RFConstant.LANG.getText("request_credit_answer_yes"))
        binding.rbYes4.setText(RFConstant.LANG.getText("request_credit_answer_yes"))

        binding.rbNo1.setText(RFConstant.LANG.getText("request_credit_answer_no"))
        binding.rbNo2.setText(RFConstant.LANG.getText("request_credit_answer_no"))
        binding.rbNo3.setText(RFConstant.LANG.getText("request_credit_answer_no"))
        binding.rbNo4.setText(RFConstant.LANG.getText("request_credit_answer_no"))

        binding.etHint.setHint(RFConstant.LANG.getText("request_credit_placeholder_text_v2"))

        binding.checkbox1.setText(RFConstant.LANG.getText("request_credit_answer_sunglasses"))
        binding.checkbox2.setText(RFConstant.LANG.getText("request_credit_answer_glasses"))
        binding.checkbox3.setText(RFConstant.LANG.getText("request_credit_answer_masks"))
        binding.checkbox4.setText(RFConstant.LANG.getText("request_credit_answer_hats"))

        // Each radio listener acts only when its button becomes checked and ignores unchecks. So
        // the answer checked last for a question sets both the local flag and the value sent to
        // the presenter.
        binding.rbYes1.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                Log.d("RequestCreditQuestions", "set rbYes1 to true")
                q1OptionSelected = true
                rb1 = true
                presenter.setSamePeople(true)
            }
        }

        binding.rbNo1.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                Log.d("RequestCreditQuestions", "set rbYes1 to false")
                q1OptionSelected = true
                rb1 = false
                presenter.setSamePeople(false)
            }
        }

        // Answering yes reveals the face-covering options that the submit check requires in this
        // case.
        binding.rbYes2.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                binding.llFaceOptions.visibility = View.VISIBLE
                Log.d("RequestCreditQuestions", "set rbYes2 to true")
                q2OptionSelected = true
                rb2 = true
                presenter.setBackseatPassengers(true)
            }
        }

        binding.rbNo2.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                // Hiding the options leaves the checkboxes and their flags as they were, and the
                // presenter keeps the last map it was sent.
                binding.llFaceOptions.visibility = View.GONE
                Log.d("RequestCreditQuestions", "set rbYes2 to false")
                q2OptionSelected = true
                rb2 = false
                presenter.setBackseatPassengers(false)
            }
        }

        // Questions 3 and 4 only record the answer and notify the presenter. They do not change
        // visibility or the checkbox rule.
        binding.rbYes3.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                presenter.setCoveredFaces(true)
                q3OptionSelected = true
                rb3 = true
            }
        }

        binding.rbNo3.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                presenter.setCoveredFaces(false)
                q3OptionSelected = true
                rb3 = false
            }
        }

        binding.rbYes4.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                presenter.setChildren(true)
                q4OptionSelected = true
                rb4 = true
            }
        }

        binding.rbNo4.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                q4OptionSelected = true
                rb4 = false
                presenter.setChildren(false)
            }
        }

        // Each checkbox listener updates its own flag first and then sends all four current flags,
        // so the presenter always gets the full set. Example: ticking masks and then glasses sends
        // masks=true, glasses=false and then masks=true, glasses=true, with hats and sunglasses
        // false both times.
        binding.checkbox1.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            checkbox1 = isChecked
            presenter.setFaceCoverOptions(
                mapOf<String, Boolean>(
                    "face_covering_masks" to checkbox3,
                    "glasses" to checkbox2,
                    "hats" to checkbox4,
                    "sunglasses" to checkbox1
                )
            )
        }

        binding.checkbox2.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            checkbox2 = isChecked
            presenter.setFaceCoverOptions(
                mapOf<String, Boolean>(
                    "face_covering_masks" to checkbox3,
                    "glasses" to checkbox2,
                    "hats" to checkbox4,
                    "sunglasses" to checkbox1
                )
            )
        }

        binding.checkbox3.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            checkbox3 = isChecked
            presenter.setFaceCoverOptions(
                mapOf<String, Boolean>(
                    "face_covering_masks" to checkbox3,
                    "glasses" to checkbox2,
                    "hats" to checkbox4,
                    "sunglasses" to checkbox1
                )
            )
        }

        binding.checkbox4.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            checkbox4 = isChecked
            presenter.setFaceCoverOptions(
                mapOf<String, Boolean>(
                    "face_covering_masks" to checkbox3,
                    "glasses" to checkbox2,
                    "hats" to checkbox4,
                    "sunglasses" to checkbox1
                )
            )
        }

        binding.activityRcDesc.setText(RFConstant.LANG.getText("request_credit_desc_subtitle_v2"))
        binding.activityRcCommentsLabel.setText(RFConstant.LANG.getText("request_credit_comments_header_v2"))
        // Every edit sends the trimmed text to the presenter. A comment of only spaces arrives as
        // an empty string; null is passed only when the callback text itself is null.
        binding.activityRcComments.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.setComment(text?.trim()?.toString())
            }
        })
        // This runs after the watcher is attached, so setting the restored text also goes through
        // `onTextChanged` and the presenter gets the comment back.
        binding.activityRcComments.editText?.setText(savedInstanceState?.getString(KEY_COMMENT))

        if( config?.allowAttachments == true) {
            binding.activityRcAttachmentLabel.setText(RFConstant.LANG.getText("sdk_request_credit_attachment_label"))
            binding.activityRcAttachmentDesc.setText(RFConstant.LANG.getText("sdk_request_credit_attachment_desc"))
            // One grid cell is the attachment size plus an edge margin on each side. The column
            // count is the whole number of cells that fit the screen width. Example: a 1080 px
            // screen with 100 px items and 10 px edges gives 1080 / 120 = 9 columns.
            val itemWidth =
                resources.getDimensionPixelSize(R.dimen.len_rr_attachment) + 2 * resources.getDimensionPixelSize(
                    R.dimen.len_rr_attachment_edge
                )
            val screenWidth = resources.displayMetrics.widthPixels
            val count = screenWidth / itemWidth
            binding.activityRcAttachmentRecycler.layoutManager = GridLayoutManager(this, count)
            // The presenter owns the attachment adapter, so it supplies the items this grid shows.
            binding.activityRcAttachmentRecycler.adapter = presenter.attachmentAdapter
        } else {
            // Without attachments, the label, the description and the grid are all removed from
            // the layout.
            binding.activityRcAttachmentLabel.visibility = View.GONE
            binding.activityRcAttachmentDesc.visibility = View.GONE
            binding.activityRcAttachmentRecycler.visibility = View.GONE
        }
    }

    /**
     * The UI package is read again on every resume, so changed theme colours appear when the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        val props = UIProvider.getUIPackage(this)
        binding.activityRcTopbarTitle.setTextColor(props.colorText.primary)
        binding.activityRcTopbarTextRight.setTextColor(props.colorBrand.primary)
        binding.activityRcTitle.setTextColor(props.colorText.primary)
        binding.tvQues1.setTextColor(props.colorText.primary)
        binding.tvQues2.setTextColor(props.colorText.primary)
        binding.tvQues3.setTextColor(props.colorText.primary)
        binding.tvQues4.setTextColor(props.colorText.primary)
        binding.rbYes1.setTextColor(props.colorText.primary)
        binding.rbNo1.setTextColor(props.colorText.primary)
        binding.rbYes2.setTextColor(props.colorText.primary)
        binding.rbNo2.setTextColor(props.colorText.primary)
        binding.rbYes3.setTextColor(props.colorText.primary)
        binding.rbNo3.setTextColor(props.colorText.primary)
        binding.rbYes4.setTextColor(props.colorText.primary)
        binding.rbNo4.setTextColor(props.colorText.primary)
        binding.checkbox1.setTextColor(props.colorText.primary)
        binding.checkbox2.setTextColor(props.colorText.primary)
        binding.checkbox3.setTextColor(props.colorText.primary)
        binding.checkbox4.setTextColor(props.colorText.primary)
        binding.activityRcIcon.setColorFilter(props.colorBrand.primary)
        binding.activityRcDesc.setTextColor(props.colorText.secondary)
        binding.activityRcCommentsLabel.setTextColor(props.colorText.secondary)
        binding.activityRcComments.wrapBoxColor(props.colorBackground.secondary)
        binding.activityRcComments.editText?.setTextColor(props.colorText.primary)

        binding.activityRcAttachmentLabel.setTextColor(props.colorText.secondary)
        binding.activityRcAttachmentDesc.setTextColor(props.colorText.secondaryAlpha(0.8))

        binding.llc.setBackgroundColor(props.colorBackground.primary)
    }

    /**
     * Builds a rounded background for the submit button from three shapes that differ only in fill
     * colour: brand secondary when pressed, brand primary when enabled, and light grey when
     * disabled.
     */
    private fun submitBtnBackground(): Drawable {
        val props = UIProvider.getUIPackage(this)
        val radius = resources.getDimension(R.dimen.edge_m)
        val primary = GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            // Each of the eight values is an x or y radius, two for each of the four corners, so
            // every corner gets the same rounding.
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
            )
            setColor(props.colorBrand.primary)
        }
        val secondary = GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
            )
            setColor(props.colorBrand.secondary)
        }
        val disabled = GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
            )
            setColor(Color.LTGRAY)
        }
        // A state list uses the first entry whose states all match. The pressed entry must
        // therefore come before the plain enabled one, or a pressed enabled button would always
        // match the enabled entry and show primary.
        val states = StateListDrawable().apply {
            addState(
                intArrayOf(
                    android.R.attr.state_enabled,
                    android.R.attr.state_pressed
                ),
                secondary
            )
            addState(
                intArrayOf(
                    android.R.attr.state_enabled
                ),
                primary
            )
            // The negative attribute matches only when the view is not enabled, so a disabled
            // button is drawn grey.
            addState(
                intArrayOf(
                    -android.R.attr.state_enabled
                ),
                disabled
            )
        }
        return states
    }
}
