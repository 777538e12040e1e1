/*
 * Hosts the camera preview, overlay and placeholder for barcode scanning, with chained setters
 * that configure it before or after attachment. Setter values are kept in fields and passed to the
 * presenter if it exists. onAttach builds a new ScannerPresenter and replays the stored values
 * onto it. The presenter then drives the view through the ViewCtrl callbacks. onAttach must run
 * before onViewCreated, which reads the lateinit presenter.
 */
package com.lantetix.rf.pages.scanner

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.core.entities.RFBarcode
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentScannerBinding
import com.lantetix.rf.entities.internal.ResPackage
import kotlin.math.roundToInt

class ScannerFragment : RFFragment(), ScannerContract.ViewCtrl {

    override val reportName = "ScannerFragment"

    private lateinit var presenter: ScannerContract.Presenter
    private var binding: FragmentScannerBinding? = null

    private var placeHolderUri: Uri? = null
    private var scanFormat: RFBarcode.Format? = null
    private var onScannedResult: ((String) -> Unit)? = null
    private var onScannedFormat: ((RFBarcode.Format) -> Unit)? = null
    private var timeout = 0L

    fun setAutoCloseTimeout(timeoutInMils: Long): ScannerFragment {
        this.timeout = timeoutInMils
        return this
    }

    /**
     * Applies the image at once if the view exists; otherwise onViewCreated applies the stored
     * uri.
     */
    fun setPlaceholder(uri: Uri?): ScannerFragment {
        this.placeHolderUri = uri
        binding?.fragScannerPlaceholder?.setImageURI(uri)
        return this
    }

    /**
     * The format is stored so that onAttach can replay it when the presenter does not exist yet.
     */
    fun setScanFormat(format: RFBarcode.Format): ScannerFragment {
        this.scanFormat = format
        if (::presenter.isInitialized) presenter.setFormat(format)
        return this
    }

    fun setValueListener(listener: (String) -> Unit): ScannerFragment {
        this.onScannedResult = listener
        if (::presenter.isInitialized) presenter.setValueListener(listener)
        return this
    }

    fun setFormatListener(listener: (RFBarcode.Format) -> Unit): ScannerFragment {
        this.onScannedFormat = listener
        if (::presenter.isInitialized) presenter.setTypeListener(listener)
        return this
    }

    /**
     * Returns false before attachment because there is no presenter to act on.
     */
    fun toggleCamera() = if (::presenter.isInitialized) presenter.toggleCamera() else false

    fun switchFlash() = if (::presenter.isInitialized) presenter.switchFlash() else false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be an RFActivity; any other host throws
        // ClassCastException.
        val presenter = ScannerPresenter(context as RFActivity, this)
        onScannedResult?.let { presenter.setValueListener(it) }
        onScannedFormat?.let { presenter.setTypeListener(it) }
        scanFormat?.let { presenter.setFormat(it) }
        // The field is assigned only after all replays, so the setters never see a half-configured
        // presenter.
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentScannerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe to read here because onAttach always precedes onViewCreated in the fragment
        // lifecycle.
        binding!!.fragScannerPreview.surfaceTextureListener = presenter.surfaceTextureListener
        binding!!.fragScannerPlaceholder.setImageURI(placeHolderUri)
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.root?.setBackgroundColor(resPack.colorBackground.secondary)
    }

    override fun onDestroyView() {
        // Presenter teardown runs with the views still in place, before the superclass destroys
        // the view.
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun setPreviewSize(size: RFSize) {
        // Falls back to the window's decor view width when the binding is gone.
        val measuredWidth = binding?.root?.measuredWidth
            ?: requireActivity().window.decorView.width

        // Height is view width times the size's width/height ratio, e.g. size 1280x720 and width
        // 1080 gives 1280/720*1080 = 1920.
        val heightExpected = (size.width.toFloat() / size.height * measuredWidth).roundToInt()

        binding?.fragScannerPreview?.let {
            it.layoutParams = it.layoutParams.apply {
                width = measuredWidth
                height = heightExpected
            }
        }

        // The overlay gets the same dimensions so its shapes line up with the preview.
        binding?.fragScannerOverlay?.let {
            it.layoutParams = it.layoutParams.apply {
                width = measuredWidth
                height = heightExpected
            }
        }
    }

    override fun setOverlay(overlayDrawables: List<RFOverlayDrawable>?) {
        // A null list clears the overlay; invalidate forces the redraw.
        binding?.fragScannerOverlay?.replaceAll(overlayDrawables ?: listOf())
        binding?.fragScannerOverlay?.invalidate()
    }

    override fun setPlaceHolderVisible(isVisible: Boolean) {
        binding?.fragScannerPlaceholder?.visibility = if (isVisible) View.VISIBLE else View.GONE

        // Showing the placeholder shrinks preview and overlay to 1x1 instead of hiding them;
        // hiding it restores nothing until setPreviewSize runs again.
        if (isVisible) {
            binding?.fragScannerPreview?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = 1
                    height = 1
                }
            }

            binding?.fragScannerOverlay?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = 1
                    height = 1
                }
            }
        }
    }

}
