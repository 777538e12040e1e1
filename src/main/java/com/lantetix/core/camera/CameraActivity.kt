/*
 * Shows a full-screen camera preview for checking detected faces against a list of candidates. It
 * also draws the hints, counts, overlays and reference pictures that its presenter sends back
 * through the view-control interface. onCreate takes the shared static config, builds a
 * CameraPresenter from it and gives the presenter the preview texture's surface listener; the
 * presenter then drives the screen through calls such as setPreviewSize, presentRotation,
 * presentDetectedCount and presentStatus. Layout depends on two inputs: the screen configuration
 * and the phone rotation the presenter reports. adjustOrientation combines them and re-runs
 * setPreviewSize once a preview size is known.
 */
package com.lantetix.core.camera

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import com.lantetix.core.R
import com.lantetix.core.databinding.ActivityRfCameraBinding
import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxOnClick
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class CameraActivity : AppCompatActivity(), CameraContract.ViewCtrl {
    companion object {
        private const val TAG = "CameraActivity"
        /**
         * Must be set before the activity starts, because onCreate finishes at once when it is
         * null. onDestroy clears it unless the activity is being recreated for a configuration
         * change.
         */
        internal var sConfig: CameraContract.Config<Any>? = null
    }

    private var presenter: CameraContract.Presenter? = null
    private var binding: ActivityRfCameraBinding? = null
    /**
     * Maps each candidate uid to its reference picture. In imageless mode every value is null, and
     * the map only tracks uids still pending; presentStatus removes each uid once it reports
     * success.
     */
    private val idXview = HashMap<String, CircleImageView?>()
    /**
     * Set in initialiseView to minDetectNumber when that is above 1, otherwise to the number of
     * candidates. In imageless mode it drops by one on each successful status.
     */
    private var totalCount: Int = 0
    private lateinit var config: CameraContract.Config<Any>
    private var screenDimension: RFSize? = null
    /**
     * Last preview size from the presenter, kept so adjustOrientation can lay the preview out
     * again after a rotation; it stays null until setPreviewSize first runs.
     */
    private var previewDimension: RFSize? = null
    /**
     * Degrees reported through presentRotation, starting at 0. It is compared with the display
     * rotation to decide how overlay views are turned.
     */
    private var phoneRotation: Int = 0

    /**
     * On API 30 and up this reads the activity's own display and falls back to ROTATION_0 when
     * there is none; older versions read the window manager's default display.
     */
    private fun getSurfaceOrientation(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        this.display?.rotation ?: Surface.ROTATION_0 else @Suppress("DEPRECATION") windowManager.defaultDisplay.rotation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sConfig == null) {
            finish()
            return
        }
        config = sConfig!!
        // The presenter and binding must both exist before initialiseView, which dereferences both
        // with !!.
        presenter = CameraPresenter(this, this, config)
        binding = ActivityRfCameraBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        screenDimension = RFSize(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        initialiseView(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // This shared flag is true only while the activity is in the foreground; pause, back,
        // close and destroy all reset it.
        RFConstant.reverificationStarted = true

        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A screenBrightness of 1f forces full brightness while resumed; onPause restores -1f,
        // which hands brightness back to the user's setting.
        window?.attributes = window?.attributes?.apply { screenBrightness = 1f }
        presenter?.onResume()
    }

    override fun onPause() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.attributes = window?.attributes?.apply { screenBrightness = -1f }
        super.onPause()

        RFConstant.reverificationStarted = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the layout for the new configuration in place, without rebuilding views.
        adjustOrientation()
    }

    /**
     * super is not called, so back does not finish the activity directly; closing is left to
     * presenter.onClose after the shared flags are reset.
     */
    override fun onBackPressed() {
        RFConstant.enableEyeTest = false

        RFConstant.reverificationStarted = false

        presenter?.onClose()
    }

    override fun onDestroy() {
        // Stops the no-face hint ticker so its main-thread callback cannot write to views after
        // the binding is dropped.
        if (noFaceDisposable?.isDisposed != true) noFaceDisposable?.dispose()
        noFaceDisposable = null
        presenter?.onDestroy()
        binding = null
        // sConfig is cleared here, so each launch has to supply a new config; a recreation keeps it.
        if (!isChangingConfigurations) sConfig = null

        RFConstant.reverificationStarted = false
        super.onDestroy()
    }

    /**
     * Scales the preview so its short side fills the window's short side and its long side keeps
     * the aspect ratio. For example, a 1280x720 preview in a 1080x2340 portrait window gives
     * factor 720/1080 ≈ 0.667, so the container is 1080 wide and 1280/0.667 = 1920 high. In
     * landscape the two results swap axes.
     */
    override fun setPreviewSize(size: RFSize) {
        val wDecor = window.decorView.width
        val hDecor = window.decorView.height
        val orientation = resources.configuration.orientation
        this.previewDimension = size
        val factor = min(size.width, size.height).toFloat() / min(wDecor, hDecor)
        val newWidth = if (orientation == Configuration.ORIENTATION_LANDSCAPE) (max(size.width, size.height) / factor).roundToInt()
        else min(wDecor, hDecor)
        val newHeight = if (orientation == Configuration.ORIENTATION_LANDSCAPE) min(wDecor, hDecor)
        else (max(size.width, size.height) / factor).roundToInt()

        binding?.actCameraPreviewContainer?.let {
            it.layoutParams = it.layoutParams.apply {
                width = newWidth
                height = newHeight
            }
        }
        // At ROTATION_0 the texture transform is cleared. Otherwise the image is rotated about the
        // container centre against the display rotation. In landscape it is also stretched by w/h
        // and h/w to swap axes; for a 1920x1080 container that means x is scaled by 1.78 and y by
        // 0.5625.
        if (getSurfaceOrientation() == Surface.ROTATION_0) binding?.actCameraPreviewTexture?.setTransform(null)
        else binding?.actCameraPreviewTexture?.let {
            val matrix = Matrix().apply {
                postRotate(when (getSurfaceOrientation()) {
                    Surface.ROTATION_90 -> -90f
                    Surface.ROTATION_180 -> 180f
                    Surface.ROTATION_270 -> 90f
                    else -> 180f
                }, newWidth / 2f, newHeight / 2f)
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) postScale(newWidth.toFloat() / newHeight, newHeight.toFloat() / newWidth, newWidth / 2f, newHeight / 2f)
            }
            it.setTransform(matrix)
        }
        // set the views orientation according to device screen orientation
        val shouldAdjustViewsManually = (when (getSurfaceOrientation()) {
            // Display rotation in degrees minus phoneRotation: when the difference is a multiple
            // of 180, the hint lies flat along the top. For example, display 90 with phone 270
            // gives -180, which is true, while display 0 with phone 90 gives -90, which is false.
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        } - phoneRotation).let { abs(it) % 180 == 0 }

        // adjust hint view according to device orientation and position
        binding?.actCameraHint?.let {
            // When the hint is turned sideways, it spans the container's other side, so its width
            // becomes newHeight instead of newWidth.
            it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                width = if (shouldAdjustViewsManually) newWidth else newHeight
                height = FrameLayout.LayoutParams.WRAP_CONTENT
                gravity = if (shouldAdjustViewsManually) {
                    (Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                } else {
                    // Sideways hints are placed at one vertical edge by the same difference. 0 -
                    // 270 = -270 is below -100, so it goes to END; 0 - 90 = -90 goes to START.
                    if ((when (getSurfaceOrientation()) {
                            Surface.ROTATION_90 -> 90
                            Surface.ROTATION_180 -> 180
                            Surface.ROTATION_270 -> 270
                            else -> 0
                        } - phoneRotation) < -100) {
                        Gravity.END or Gravity.CENTER_VERTICAL
                    } else {
                        Gravity.START or Gravity.CENTER_VERTICAL
                    }

                }
            }
        }
        // adjust rotation of hint label text according to device orientation
        binding?.actCameraHint?.rotation = if (shouldAdjustViewsManually) 0f
        else if (phoneRotation > 180) 90f else -90f
    }

    override fun presentProcessingView(isVisible: Boolean) {
        // Showing the processing view hides the detection count, but hiding the processing view
        // does not bring the count back.
        if (isVisible) binding?.fragCameraHybridDetectCount?.visibility = View.GONE
        binding?.actCameraProcessing?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * In imageless mode there are no pictures to colour, so success only updates the pending set
     * and the count text. Otherwise the candidate's picture border turns brand colour on success
     * and accent colour on failure.
     */
    override fun presentStatus(user: BioIdentity, status: Boolean) {
        if (config.imageless) {
            if (status) {
                idXview.remove(user.uid)
                totalCount--
            }
            binding?.fragCameraHybridDetectCountText?.let {
                // Once every pending uid is removed, the count text is cleared.
                if (idXview.isEmpty()){
                    it.text = ""
                }else{
                    // With a minimum above 1, the text keeps showing that fixed minimum. Otherwise
                    // it shows the remaining count: three candidates with minimum 1 start at 3 and
                    // show 2 after one success.
                    it.text = if (config.minDetectNumber > 1) {
                        //need to detect the minimum number
                        String.format(RFConstant.LANG.getText("frag_camera_x_number_required"), config.minDetectNumber)

                 } else {
                        String.format(RFConstant.LANG.getText("frag_camera_x_number_required"), totalCount)

                    }
                }

            }
            return
        }
        // A uid with no picture in the map is ignored through the safe call.
        idXview[user.uid]?.setBorderColor(if (status) UIProvider.colorBrandPrimary else UIProvider.colorAccentPrimary)
    }
    /**
     * Latest face/image luminosity pair from the presenter, read by presentDetectedCount's
     * low-light check; its first element may be null, which skips that check.
     */
    private var lumVals: Pair<BioIdentityModel?, Float>? = null
    override fun getLuminosity(lumPair: Pair<BioIdentityModel?, Float>) {
        lumVals = lumPair
    }

    override fun presentMessage(message: String?) {
        // A null or blank message hides the hint, but the text is still assigned.
        binding?.actCameraHint?.visibility = if (message.isNullOrBlank()) View.GONE else View.VISIBLE
        binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
        binding?.actCameraHint?.setTextColor(Color.BLACK)
        binding?.actCameraHint?.text = message
    }

    /**
     * Stores the reported rotation before re-laying out, because adjustOrientation and
     * setPreviewSize read phoneRotation.
     */
    override fun presentRotation(rotationDegree: Int) {
        phoneRotation = rotationDegree
        binding?.fragCameraHybridDetectCountText?.visibility = View.GONE
        binding?.fragCameraHybridDetectCountIcon?.visibility = View.GONE
        adjustOrientation()
    }

    /**
     * Uses the activity's monitor, which presentDetectedCount and adjustOrientation also share, so
     * these updates never overlap.
     */
    @Synchronized
    override fun presentOverlay(overlays: Collection<RFOverlayDrawable>) {
        binding?.actCameraPreviewOverlay?.replaceAll(overlays)
    }

    /**
     * Both light controls are accepted from the presenter but do nothing on this screen.
     */
    override fun setFrontalFlashLight(isOn: Boolean) {}
    override fun presentAuxLight(enable: Boolean) {}

    /**
     * Repeating hint ticker that should run only while no face is visible; every other branch of
     * presentDetectedCount disposes it and sets it to null, so the next no-face call starts a new
     * one.
     */
    private var noFaceDisposable: Disposable? = null

    /**
     * Branches are checked in priority order, and the first match wins: eye-test flag, no faces,
     * fewer faces than the minimum, a candidate list, then lighting, face angle and finally low
     * quality. Each branch except the eye test records a key in RFConstant.cameraHint.
     */
    @Synchronized
    override fun presentDetectedCount(count: Int, actualCount: Int) {
        if (RFConstant.enableEyeTest) {
            Log.d(TAG, "enableEyeTest: true")

            binding?.fragCameraHybridDetectCount?.visibility = View.GONE
            binding?.actCameraHint?.visibility = View.VISIBLE
            binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
            binding?.actCameraHint?.text = RFConstant.LANG.getText("camera_tip_close_left_eye")
            binding?.actCameraHint?.setTextColor(Color.BLACK)
            if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
            noFaceDisposable = null
        } else if (actualCount == 0) {
            binding?.fragCameraHybridDetectCount?.let { it.visibility = if (config.imageless && config.candidates.isNotEmpty()) View.GONE else View.GONE }
            binding?.actCameraHint?.visibility = View.VISIBLE

            binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
            binding?.actCameraHint?.setTextColor(Color.BLACK)
            // Newlines in the localized template are replaced with spaces so the hint reads as one
            // line, filled with RFConstant.offerOccupancy.
            val hintText = String.format(
                RFConstant.LANG.getText("frag_camera_x_number_required").replace("\n", " "),
                RFConstant.offerOccupancy
            )

            // keep a running ticker while no face is visible
            if (noFaceDisposable?.isDisposed != false) {
                // Starts only when no ticker exists or the old one is disposed, so repeated
                // no-face calls keep one ticker. hintText is captured here, so a later occupancy
                // change appears only after the ticker restarts. Emissions move to the main thread
                // before touching the TextView.
                noFaceDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .map { "" }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ dotsString -> binding?.actCameraHint?.text = "$hintText ${dotsString}" },
                        { },
                        { binding?.actCameraHint?.text = "$hintText " })
            }
        } else if (actualCount < config.minDetectNumber) {
            Log.d(TAG, "actualCount: $actualCount minDetectNumber: ${config.minDetectNumber}")

            RFConstant.cameraHint = "insufficient_face_count"
            binding?.fragCameraHybridDetectCount?.visibility = View.GONE
            binding?.actCameraHint?.visibility = View.VISIBLE
            binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
            binding?.actCameraHint?.text = String.format(
                RFConstant.LANG.getText("frag_camera_x_number_required"), config.minDetectNumber)
            binding?.actCameraHint?.setTextColor(Color.BLACK)
            if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
            noFaceDisposable = null
        } else if (config.candidates.isNotEmpty()) {
            RFConstant.cameraHint = "face_too_small"
            binding?.fragCameraHybridDetectCount?.let { it.visibility = if (config.imageless && config.candidates.isNotEmpty()) View.GONE else View.GONE }
            // The hint is shown only when faces were found but none were counted; otherwise it is
            // hidden.
            if (count == 0 && actualCount > 0) {
                binding?.actCameraHint?.visibility = if (actualCount > count) View.VISIBLE else View.GONE
                binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
                binding?.actCameraHint?.text = ""
                binding?.actCameraHint?.setTextColor(Color.BLACK)

            } else {
                binding?.actCameraHint?.visibility = View.GONE
            }
            if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
            noFaceDisposable = null
        } else {
            if (lumVals?.first != null) {
                // Low light means the face centre is darker than half the image value. With image
                // 120 and face 50, 50 < 60 triggers the more-light hint and returns before the
                // angle check.
                if (lumVals!!.first!!.centerLuminosity < (lumVals!!.second / 2)) {
                    //Low light
                    RFConstant.cameraHint = "poor_face_lighting"
                    RFLog.d(
                        TAG,
                        "when-> lumVals: imageLum: ${lumVals!!.second} faceLum: ${lumVals!!.first!!.centerLuminosity}"
                    )
                    binding?.fragCameraHybridDetectCount?.visibility = View.GONE
                    binding?.actCameraHint?.visibility = View.VISIBLE
                    binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
                    binding?.actCameraHint?.text =
                        RFConstant.LANG.getText("camera_instruction_more_light")
                    binding?.actCameraHint?.setTextColor(Color.BLACK)
                    if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
                    noFaceDisposable = null
                    return
                }
            }

            // The face-angle flag is consulted only after the lighting check passes or is skipped.
            if (RFConstant.badFaceAngle) {
                RFConstant.cameraHint = "bad_face_angle"
                binding?.fragCameraHybridDetectCount?.visibility = View.GONE
                binding?.actCameraHint?.visibility = View.VISIBLE
                binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))

                binding?.actCameraHint?.text =
                    RFConstant.LANG.getText("camera_instruction_keep_face_straight")
                binding?.actCameraHint?.setTextColor(Color.BLACK)
                if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
                noFaceDisposable = null
            } else {
                // Fallback when lighting and angle are both acceptable: the faces are judged low
                // quality.
                RFConstant.cameraHint = "low_face_quality"
                if (lumVals?.first != null)
                RFLog.d("CameraActivity","luminosity values- face: ${lumVals!!.first!!.centerLuminosity} image: ${lumVals!!.second}")

                binding?.fragCameraHybridDetectCount?.visibility = View.GONE
                binding?.fragCameraHybridDetectCount?.background = null
                binding?.fragCameraHybridDetectCountText?.setTextColor(Color.WHITE)
                binding?.fragCameraHybridDetectCountText?.text = String.format("%d", count)
                if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
                noFaceDisposable = null
                // The quality hint appears only when more faces were detected than counted; for
                // example, 2 detected with 1 counted shows it.
                binding?.actCameraHint?.visibility = if (actualCount > count) View.VISIBLE else View.GONE
                binding?.actCameraHint?.setShadowLayer(40F, 0F, 0F, Color.parseColor("#636366"))
                binding?.actCameraHint?.text =
                    RFConstant.LANG.getText("camera_face_low_quality")
                binding?.actCameraHint?.setTextColor(Color.BLACK)
                if (noFaceDisposable?.isDisposed == false) noFaceDisposable?.dispose()
                noFaceDisposable = null
            }
        }
    }




    override fun presentTimeout(timeout: Long) {
        // The countdown is visible only with debug enabled and a positive timeout; zero or
        // negative values hide it.
        if (timeout > 0 && RFConstant.debugEnabled) {
            binding?.fragCameraHybridCloseTimeout?.visibility = View.VISIBLE
            binding?.fragCameraHybridCloseTimeout?.text = timeout.toString()
        } else {
            binding?.fragCameraHybridCloseTimeout?.visibility = View.GONE
        }
    }

    override fun clearView() {

        // Hides the title and detection count; the hint and reference pictures are left as they
        // are.
        binding?.fragCameraHybridTitle?.visibility = View.GONE
        binding?.fragCameraHybridDetectCount?.visibility = View.GONE
    }


    /**
     * Requires the binding and presenter that onCreate creates first.
     */
    private fun initialiseView(savedInstanceState: Bundle?) {
        binding!!.run {
            actCameraPreviewTexture.surfaceTextureListener = presenter!!.surfaceTextureListener
            // The close button disables itself on click so it cannot trigger twice, resets the
            // shared flags, then asks the presenter to close; performOnComplete enables it again.
            actCameraTopbarClose.setOnClickListener(object : RxOnClick() {
                override fun performOnClick(v: View) {
                    this@CameraActivity.binding?.actCameraTopbarClose?.isEnabled = false
                    RFConstant.enableEyeTest = false
                    RFConstant.reverificationStarted = false
                    presenter!!.onClose()
                }

                override fun performOnComplete(v: View) {
                    this@CameraActivity.binding?.actCameraTopbarClose?.isEnabled = true
                }
            })
            // The camera-swap button is shown only when RFConstant.debugEnabled is set.
            if (RFConstant.debugEnabled)
                actCameraTopbarSwap.visibility = View.VISIBLE
            else
                actCameraTopbarSwap.visibility = View.GONE

            actCameraTopbarSwap.setOnClickListener { presenter!!.onSwitchCamera() }
            fragCameraHybridTitle.run {
                visibility = if (config.candidates.isEmpty()) View.GONE else View.VISIBLE
                rotation =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 270f else 0f
                // These initial values are overwritten by adjustOrientation at the end of this
                // block.
                text = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "Reverify\nthis\noccupant" else "Reverify this occupant"
            }
            // One square layout-params object, with edge_xs margins on every side, is shared by
            // all reference pictures.
            val referenceViewsLayoutParams = LinearLayoutCompat.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.len_camera_activity_ref_side),
                resources.getDimensionPixelSize(R.dimen.len_camera_activity_ref_side)
            )
            referenceViewsLayoutParams.run {
                resources.getDimensionPixelSize(R.dimen.edge_xs).also { setMargins(it, it, it, it) }
            }
            // With no candidates, totalCount stays 0 and no pictures are added. Three candidates
            // with minimum 2 give totalCount 2.
            if (config.candidates.isNotEmpty()) {
                totalCount =
                    if (config.minDetectNumber > 1) config.minDetectNumber else config.candidates.size
                if (config.imageless) {
                    // Imageless mode tracks only the uids, each mapped to null, and hides the
                    // picture strip.
                    idXview.putAll(config.candidates.map { it.uid to null })
                    fragCameraHybridDetectCount.visibility = View.GONE
                    fragCameraHybridDetectCountText.text =
                        java.lang.String.format(RFConstant.LANG.getText("frag_camera_x_number_required"), idXview.size)
                    actCameraReferencesContainer.visibility = View.GONE
                } else {
                    fragCameraHybridDetectCount.visibility = View.GONE

                    actCameraReferencesContainer.visibility = View.VISIBLE
                    config.candidates.forEach {
                        val e_xs = dimOf(R.dimen.edge_s)
                        // Each picture starts with a transparent border that presentStatus later
                        // colours.
                        idXview[it.uid] = CircleImageView(this@CameraActivity).apply {
                            setImageBitmap(it.profilePicture)
                            setBorderColor(Color.TRANSPARENT)
                            setBorderOverlay(true)
                            borderWidth = e_xs
                        }.also { imageView ->
                            actCameraReferencesPics?.addView(imageView, referenceViewsLayoutParams)
                        }
                    }
                }
            }
            // Runs after the pictures are added so their rotation is applied too.
            adjustOrientation()


        }
    }


    /**
     * Swaps container and top-bar orientations between landscape and portrait, then turns the
     * small controls by one shared offset so they stay upright for the phone's rotation.
     */
    @Synchronized
    private fun adjustOrientation() {
        val orientation = resources.configuration.orientation
        val rotation = phoneRotation

        binding?.root?.orientation =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayoutCompat.HORIZONTAL else LinearLayoutCompat.VERTICAL
        binding?.actCameraTopbar?.let {
            it.layoutParams = it.layoutParams.apply {
                width =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) FrameLayout.LayoutParams.WRAP_CONTENT else FrameLayout.LayoutParams.MATCH_PARENT
                height =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT
            }
        }
        binding?.actCameraTopbarClose?.let {
            it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                gravity =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) Gravity.TOP else Gravity.START
            }
        }
        binding?.actCameraTopbarSwap?.let {
            it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                gravity =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) Gravity.BOTTOM else Gravity.END
            }
        }
        binding?.actCameraReferencesContainer?.orientation =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayoutCompat.HORIZONTAL else LinearLayoutCompat.VERTICAL
        binding?.actCameraReferencesPics?.orientation =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinearLayoutCompat.VERTICAL else LinearLayoutCompat.HORIZONTAL

        // Phone rotation is subtracted from 360 and corrected for the display rotation. For
        // example, phone 90 at ROTATION_0 gives 270, and phone 0 at ROTATION_90 gives 270. Phone 0
        // at ROTATION_0 gives 360, which looks the same as 0.
        val rotationOffset = 360f - rotation +
                when (getSurfaceOrientation()) {
                    Surface.ROTATION_90 -> -90
                    Surface.ROTATION_180 -> 0
                    Surface.ROTATION_270 -> 90
                    else -> 0
                }
        binding?.actCameraTopbarSwap?.rotation = rotationOffset
        binding?.actCameraTopbarClose?.rotation = rotationOffset
        binding?.actCameraFlashBtn?.rotation = rotationOffset
        // Each picture is turned on its own so the strip keeps its layout while the faces stay
        // upright.
        binding?.actCameraReferencesPics?.children?.forEach {
            it.rotation = rotationOffset
        }
        binding?.fragCameraHybridCloseTimeout?.rotation = rotationOffset
        binding?.fragCameraHybridTitle?.rotation = rotationOffset
        // At 90 or 270 the title is sideways, so the stacked and single-line texts swap compared
        // with the other offsets; 360 falls to the default branch.
        binding?.fragCameraHybridTitle?.text = when (rotationOffset.roundToInt()) {
            90 -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) "Reverify this occupant" else "Reverify\nthis\noccupant"
            270 -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) "Reverify this occupant" else "Reverify\nthis\noccupant"
            else -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) "Reverify\nthis\noccupant" else "Reverify this occupant"
        }

        // adjust the preview to fit the device orientation
        previewDimension?.let { setPreviewSize(it) }
    }

    private fun Int.dp2px(): Int = (this * resources.displayMetrics.density).toInt()

    /**
     * Pixel size of a dimension resource, rounded to a whole pixel.
     */
    private fun dimOf(id: Int): Int = resources.getDimensionPixelSize(id)
}
