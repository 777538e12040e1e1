/*
 * Shows an email field and an express-pass transponder field, and lets a child ScannerFragment
 * fill the transponder field by scanning CODE_128 barcodes. The presenter is created when the
 * fragment attaches, then validates each keystroke through the two text watchers and handles skip,
 * back and submit. Listeners for the scan and flash buttons are built when the scanner child
 * attaches and are wired to the buttons in onViewCreated, so the child must attach first. Every
 * callback that can run after the view is gone goes through the nullable binding, so once
 * onDestroyView clears it those calls do nothing.
 */
package com.lantetix.rf.pages.localized.udot.ep

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentTransponderBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.scanner.ScannerFragment
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant.LANG

class UTExpressPassFragment : RFFragment(), UTExpressPassContract.ViewCtrl {

    /**
     * Fixed identifier for this screen, which the RFFragment base class requires.
     */
    override val reportName: String = "UTExpressPassFragment"

    /**
     * Non-null only from onCreateView to onDestroyView; the `!!` uses rely on that window.
     */
    private var binding: FragmentTransponderBinding? = null

    private lateinit var presenter: UTExpressPassContract.Presenter

    /**
     * Read only in onViewCreated, so setFirstLaunch must be called before the view is built;
     * otherwise it stays false.
     */
    private var isFirstLaunch: Boolean = false

    /**
     * Set in onAttachFragment from the scanner child; reading it before that child attaches throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var switchOnClick: View.OnClickListener

    private lateinit var flashOnClick: View.OnClickListener

    /**
     * Lazy, so the same instance is both added in onViewCreated and removed in onDestroyView.
     */
    private val emailWatcher: TextWatcher by lazy { initEmailWatcher() }

    private val epWatcher: TextWatcher by lazy { initEPInputWatcher() }

    /**
     * Returns this so it can be chained right after construction.
     */
    fun setFirstLaunch(isFirstLaunch: Boolean): UTExpressPassFragment {
        this.isFirstLaunch = isFirstLaunch
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RFActivity, or this cast throws ClassCastException.
        presenter = UTExpressPassPresenter(context as RFActivity, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTransponderBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            fragTransponderToolbar.cellTopbarTitle.text = LANG.getText("frag_ut_ep_page_title")
            // On first launch the back button is hidden and a skip action takes its place;
            // otherwise back is shown and skip is hidden.
            if (isFirstLaunch) {
                fragTransponderToolbar.cellTopbarBtnLeft.visibility = View.GONE
                fragTransponderToolbar.cellTopbarTextRight.visibility = View.VISIBLE
                fragTransponderToolbar.cellTopbarTextRight.text = LANG.getText("frag_ut_ep_skip")
                fragTransponderToolbar.cellTopbarTextRight.setOnClickListener {
                    view.isEnabled = false
                    presenter.onSkip()
                }
            } else {
                fragTransponderToolbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
                fragTransponderToolbar.cellTopbarBtnLeft.visibility = View.VISIBLE
                fragTransponderToolbar.cellTopbarBtnLeft.setOnClickListener {
                    // Disabled before popping so that a second tap cannot pop twice.
                    it.isEnabled = false
                    presenter.pop()
                }
                fragTransponderToolbar.cellTopbarTextRight.visibility = View.GONE
            }

            fragTransponderEmailLabel.text = LANG.getText("frag_ut_ep_email")
            // Added before the text is set, so the prefilled email is validated at once and gets a
            // valid or invalid background.
            fragTransponderEmailText.addTextChangedListener(emailWatcher)
            fragTransponderEmailText.setText(RFUserProvider.currentUser().email)
            // Both fields can be edited only while no express pass is stored; once one exists they
            // are read-only.
            fragTransponderEmailText.isEnabled = RFUserProvider.currentUser().utEP.isNullOrBlank()

            fragTransponderTransponderLabel.text = LANG.getText("frag_ut_ep_express_pass")
            fragTransponderTransponder.setText(RFUserProvider.currentUser().utEP)
            fragTransponderTransponder.isEnabled = RFUserProvider.currentUser().utEP.isNullOrBlank()
            // The EP watcher is attached only when the field is editable and only after the stored
            // value is set, so a stored value is never validated.
            if (fragTransponderTransponder.isEnabled)
                fragTransponderTransponder.addTextChangedListener(epWatcher)

            fragTransponderPlaceholder.setImageResource(R.drawable.ut_ph_transponder)

            fragTransponderScanSwitch.text = LANG.getText("frag_ut_ep_scan")
            fragTransponderScanSwitch.background = resHolder.drawableBtn.secondary
            // These listeners must already exist, which relies on the ScannerFragment child
            // attaching before this runs.
            fragTransponderScanSwitch.setOnClickListener(switchOnClick)
            fragTransponderFlash.setOnClickListener(flashOnClick)

            fragTransponderSubmit.text = LANG.getText("frag_ut_ep_submit")
            fragTransponderSubmit.background = resHolder.drawableBtn.primary
            // Submit shows on first launch, or whenever the stored EP is null or blank.
            fragTransponderSubmit.visibility =
                if (isFirstLaunch || RFUserProvider.currentUser().utEP.isNullOrBlank()) View.VISIBLE else View.GONE
            fragTransponderSubmit.setOnClickListener(object : RxOnClick() {
                override fun performOnClick(v: View) {
                    // Disabled during the submit and enabled again when RxOnClick calls
                    // performOnComplete, which blocks repeated submits.
                    v.isEnabled = false
                    presenter.trySubmitEP()
                }

                override fun performOnComplete(v: View) {
                    v.isEnabled = true
                }
            })
        }
    }

    @Suppress("DEPRECATION")
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Only a ScannerFragment child is configured; other children are ignored.
        if (childFragment is ScannerFragment) {
            childFragment.apply {
                setScanFormat(RFBarcode.Format.CODE_128)
                setValueListener { onScanResults(it) }
                // Each listener captures this scanner instance, so the buttons always act on the
                // child that attached.
                switchOnClick = initScanSwitch(this)
                flashOnClick = initFlashSwitch(this)
            }
        }
    }

    override fun onDestroyView() {
        // Watchers are removed before the binding is cleared, while the views can still be
        // reached.
        binding?.fragTransponderEmailText?.removeTextChangedListener(emailWatcher)
        binding?.fragTransponderTransponder?.removeTextChangedListener(epWatcher)
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter is released here rather than in onDestroyView because it was created in
        // onAttach and lives as long as the fragment.
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Picks day or dark colours for each view; if no view exists, the safe calls make this a
     * no-op.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if (inDayTime) {
            binding?.fragTransponderToolbar?.cellTopbarTitle?.setTextColor(colorCompat(R.color.text_primary))
            binding?.fragTransponderToolbar?.cellTopbarTextRight?.setTextColor(colorCompat(R.color.text_primary))
            binding?.fragTransponderToolbar?.cellTopbarBtnLeft?.setColorFilter(colorCompat(R.color.icon_primary))
            binding?.fragTransponderEmailLabel?.setTextColor(colorCompat(R.color.text_primary))
            binding?.fragTransponderEmailText?.setTextColor(colorCompat(R.color.text_secondary))
            binding?.fragTransponderTransponderLabel?.setTextColor(colorCompat(R.color.text_primary))
            binding?.fragTransponderTransponder?.setTextColor(colorCompat(R.color.text_secondary))
            binding?.fragTransponderToolbar?.root?.setBackgroundColor(colorCompat(R.color.background_primary))
            binding?.fragTransponderMain?.setBackgroundColor(colorCompat(R.color.background_primary))
            binding?.fragTransponderPlaceholder?.setBackgroundColor(colorCompat(R.color.background_secondary))
            binding?.fragTransponderFlash?.setColorFilter(colorCompat(R.color.iconSecondary))
            binding?.fragTransponderScanSwitch?.setTextColor(colorCompat(R.color.textButton))
            binding?.fragTransponderSubmit?.setTextColor(resHolder.colorBtnText.primary)
        } else {
            binding?.fragTransponderToolbar?.cellTopbarTitle?.setTextColor(colorCompat(R.color.textPrimaryDark))
            binding?.fragTransponderToolbar?.cellTopbarTextRight?.setTextColor(colorCompat(R.color.textPrimaryDark))
            binding?.fragTransponderToolbar?.cellTopbarBtnLeft?.setColorFilter(colorCompat(R.color.iconPrimaryDark))
            binding?.fragTransponderEmailLabel?.setTextColor(colorCompat(R.color.textPrimaryDark))
            binding?.fragTransponderEmailText?.setTextColor(colorCompat(R.color.textSecondaryDark))
            binding?.fragTransponderTransponderLabel?.setTextColor(colorCompat(R.color.textPrimaryDark))
            binding?.fragTransponderTransponder?.setTextColor(colorCompat(R.color.textSecondaryDark))
            binding?.fragTransponderToolbar?.root?.setBackgroundColor(colorCompat(R.color.background_primary_dark))
            binding?.fragTransponderMain?.setBackgroundColor(colorCompat(R.color.background_primary_dark))
            binding?.fragTransponderPlaceholder?.setBackgroundColor(colorCompat(R.color.background_secondary_dark))
            binding?.fragTransponderFlash?.setColorFilter(colorCompat(R.color.iconSecondaryDark))
            binding?.fragTransponderScanSwitch?.setTextColor(colorCompat(R.color.textButtonDark))
            binding?.fragTransponderSubmit?.setTextColor(resHolder.colorBtnTextDark.primary)
        }
    }

    private fun onScanResults(raw: String) {
        // Setting the text fires epWatcher only if it was attached, that is, only when no express
        // pass was stored.
        binding?.fragTransponderTransponder?.setText(raw)
    }

    private fun initEmailWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // A blank or null value resets to the neutral background; otherwise the presenter's
        // boolean picks valid or invalid. For example, typing "a" validates it, and deleting it
        // again restores input_default.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrBlank()) {
                binding?.fragTransponderEmailText?.setBackgroundResource(R.drawable.input_default)
            } else {
                // presenter.onEmailInput returns the validity that chooses the background.
                if (presenter.onEmailInput(s.toString())) {
                    binding?.fragTransponderEmailText?.setBackgroundResource(R.drawable.input_valid)
                } else {
                    binding?.fragTransponderEmailText?.setBackgroundResource(R.drawable.input_invalid)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private fun initEPInputWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Same three-state rule as the email watcher, applied to the transponder field through
        // presenter.onEPInput.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrBlank()) {
                binding?.fragTransponderTransponder?.setBackgroundResource(R.drawable.input_default)
            } else {
                if (presenter.onEPInput(s.toString())) {
                    binding?.fragTransponderTransponder?.setBackgroundResource(R.drawable.input_valid)
                } else {
                    binding?.fragTransponderTransponder?.setBackgroundResource(R.drawable.input_invalid)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private fun initScanSwitch(scannerFragment: ScannerFragment): View.OnClickListener {
        // When toggleCamera returns true, the placeholder image is hidden and the button shows the
        // close label; when it returns false, the placeholder comes back and the label returns to
        // scan.
        return View.OnClickListener { view ->
            if (scannerFragment.toggleCamera()) {
                binding?.fragTransponderPlaceholder?.visibility = View.GONE
                (view as AppCompatButton).text = LANG.getText("frag_ut_ep_close")
            } else {
                binding?.fragTransponderPlaceholder?.visibility = View.VISIBLE
                (view as AppCompatButton).text = LANG.getText("frag_ut_ep_scan")
            }
        }
    }

    private fun initFlashSwitch(scannerFragment: ScannerFragment): View.OnClickListener {
        // Tints the flash icon with the branding colour when switchFlash returns true, and with
        // black when it returns false.
        return View.OnClickListener { view ->
            if (scannerFragment.switchFlash()) {
                (view as AppCompatImageView).setColorFilter(colorCompat(R.color.branding_primary))
            } else {
                (view as AppCompatImageView).setColorFilter(colorCompat(R.color.black))
            }
        }
    }
}
