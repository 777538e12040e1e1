/*
 * Hosts the loading screen. On attach it writes the app version into shared constants, logs
 * device, time zone, battery and power state, then creates the presenter with the host activity
 * and itself. Once the view exists it sets the initial hint texts and records the preferred
 * camera's facing and hardware level for other code to read. Lifecycle callbacks are forwarded to
 * the presenter, which reports progress back through the ViewCtrl setters.
 */
package com.lantetix.rf.pages.entry.loading

import android.app.ActivityManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.databinding.FragmentLoadingBinding
import com.lantetix.rf.entities.internal.ResPackage

import java.util.Calendar
import java.util.TimeZone

class LoadingFragment:RFFragment(),LoadingContract.ViewCtrl{
    /**
     * Implemented as a getter, so TAG is already initialised when this is read, even though TAG is
     * declared below.
     */
    override val reportName: String get() {
        return TAG
    }

    val TAG = "LoadingFragment"


    /**
     * Set in onCreateView; onViewCreated uses !! because it always runs afterwards, while the
     * setters and the theme callback use safe calls.
     */
    private var binding: FragmentLoadingBinding? =null
    /**
     * Assigned at the end of onAttach, which the fragment lifecycle runs before onResume and
     * onDestroyView use it.
     */
    private lateinit var presenter: LoadingContract.Presenter
    /**
     * Stays "UNKNOWN" until onViewCreated maps the camera's hardware level.
     */
    private var cameraLevel:String="UNKNOWN"
    private var cameraMirrored:Boolean=false
    /**
     * Resolved on first access in onViewCreated, which needs an attached context; it throws
     * PermissionDeniedException if the service cannot be obtained.
     */
    private val cameraManager:CameraManager by lazy {
        ContextCompat.getSystemService(requireContext(), CameraManager::class.java)
            ?: throw PermissionDeniedException("No Camera Manager")
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These shared version values are written before the presenter is created, so anything
        // that reads them afterwards sees them.
        RFConstant.APP_VERSION_NAME="3.25203.1639p"
        RFConstant.APP_VERSION_CODE=112
        RFLog.d("Device Info","Manufacture: "+android.os.Build.MANUFACTURER
                +", Model: "+android.os.Build.MODEL+", SDK: "+Build.VERSION.SDK_INT)
        RFLog.d("App Info"," App Version: 3.25203.1639p, App Version Code: 112, Bundle: "+RFApplication.INSTANCE.packageName)
        RFLog.d("Time Zone: ","${TimeZone.getDefault().displayName}  ID: ${TimeZone.getDefault().id}" +
                " Date/Time: ${Calendar.getInstance().time}")
            // 获取电池电量
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // Capacity is the remaining charge as a percentage, which is why it is logged with a %
            // sign.
            val batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            RFLog.d(TAG, "Battery Capacity: $batteryCapacity%")

            // 获取省电模式状态
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            RFLog.d(TAG, "Power Saver Mode: ${powerManager.isPowerSaveMode}")
            if (!powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                RFLog.d(TAG, "isIgnoringBatteryOptimizations: ${powerManager.isIgnoringBatteryOptimizations(context.packageName)}")}
            else{
                RFLog.d(TAG, "isIgnoringBatteryOptimizations: ${powerManager.isIgnoringBatteryOptimizations(context.packageName)}")
            }

            // 检查后台活动限制
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                RFLog.d(TAG, "Background Restricted: ${activityManager!!.isBackgroundRestricted}")
            }

        // The cast throws ClassCastException if the host is not an RFActivity; the presenter
        // receives this fragment as its ViewCtrl.
        presenter = LoadingPresenter(context as RFActivity,this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding=FragmentLoadingBinding.inflate(inflater,container,false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.fragLoadingPbar.setColor(resHolder.colorBrand.primary)
        binding!!.fragLoadingAuthHint.text=com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_init_loading")
        binding!!.fragLoadingAssetHint.text=com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_download_assets")
        RFConstant.isFirstOpen =true


        // Copying into a local triggers the lazy lookup once; the steps below reuse the same
        // instance.
        val cameraManager = cameraManager
        // Prefer the first front-facing camera, otherwise fall back to the first camera
        val characteristics =
            cameraManager.cameraIdList.firstNotNullOfOrNull { id ->
                cameraManager.getCameraCharacteristics(id).takeIf {
                    it.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
                }
            } ?: cameraManager.getCameraCharacteristics(
                cameraManager.cameraIdList.firstOrNull()
                    ?: throw PermissionDeniedException("No Camera Found")
            )
        // With ids "0" (back) and "1" (front), the search picks id 1, so this becomes true; with
        // only a back camera it falls back to "0" and stays false; with no cameras at all,
        // PermissionDeniedException is thrown.
        cameraMirrored  =  characteristics.get(CameraCharacteristics.LENS_FACING)
                ?.let { it == CameraCharacteristics.LENS_FACING_FRONT } ?: false

        // A null or unrecognised level maps to "UNKNOWN"; for example,
        // INFO_SUPPORTED_HARDWARE_LEVEL_FULL becomes "FULL".
        cameraLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).let {
            when (it) {
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL -> "EXTERNAL"
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "3"
                else -> "UNKNOWN"
            }
        }
        Log.d(TAG, "camera2 api level: $cameraLevel")
        // Stored in the shared RFConstant so that code outside this fragment can read the detected
        // level.
        RFConstant.cameraLevel=cameraLevel

    }
    override fun onResume() {
        RFLog.d(reportName,"on_resume")
        super.onResume()
        // Starts the presenter's work after the base class has resumed; progress then arrives
        // through setAuthHint, setAssetHint and setSplashUri.
        presenter.onResume()
    }
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Colours come from the supplied resPack, while the splash image is looked up in resHolder
        // for the day or night state.
        binding?.root?.setBackgroundColor(resPack.colorSplashBackground.primary)
        binding?.fragLoadingAuthHint?.setTextColor(resPack.colorText.primary)
        binding?.fragLoadingAssetHint?.setTextColor(resPack.colorText.primary)
        binding?.fragLoadingLogoBottom?.setImageResource(R.drawable.splash_bottom)
        binding?.fragLoadingLogo?.setImageURI(resHolder.getSplashVerticalUri(inDayTime))
        // If resHolder has no vertical splash URI for this time of day, the bundled mipmap image
        // is shown instead.
        resHolder.getSplashVerticalUri(inDayTime)?.also { verticalUri ->
                binding?.fragLoadingLogo?.setImageURI(verticalUri)
            }?: run {
            binding?.fragLoadingLogo?.setImageResource(R.mipmap.peach_pass_vertical_light)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ties the presenter's teardown to the view's lifecycle, not to the fragment's.
        presenter.onDestroy()
    }

    override fun setSplashUri(uri: Uri?) {
        // A null uri leaves the current logo untouched; otherwise the new image fades in with the
        // alpha_show animation.
        uri?.also {
            val animation=AnimationUtils.loadAnimation(requireContext(), R.anim.alpha_show)
            binding?.fragLoadingLogo?.setImageURI(it)
            binding?.fragLoadingLogo?.startAnimation(animation)
        }
    }
    override fun setAuthHint(msg: String,isCompleted:Boolean) {
        // The text is always set first; when isCompleted is true the hint is hidden, and nothing
        // in this class makes it visible again.
        binding?.fragLoadingAuthHint?.text=msg
        if (isCompleted)binding?.fragLoadingAuthHint?.visibility=View.GONE
    }

    override fun setAssetHint(msg: String) {
        // An empty or whitespace-only message such as "" or "  " hides the hint and leaves its
        // previous text in place, instead of showing blank text.
        if (msg.isBlank()) binding?.fragLoadingAssetHint?.visibility=View.GONE
        else binding?.fragLoadingAssetHint?.text=msg
    }


}
