/*
 * Hosts the profile camera screen as a passive view that a presenter drives through the
 * view-controller callbacks. The presenter is built on attach from the optional auth user, and
 * that same user decides whether the shutter or a reference picture is shown. The preview
 * texture's listener comes from the presenter. The presenter then calls back to enable capture,
 * set the preview size, draw overlays and report rotation. Rotation changes rebuild the bar layout
 * and reapply the last preview size, so container size and texture transform follow the display
 * orientation.
 */
package com.lantetix.rf.pages.profile.camera

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.lantetix.core.entities.RFOverlayDrawable
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentCameraProfileBinding
import com.lantetix.rf.entities.internal.ResPackage

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ProfileCameraFragment : RFFragment(), ProfileCameraContract.ViewCtrl {

    /**
     * Set in onCreateView; the callbacks use safe calls, so presenter calls made while it is null
     * change nothing.
     */
    private var binding: FragmentCameraProfileBinding? = null
    private lateinit var presenter: ProfileCameraContract.Presenter
    /**
     * Last camera preview size, kept so presentRotation can rerun setPreviewSize; stays null until
     * the presenter first reports a size.
     */
    private var previewDimension: RFSize? = null

    private var authUser: RFUser? = null

    /**
     * Must run before onAttach, because the presenter is created there with whatever authUser
     * holds at that moment; returns this so it can be chained after construction.
     */
    fun setAuthProfile(user: RFUser): ProfileCameraFragment {
        authUser = user
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new presenter is created on every attach, bound to this view and the current auth
        // user.
        presenter = ProfileCameraPresenter(context, this, authUser)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCameraProfileBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // states
        binding!!.fragCameraProfilePreviewTexture.surfaceTextureListener =
            presenter.surfaceTextureListener
        binding!!.fragCameraProfileTopbarClose.setOnClickListener {
            // The button disables itself at once so repeated taps cannot fire close twice; nothing
            // here re-enables it.
            it.isEnabled = false
            presenter.onClose()
        }
        binding!!.fragCameraProfileShutter.setOnClickListener {
            // Disabled on tap to block double capture; only the presenter's enableCapture call
            // turns it back on.
            it.isEnabled = false
            presenter.onCapture()
        }

        // render
        binding!!.fragCameraProfileShutter.visibility = if (authUser == null) View.VISIBLE else View.GONE
        // Starts disabled until the presenter calls enableCapture(true).
        binding!!.fragCameraProfileShutter.isEnabled = false
        binding!!.fragCameraProfileShutter.setImageDrawable(renderShutter(view.context))
        binding!!.fragCameraProfileReference.visibility =
            if (authUser != null) View.VISIBLE else View.GONE
        binding!!.fragCameraProfileReference.setImageBitmap(authUser?.profilePicture)

        // Applies the orientation layout with no device rotation; on a fresh instance
        // previewDimension is still null, so no preview sizing happens here.
        presentRotation(0)
    }

    override fun enableCapture(isEnable: Boolean) {
        binding?.fragCameraProfileShutter?.isEnabled = isEnable
    }

    override fun setPreviewSize(size: RFSize) {
        // window size
        val windowWidth = requireActivity().window.decorView.width
        val windowHeight = requireActivity().window.decorView.height
        // orientation
        val orientation = resources.configuration.orientation
        // camera preview container dimension
        previewDimension = size
        // Scales the camera frame so its short side matches the window's short side. For example,
        // a 1280x720 preview in a 1080x2340 portrait window gives ratio 720/1080 ≈ 0.667, so the
        // container is 1080 wide and 1280/0.667 = 1920 tall; in landscape the same numbers give
        // 1920x1080.
        val ratioPreview =
            min(size.width, size.height).toFloat() / min(windowWidth, windowHeight).toFloat()
        val containerWidth: Int
        val containerHeight: Int
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            containerWidth = (max(size.width, size.height).toFloat() / ratioPreview).roundToInt()
            containerHeight = min(windowWidth, windowHeight)
        } else {
            containerWidth = min(windowWidth, windowHeight)
            containerHeight = (max(size.width, size.height).toFloat() / ratioPreview).roundToInt()
        }
        // dimension
        binding?.fragCameraProfilePreviewContainer?.apply container@{
            layoutParams.apply {
                width = containerWidth
                height = containerHeight
                // Reassigning the params is what makes the container request a new layout with the
                // new size.
                this@container.layoutParams = this
            }
        }
        // rotation
        val currentRotation = getSurfaceOrientation()
        // For a rotated display, the texture is turned around the container centre against the
        // display rotation: -90 for ROTATION_90, 90 for ROTATION_270, 180 otherwise.
        if (currentRotation != Surface.ROTATION_0) {
            binding?.fragCameraProfilePreviewTexture?.apply {
                val matrix = Matrix()
                val centerX = containerWidth.toFloat() / 2
                val centerY = containerHeight.toFloat() / 2
                val rotator = when (currentRotation) {
                    Surface.ROTATION_90 -> -90f
                    Surface.ROTATION_270 -> 90f
                    else -> 180f
                }
                matrix.postRotate(rotator, centerX, centerY)
                // A quarter turn swaps the axes, so in landscape the content is stretched back to
                // the container. A 1920x1080 container gives scaleX ≈ 1.778 and scaleY 0.5625.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val scaleX = containerWidth.toFloat() / containerHeight.toFloat()
                    val scaleY = containerHeight.toFloat() / containerWidth.toFloat()
                    matrix.postScale(scaleX, scaleY, centerX, centerY)
                }
                setTransform(matrix)
            }
        } else {
            binding?.fragCameraProfilePreviewTexture?.apply {
                // A null transform resets the texture to identity, dropping any earlier rotation.
                setTransform(null)
            }
        }
    }

    override fun presentOverlay(overlays: Collection<RFOverlayDrawable>) {
        binding?.fragCameraProfilePreviewOverlay?.replaceAll(overlays)
    }

    override fun presentRotation(rotationDegree: Int) {
        // main layout
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding?.root?.orientation = LinearLayoutCompat.HORIZONTAL
            binding?.fragCameraProfileTopbar?.layoutParams.apply {
                this!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                binding?.fragCameraProfileTopbar?.layoutParams = this
            }
            binding?.fragCameraProfileTopbarClose?.layoutParams.apply {
                (this as FrameLayout.LayoutParams).gravity = Gravity.TOP
                binding?.fragCameraProfileTopbarClose?.layoutParams = this
            }
        } else {
            binding?.root?.orientation = LinearLayoutCompat.VERTICAL
            binding?.fragCameraProfileTopbar?.layoutParams.apply {
                this!!.width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding?.fragCameraProfileTopbar?.layoutParams = this
            }
            binding?.fragCameraProfileTopbarClose?.layoutParams.apply {
                (this as FrameLayout.LayoutParams).gravity = Gravity.START
                binding?.fragCameraProfileTopbarClose?.layoutParams = this
            }
        }
        // view
        val rotationProp = when (getSurfaceOrientation()) {
            Surface.ROTATION_90 -> -90
            Surface.ROTATION_270 -> 90
            else -> 0
        }
        // close button
        binding?.fragCameraProfileTopbarClose?.rotation =
            ((360 - rotationDegree) + rotationProp).toFloat()
        // preview
        previewDimension?.let { setPreviewSize(it) }
    }

    /**
     * Returns one of the Surface.ROTATION_* constants for the activity's display.
     */
    private fun getSurfaceOrientation() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            /**
             * The activity's display; a missing display is treated as rotation 0.
             */
            requireActivity().windowManager.defaultDisplay?.rotation ?: 0
        else {
            // Below API R the display is read without a null fallback.
            @Suppress("DEPRECATION")
            requireActivity().windowManager.defaultDisplay.rotation
        }

    @Synchronized
    private fun renderShutter(context: Context): Drawable? {
        activity?.resources?.getDimension(R.dimen.main_action_corner)

        val backgroundEnabledDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_camera_black)?.mutate()
        backgroundEnabledDrawable?.colorFilter =
            PorterDuffColorFilter(resHolder.colorBrand.secondary, PorterDuff.Mode.SRC_IN)
        val backgroundDisabledDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_camera_black)?.mutate()
        backgroundDisabledDrawable?.colorFilter =
            PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)

        // The enabled state is added first, so an enabled view matches it before the disabled
        // fallback.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_enabled), backgroundEnabledDrawable)
            addState(intArrayOf(-android.R.attr.state_enabled), backgroundDisabledDrawable)
        }
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
    }
}
