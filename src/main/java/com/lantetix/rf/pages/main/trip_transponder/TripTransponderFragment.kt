/*
 * Screen for entering a transponder code for a trip, either typed or filled in by a child
 * ScannerFragment, which the presenter checks and sends back. onAttach builds the presenter,
 * onAttachFragment wires the scanner's callbacks and the camera and flash click handlers, and
 * onViewCreated binds the layout to those handlers. Every text change, typed or scanned, goes
 * through the shared watcher, which asks the presenter to validate it and sets the input style and
 * the submit button to match. The binding exists only between onCreateView and onDestroyView, so
 * callbacks that arrive outside that window do nothing.
 */
package com.lantetix.rf.pages.main.trip_transponder

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.utils.RxOnClick
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentTransponderBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.scanner.ScannerFragment
import com.lantetix.rf.utils.RFConstant

class TripTransponderFragment : RFFragment(), TripTransponderContract.ViewCtrl {

    private lateinit var presenter : TripTransponderContract.Presenter

    /**
     * Created once and kept for the fragment's life, so the same instance is added on each new
     * view and removed in onDestroyView.
     */
    private val transponderWatcher : TextWatcher by lazy { initTransponderWatcher() }

    /**
     * Both listeners are set only when a ScannerFragment child attaches, and onViewCreated reads
     * them, so such a child must attach before then or lateinit access throws.
     */
    private lateinit var switchOnClick : View.OnClickListener
    private lateinit var flashOnClick : View.OnClickListener

    private var binding : FragmentTransponderBinding? = null

    private var transponderPlaceHolder : Int? = null
    /**
     * Read when onAttach builds the presenter, so setTransponderBrand must be called before the
     * fragment is attached for the presenter to see the new value; the label in onViewCreated
     * reads it again later.
     */
    private var transponderBrand : String = "Transponder"

    override val reportName : String = "TripTransponderFragment"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assumes the host activity is an RFActivity; any other host makes this cast throw.
        presenter = TripTransponderPresenter( context as RFActivity, this, transponderBrand )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {

        binding = FragmentTransponderBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Non-null here because onCreateView has just set the binding.
        with (binding!!) {

            with (fragTransponderToolbar) {

                cellTopbarTitle.text = RFConstant.LANG.getText( "frag_transponder_trip_title" )
                cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
                cellTopbarBtnLeft.visibility = View.VISIBLE
                cellTopbarBtnLeft.setOnClickListener {
                    // Disabled at once so a second tap cannot pop the screen twice.
                    it.isEnabled = false
                    presenter.pop()
                }

                // The right slot is shown only when every barcode format is allowed; onScanFormat
                // then writes the detected format into it.
                cellTopbarBtnRight.visibility = when (RFConstant.APP_CONFIG.transponderFormat) {
                    RFBarcode.Format.ALL_FORMATS -> View.VISIBLE
                    else -> View.GONE
                }
            }

            fragTransponderEmailContainer.visibility = View.GONE

            fragTransponderTransponderLabel.text = RFConstant.LANG.getText(transponderBrand)
            fragTransponderTransponder.addTextChangedListener( transponderWatcher )
            // Setting empty text fires the watcher's blank branch, so a new view starts with the
            // neutral input style and submit disabled.
            fragTransponderTransponder.setText("")

            presenter.renderTransponderPlaceHolder( fragTransponderPlaceholder )
            fragTransponderScanSwitch.text = RFConstant.LANG.getText( "frag_transponder_scan" )
            fragTransponderScanSwitch.background = resHolder.drawableBtn.secondary
            fragTransponderScanSwitch.setOnClickListener( switchOnClick )

            fragTransponderFlash.setOnClickListener( flashOnClick )

            fragTransponderSubmit.text = RFConstant.LANG.getText( "frag_transponder_submit" )
            fragTransponderSubmit.background = resHolder.drawableBtn.primary
            // The button stays disabled while sendBack runs and is enabled again when RxOnClick
            // reports completion, which blocks double submits.
            fragTransponderSubmit.setOnClickListener( object : RxOnClick() {
                override fun performOnClick(v: View) {
                    v.isEnabled = false
                    presenter.sendBack()
                }

                override fun performOnComplete(v : View) {
                    v.isEnabled = true
                }
            } )

            with (fragTransponderClear) {
                visibility = View.GONE
                background = resHolder.drawableBtnAlert.primary
            }
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        when (childFragment) {
            is ScannerFragment -> {
                childFragment.apply {
                    setScanFormat( RFConstant.APP_CONFIG.transponderFormat )
                    setValueListener { e -> onScanResults(e) }
                    setFormatListener { e -> onScanFormat(e) }
                }

                // These replace any earlier handlers, so the listeners always act on the most
                // recently attached scanner.
                switchOnClick = initScanSwitch(childFragment)
                flashOnClick = initFlashSwitch(childFragment)
            }
        }
    }

    override fun onDestroyView() {
        // Detached from the old EditText so the long-lived watcher does not keep the destroyed
        // view in use.
        binding?.fragTransponderTransponder?.removeTextChangedListener( transponderWatcher )
        // After this every binding?. call becomes a no-op, including late scanner results.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
    
    /**
     * Same widgets in both branches; only the palette switches between the day and dark sets,
     * while the back arrow keeps the brand tint in both.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        if (inDayTime) {
            binding?.fragTransponderToolbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragTransponderToolbar?.cellTopbarTextRight?.setTextColor(resHolder.colorText.primary)
            binding?.fragTransponderToolbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragTransponderEmailLabel?.setTextColor(resHolder.colorText.primary)
            binding?.fragTransponderEmailText?.setTextColor(resHolder.colorText.secondary)
            binding?.fragTransponderTransponderLabel?.setTextColor(resHolder.colorText.primary)
            binding?.fragTransponderTransponder?.setTextColor(resHolder.colorText.secondary)
            binding?.fragTransponderToolbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragTransponderMain?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragTransponderPlaceholder?.setBackgroundColor(resHolder.colorBackground.secondary)
            binding?.fragTransponderFlash?.setColorFilter(resHolder.colorBackground.secondary)
            binding?.fragTransponderScanSwitch?.setTextColor(resHolder.colorBtnText.secondary)
            binding?.fragTransponderSubmit?.setTextColor(resHolder.colorBtnText.primary)
        } else {
            binding?.fragTransponderToolbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragTransponderToolbar?.cellTopbarTextRight?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragTransponderToolbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragTransponderEmailLabel?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragTransponderEmailText?.setTextColor(resHolder.colorTextDark.secondary)
            binding?.fragTransponderTransponderLabel?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragTransponderTransponder?.setTextColor(resHolder.colorTextDark.secondary)
            binding?.fragTransponderToolbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragTransponderMain?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragTransponderPlaceholder?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)
            binding?.fragTransponderFlash?.setColorFilter(resHolder.colorBackgroundDark.secondary)
            binding?.fragTransponderScanSwitch?.setTextColor(resHolder.colorBtnTextDark.secondary)
            binding?.fragTransponderSubmit?.setTextColor(resHolder.colorBtnTextDark.primary)
        }
    }

    /**
     * Called by the scanner with the decoded value; setText runs the watcher, so scanned codes are
     * validated the same way as typed ones.
     */
    fun onScanResults( raw : String ) {
        binding?.fragTransponderTransponder?.setText( raw )

        // Sound and vibration are separate settings and can both fire for one scan.
        if (RFConstant.attributes.ringtoneNotify) {
            RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play()
        }

        if (RFConstant.attributes.vibrateNotify) {
            val vibratorManager = context?.let { ContextCompat.getSystemService(it, Vibrator::class.java) }
            vibratorManager?.apply {
                // API 26 and later need a VibrationEffect, while older versions take only the
                // duration; both paths vibrate for 200 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrate(200L)
                }
            } ?: return
        }
    }

    fun onScanFormat( format : RFBarcode.Format ) {
        binding?.fragTransponderToolbar?.cellTopbarTextRight?.text = format.toString()
    }

    /**
     * Returns this so it can be chained with setTransponderBrand when the fragment is built.
     */
    fun setPlaceHolder( placeholder: Int ): TripTransponderFragment {
        transponderPlaceHolder = placeholder; return this
    }

    fun setTransponderBrand( brand : String ) : TripTransponderFragment {
        transponderBrand = brand; return this
    }

    private fun initTransponderWatcher() : TextWatcher {
        return object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            /**
             * Sets three states. Null or whitespace only, for example three spaces, gives the
             * neutral style with submit disabled. Text the presenter accepts gives the valid style
             * with submit enabled. Anything else gives the invalid style with submit disabled.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if( null == s || s.isBlank() ) {
                    binding?.fragTransponderTransponder?.background = resHolder.drawableInput
                    binding?.fragTransponderSubmit?.isEnabled = false
                } else if( presenter.onTransponderInput( s.toString() ) ) {
                    binding?.fragTransponderTransponder?.background = resHolder.drawableInputValid
                    binding?.fragTransponderSubmit?.isEnabled = true
                } else {
                    binding?.fragTransponderTransponder?.background = resHolder.drawableInputInvalid
                    binding?.fragTransponderSubmit?.isEnabled = false
                }
            }
        }
    }

    /**
     * The handler assumes the view it is attached to is an AppCompatButton and casts it; attaching
     * it to another view type would throw.
     */
    private fun initScanSwitch(scannerFragment: ScannerFragment ) : View.OnClickListener {
        return View.OnClickListener { view ->
            view as AppCompatButton

            // A true result from toggleCamera means the camera preview is now showing, so the
            // placeholder is hidden and the button offers to close it. A false result restores the
            // placeholder and the scan label.
            if( scannerFragment.toggleCamera() ) {
                binding?.fragTransponderPlaceholder?.visibility = View.GONE

                view.text = RFConstant.LANG.getText( "frag_transponder_close" )
            } else {
                binding?.fragTransponderPlaceholder?.visibility = View.VISIBLE

                view.text = RFConstant.LANG.getText( "frag_transponder_scan" )
            }
        }
    }

    /**
     * Tints the flash icon with the brand color when switchFlash returns true and black otherwise,
     * so the icon shows the flash state the scanner reports.
     */
    private fun initFlashSwitch(scannerFragment: ScannerFragment ) : View.OnClickListener {
        return View.OnClickListener { view ->
            if( scannerFragment.switchFlash() ) {
                (view as AppCompatImageView).setColorFilter(colorCompat(R.color.branding_primary))
            } else {
                (view as AppCompatImageView).setColorFilter(colorCompat(R.color.black))
            }
        }
    }
}
