/*
 * Base activity that hosts pages in the act_base_mainframe container, sends back presses to the
 * router and publishes theme and day/night changes. onCreate builds the resource and shake
 * holders, loads the first page, pushes the first theme and registers two result launchers.
 * requestPermission and startActivityForResult each keep one pending emitter, and the matching
 * launcher callback fills and clears it. Theme changes go from pushThemeUpdate into themeCtrl,
 * which late subscribers such as RFDialogFragment read through themeObservable.
 */
package com.lantetix.rf.apis.abstracts

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.R
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.pages.FeedbackActivity
import com.lantetix.rf.services.holders.RFResourceHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.holders.ShakeHolder
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

abstract class RFActivity : AppCompatActivity() {

    lateinit var resPack: ResPackage
        private set
    lateinit var resHolder: RFResourceHolder
        private set

    /**
     * Lazy, so the router is built on first access rather than when the activity is constructed.
     */
    val router by lazy { RFRouterHolder(this, R.id.act_base_mainframe) }
    private var shakeHolder: ShakeHolder? = null


    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Holds the subscriber of the permission request in flight; only one is kept at a time.
     */
    private var permissionsEmitter: Emitter<Map<String, Boolean>>? = null


    var isDayTime = true
        private set
    /** Call form of isDayTime. */
    @JvmName("isDayTimeNow")
    fun isDayTime() = isDayTime
    /**
     * A BehaviorSubject replays the latest (resPack, isDayTime) pair to each new subscriber, so
     * observers that arrive after onCreate still get the current theme at once.
     */
    private val themeCtrl = BehaviorSubject.create<Pair<ResPackage, Boolean>>()

    /**
     * True only between onStart and onStop.
     */
    var isRunning = false
        private set


    abstract fun setFirstPage(): Fragment

    abstract fun lazyInitials()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resources Holder
        resHolder = RFResourceHolder(this, RFConstant.REGION)
        shakeHolder = ShakeHolder(this)

        // Set layout
        setContentView(R.layout.activity_base)

        // Back out if act wants to
        if (!beforeFragmentAttach()) return

        // Load first page
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.act_base_mainframe, setFirstPage())
                .commit()

        // pack init
        pushThemeUpdate()


        // Permission Launcher
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Sends the grant map once, then clears the emitter so the next request starts fresh.
            permissionsEmitter?.onNext(it)
            permissionsEmitter?.onComplete()
            permissionsEmitter = null
        }

        intentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled activity, or one with no result data, reaches the subscriber as an error
            // rather than as an empty completion.
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                intentEmitter?.onNext(it.data!!)
                intentEmitter?.onComplete()
            } else {
                intentEmitter?.onError(NullPointerException())
            }
            intentEmitter = null
        }

    }


    /* Activity Delegation */

    @CallSuper
    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    @CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setTitle(RFConstant.APP_NAME)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on the first one.
        lazyInitials()


    }

    @CallSuper
    override fun onPause() {
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        isRunning = false
        super.onStop()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // Completes the theme stream, so the subscribers that are still attached receive
        // onComplete.
        themeCtrl.onComplete()
        shakeHolder = null
    }

    @CallSuper
    override fun onBackPressed() {
        // Back handling is left wholly to the router; super is not called.
        router.onBackPress()
    }

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // forcePush is true, so every configuration change publishes the theme again, even when
        // neither the theme id nor day/night has changed.
        pushThemeUpdate(RFConstant.attributes.themeId, newConfig, true)
    }


    /* Permissions */

    fun requestPermission(permissions: List<String>): Observable<BooleanArray> {
        // A pending earlier request is completed without a value before the new one replaces it.
        permissionsEmitter?.onComplete()
        permissionsEmitter = null

        val needRequest = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // When every permission is already granted, the result is all true and no system prompt is
        // launched.
        if (needRequest.isEmpty()) return Observable.just(BooleanArray(permissions.size) { true })

        // The launch happens only when the Observable is subscribed, not when this method is
        // called.
        return Observable.create<Map<String, Boolean>> {
            permissionsEmitter = it
            permissionLauncher.launch(needRequest.toTypedArray())
        }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { permissionMap -> permissions.map { permissionMap[it] ?: true }.toBooleanArray() }


    }


    /* ActivityForResult */
    private lateinit var intentLauncher: ActivityResultLauncher<Intent>
    private var intentEmitter: Emitter<Intent>? = null


    fun startActivityForResult(launchIntent: Intent): Observable<Intent> {
        // Completes any earlier pending result request before a new one takes its place.
        intentEmitter?.onComplete()
        intentEmitter = null

        // The activity is launched only on subscription; the callback registered in onCreate then
        // feeds this emitter.
        return Observable.create {
            intentEmitter = it
            intentLauncher.launch(launchIntent)
        }

    }


    /* Shake */

    internal open fun onPhoneShake() {
        // The dialog style follows the current day/night flag.
        RxDialog.Builder(this, if (isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                .setTitle(RFConstant.LANG.getText("shake_feedback_popup_title"))
                .setNeutralButton(RFConstant.LANG.getText("frag_main_gps_low_dismiss")) { dialog, _ -> dialog.dismiss() }
                .setMessage(RFConstant.LANG.getText("shake_feedback_popup_body"))
                .setPositiveButton(RFConstant.LANG.getText("shake_feedback_popup_send_feedback")) { dialog, _ ->
                    dialog.dismiss()
                    FeedbackActivity.launch(this, FeedbackMethod.FEEDBACK)
                }
                .setCancelable(true)
                .setTimeout(10)
                .create()
                .show()

    }


    /**
     * Theme
     */

    /** Subscribe on theme change */
    fun themeObservable(): Observable<Pair<ResPackage, Boolean>> = themeCtrl.hide()


    /** External theme push */
    fun pushThemeUpdate(themeId: Int = RFConstant.attributes.themeId, forcePush: Boolean = true) {
        val configuration = resources.configuration
        pushThemeUpdate(themeId, configuration, forcePush)
    }

    private fun pushThemeUpdate(themeId: Int, config: Configuration, forcePush: Boolean) {
        // Below API 28 this is always daytime. Otherwise it is night only when the night bits of
        // uiMode equal UI_MODE_NIGHT_YES.
        val newDayTime = if (Build.VERSION.SDK_INT < 28) true else config.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
        // Publishes only when day/night changed, the theme id changed, or forcePush is set.
        if (isDayTime != newDayTime || RFConstant.attributes.themeId != themeId || forcePush) {
            // Component state updates
            RFConstant.attributes.themeId = themeId
            isDayTime = newDayTime
            applySystemColor()
            themeCtrl.onNext(RFRegionProvider.getResPack(this) to newDayTime)
        }
    }

    private fun applySystemColor() {
        val decorView = window.decorView
        var flag = 0

        // Navigation Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The light navigation bar flag is only used on API 26 and above.
            flag = if (isDayTime) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0
            window.navigationBarColor = compatColor(if (isDayTime) R.color.background_primary else R.color.background_primary_dark)
        } else {
            window.navigationBarColor = compatColor(if (isDayTime) R.color.grey_light else R.color.background_primary_dark)
        }

        //Status Bar
        flag = if (isDayTime) flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0

        window.statusBarColor = compatColor(if (isDayTime) R.color.background_primary else R.color.background_primary_dark)

        // This sets the whole systemUiVisibility value, so any flags set elsewhere are replaced.
        decorView.systemUiVisibility = flag
    }


    /** Return compat color from context */
    private fun compatColor(colorId: Int) = ContextCompat.getColor(this, colorId)

    /** Return dimension from context */
    fun getDimensionPixel(dimenId: Int) = resources.getDimensionPixelSize(dimenId)


    /**
     * Hook for subclasses; returning false stops onCreate right after setContentView.
     */
    protected open fun beforeFragmentAttach() = true


}
