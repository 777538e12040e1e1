/*
 * Drives the loading screen. On each resume it copies bundled files into app storage, then runs
 * one RxJava sequence: location permission, region config, onboarding and mandatory-permission
 * screens, and an asset check with sign in. It ends by swapping to MainActivity or AuthActivity
 * according to the Boolean that sign-in step yields. Each step is an Observable<Boolean> whose
 * failures become blocking dialogs: retry choices resubscribe the same step recursively, while
 * terminal ones show a message and return an empty stream, or exit through closeApp, and an empty
 * step ends the sequence without navigating. Two fields tie runs together: sequenceDisposable
 * keeps a resume from starting a second live sequence, and assetsCheckAndSignInCalled lets the
 * sign-in step start once per pass.
 */
package com.lantetix.rf.pages.entry.loading

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.NetworkWarningThrowable
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.subDir
import com.lantetix.rf.R
import com.lantetix.rf.R.style.DialogDayTheme
import com.lantetix.rf.R.style.DialogNightTheme
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.entities.exceptions.LocationException
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.entry.onboardassets.OnBoardAssetsFragment
import com.lantetix.rf.pages.entry.other_permissions.OtherPermissionFragment
import com.lantetix.rf.pages.entry.permission.PermissionFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.system.exitProcess

/**
 * Presenter for the loading screen, built from the hosting RFActivity and the view controller it
 * reports hints and the splash image to.
 */
class LoadingPresenter(
    rfActivity: RFActivity,
    private val viewCtrl: LoadingContract.ViewCtrl
) : LoadingContract.Presenter {

    /**
     * Only a weak reference is kept, so the presenter does not keep a destroyed activity alive;
     * every use goes through activity, which may then be null.
     */
    private val activityWeak = WeakReference(rfActivity)
    /**
     * Set by assetsCheckAndSignIn before it starts work; while true, later calls return an empty
     * Observable. The concatenated onboarding and permission stream in onResume can emit more than
     * once, and this flag stops each emission from starting its own asset check and sign in.
     */
    private var assetsCheckAndSignInCalled = false
    private var sequenceDisposable: Disposable? = null
    /**
     * Re-reads the weak reference on every access, so two reads in one expression can see
     * different values.
     */
    private val activity get() = activityWeak.get()
    /**
     * Built on first use from the constructor activity; the init block below touches it, so it is
     * in fact created during construction.
     */
    private val interactor: LoadingContract.Interactor by lazy { LoadingInteractor(rfActivity) }
    /**
     * Holds the interactor message subscription and each loading sequence; onDestroy clears it and
     * closeApp disposes it.
     */
    private val gcDisposable = CompositeDisposable()

    init {
        // Subscribes to the interactor's message stream for the presenter's lifetime: work runs on
        // the io scheduler and each string reaches onMessageReceive on the main thread.
        gcDisposable += interactor.toSubscribe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onMessageReceive, ::onErrorReceive)
    }

    override fun onDestroy() {
        // clear cancels the held subscriptions but leaves the container usable for a later
        // sequence, unlike dispose in closeApp.
        gcDisposable.clear()
    }

    override fun onResume() {
        viewCtrl.setAuthHint("", true)
        // An unsupported device gets a non-cancelable dialog whose only button closes the app, and
        // none of the loading work below runs.
        if (interactor.notSupportedDevice()) {
            activity?.let {
                RxDialog.Builder(it).setCancelable(false)
                    .setMessage("Your device is not supported")
                    .setPositiveButton("Close") { dialog, _ ->
                        dialog.dismiss()
                        closeApp()
                    }
                    .create().show()
            }
        } else {

            // The tips images are copied only when the rf_tips folder under filesDir holds no .png
            // file; a null listing becomes an empty array and also triggers the copy.
            if ((activity?.filesDir?.subDir("rf_tips")?.listFiles { _, name ->
                    name.endsWith(".png")
                }
                    ?: arrayOf()).isEmpty()) {
                interactor.saveTipsToStorage(activity!!.applicationContext)
            }
            // Same check for the onboarding images in onboarding_new: any existing .png file skips
            // the copy.
            if ((activity?.filesDir?.subDir("onboarding_new")?.listFiles { _, name ->
                    name.endsWith(".png")
                }
                    ?: arrayOf()).isEmpty()) {
                interactor.saveOnBoardingImagesToStorage(activity!!.applicationContext)
            }
            // The CSV and model copies and the config load run on every resume in this branch,
            // with no existence check at this level.
            interactor.saveCsvToStorage(activity!!.applicationContext)
            interactor.saveModelToStorage(activity!!.applicationContext)
            interactor.loadAppConfig()

            if (activity == null)
                RFLog.d("LoadingPresenter", "on_resume : activity is null")

            // A non-null handle means a sequence is still running, so resuming again must not
            // start a second one. It is cleared on completion or on error.
            if (sequenceDisposable != null) return

            // Steps in order: location permission on the main thread, region config, onboarding
            // followed by mandatory permissions, then asset check and sign in, with the result
            // handled on the main thread. Each flatMap starts the next step only when the previous
            // one emits, so an empty step ends the chain at onComplete without navigating. The
            // handle is also added to gcDisposable so onDestroy cancels it.
            sequenceDisposable =
                checkLocationPermission()  /// permission dialog

                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .flatMap { getRegionConfig() }
                    .flatMap {
                        // concatWith subscribes to the permission step only after the onboarding
                        // stream completes, and each value from either one reaches the next
                        // flatMap.
                        displayOnboardingObservable().concatWith(displayMandatoryPermissions())
                    }  // onboarding screens and mandatory permissions, then asset check and sign in
                    .flatMap { assetsCheckAndSignIn(activity!!.applicationContext) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // Navigation happens only when the mandatory list is empty or holds just
                        // the notifications pair. For example, a list of only that pair gives
                        // contains true and size 1, so the condition is false and the app
                        // navigates; that pair plus one other entry has size 2, so the flag is
                        // reset and the screen stays.
                        if (interactor.getMandatoryPermission().isNotEmpty() && (!interactor.getMandatoryPermission()
                                .contains(
                                    "Notifications" to Manifest.permission.POST_NOTIFICATIONS
                                ) || interactor.getMandatoryPermission().size != 1)
                        ) {
                            // Clearing the flag lets assetsCheckAndSignIn do its work again when a
                            // later pass reaches it.
                            assetsCheckAndSignInCalled =
                                false  // lets the asset check run again on the next pass
                        } else {

                            Log.d("LoadingPresenter", "getMandatoryPermissionZZ: isEmpty")
                            val extras = activity?.intent?.extras ?: Bundle()
                            // The Boolean from assetsCheckAndSignIn picks the target: true goes to
                            // MainActivity, false to AuthActivity.
                            val c: Class<out AppCompatActivity> =
                                if (it) MainActivity::class.java else AuthActivity::class.java

                            // The service presenter is started only on the way to MainActivity and
                            // only when none exists yet.
                            if (it && RFServicePresenter.get() == null)
                                RFServicePresenter.start(activity)
                            // The new activity receives the extras of the intent that started this
                            // one, or an empty Bundle when there are none.
                            activity?.router?.swap(c, extras)
                        }


                    }, { e ->
                        sequenceDisposable = null
                        // The handle is cleared before anything else so a retry button can call
                        // onResume and start a new sequence; if the activity is gone the error is
                        // dropped after that.
                        val activity: RFActivity = activity ?: return@subscribe
                        val theme =
                            if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                        val builder = RxDialog.Builder(activity,theme).setCancelable(false)
                        // Branches are tested top to bottom and the first match chooses the dialog
                        // content and buttons.
                        when {
                            e is PermissionDeniedException -> {
                                builder
                                    .setTitle(RFConstant.LANG.getText("frag_loading_critical_update_title"))
                                    .setMessage(
                                        String.format(
                                            RFConstant.LANG.getText("frag_loading_critical_update_desc"),
                                            RFConstant.APP_NAME

                                        )
                                    )
                                    .setPositiveButton(
                                        RFConstant.LANG.getText(
                                            "frag_loading_critical_update_proceed"
                                        )
                                    ) { di, _ ->
                                        di.dismiss()
                                        // Opens the store page for this package through the market
                                        // scheme; if no activity handles it, the
                                        // ActivityNotFoundException falls back to the https page.
                                        // Both paths then exit the app, and a missing package name
                                        // exits at once.
                                        val packageName: String? = this@LoadingPresenter.activity?.packageName
                                        if (packageName == null) closeApp()
                                        else {
                                            try {
                                                this@LoadingPresenter.activity?.startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=$packageName")
                                                    )
                                                )
                                                closeApp()
                                            } catch (exc: ActivityNotFoundException) {
                                                this@LoadingPresenter.activity?.startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(
                                                            "https://play.google.com/store/apps/details?id=$packageName"
                                                        )
                                                    )
                                                )
                                                closeApp()
                                            }
                                        }
                                    }
                            }

                            // This branch and the final else add no button, and the dialog is not
                            // cancelable, so it stays on screen.
                            e is DataDoNotExistException ->
                                builder
                                    .setTitle(
                                        RFConstant.LANG.getText(
                                            "frag_loading_region_not_supported_title"
                                        )
                                    )
                                    .setMessage(
                                        java.lang.String.format(
                                            RFConstant.LANG.getText(
                                                "frag_loading_region_not_supported_desc"
                                            ),
                                            RFConstant.APP_NAME
                                        )
                                    )


                            e.isIOException() -> {
                                // The wording depends on whether Wi-Fi is connected; with no
                                // activity it counts as not connected.
                                val isWifiConnected =
                                    activity?.let {
                                        RFNetworkHolder(it).isWifiConnected
                                    } ?: false
                                val title = RFConstant.LANG.getText(
                                    if (isWifiConnected) "general_error_wifi_title"
                                    else "general_error_network_title"
                                )
                                val message = RFConstant.LANG.getText(
                                    if (isWifiConnected) "general_error_wifi_desc"
                                    else "general_error_network_desc"
                                )
                                builder
                                    .setIcon(R.drawable.ic_offline)
                                    .setTitle(title).setMessage(message)
                                    .setPositiveButton(
                                        RFConstant.LANG.getText("frag_loading_error_network_retry")
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        // Retry re-enters onResume, which can start a fresh
                                        // sequence because the handle was cleared above.
                                        onResume()
                                    }
                            }

                            e is LocationException ->
                                builder
                                    .setTitle(RFConstant.LANG.getText("frag_loading_error_gps_title"))
                                    .setMessage(RFConstant.LANG.getText("frag_loading_error_gps_desc"))
                                    .setPositiveButton(
                                        RFConstant.LANG.getText("frag_loading_error_gps_retry")
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        // Location errors are also retried by re-entering
                                        // onResume.
                                        onResume()
                                    }

                            else ->
                                builder
                                    .setTitle(
                                        RFConstant.LANG.getText(
                                            "frag_loading_region_not_supported_title"
                                        )
                                    )
                                    .setMessage(
                                        java.lang.String.format(
                                            RFConstant.LANG.getText(
                                                "frag_loading_region_not_supported_desc"
                                            ), RFConstant.APP_NAME

                                        )
                                    )

                        }
                        // The error is logged before the dialog is shown, whichever branch built
                        // it.
                        RFLog.e(this::class.java.simpleName, "onResume", e)
                        builder.create().show()
                    }, {
                        // The handle is also cleared when the chain completes. This includes an
                        // upstream step that ended with an empty stream, so a later onResume can
                        // start a fresh sequence.
                        sequenceDisposable = null
                    })
                .also { gcDisposable += it }

        }
    }

    /**
     * Emits true when no mandatory location permission is configured, otherwise pushes
     * PermissionFragment and emits its Boolean result. map turns false into an error, and any
     * error, including one from the push, is replaced by a dialog: proceed calls this method
     * again, close exits the app. With no activity the push yields false, which reaches the dialog
     * path, where a missing activity closes the app.
     */
    internal fun checkLocationPermission(): Observable<Boolean> {
        Log.d("LoadingPresenter", "checkLocationPermission()")
        return (if (interactor.getMandatoryLocationPermission()
                .isEmpty()
        ) Observable.just(true)
        else {
            activity?.router?.pushFor(
                PermissionFragment(),
                Boolean::class.javaPrimitiveType!!
            )
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread()) ?: Observable.just(false)
        })
            .map { if (!it) throw Exception() else it }
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Function {
                // Observable.create defers the dialog until subscription, and the user's choice is
                // emitted once before completing.
                Observable.create<Boolean> { emitter ->
                    val activity: RFActivity = activity ?: return@create closeApp()
                    val theme =
                        if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                    RxDialog.Builder(activity,theme)
                        .setTitle(RFConstant.LANG.getText("frag_loading_permission_required"))
                        .setMessage(RFConstant.LANG.getText("frag_loading_permission_required_desc"))
                        .setCancelable(false)
                        .setNegativeButton(RFConstant.LANG.getText("frag_loading_error_btn_close")) { dialog, _ ->
                            dialog.dismiss()
                            emitter.onNext(false)
                            emitter.onComplete()
                        }
                        .setPositiveButton(
                            RFConstant.LANG.getText("frag_loading_permission_required_proceed")
                        ) { dialog, _ ->
                            dialog.dismiss()
                            emitter.onNext(true)
                            emitter.onComplete()
                        }.create().show()
                }.flatMap {
                    // Each proceed builds a new check, so a user who keeps declining sees the
                    // permission screen and this dialog again until granting or closing.
                    if (it) checkLocationPermission()
                    else {
                        closeApp()
                        Observable.empty<Boolean>()
                    }
                }
            })
    }

    /**
     * Same flow as checkLocationPermission, driven by the general mandatory permission list and
     * OtherPermissionFragment; proceed repeats this method.
     */
    internal fun checkOtherPermissions(): Observable<Boolean> {
        Log.d("LoadingPresenter", "checkOtherPermissions()")
        return (if (interactor.getMandatoryPermission()
                .isEmpty()
        ) Observable.just(true)
        else {
            activity?.router?.pushFor(
                OtherPermissionFragment(),
                Boolean::class.javaPrimitiveType!!
            )
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.observeOn(AndroidSchedulers.mainThread()) ?: Observable.just(false)
        })
            .map { if (!it) throw Exception() else it }
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Function {
                Observable.create<Boolean> { emitter ->
                    val activity: RFActivity = activity ?: return@create closeApp()
                    val theme =
                        if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                    RxDialog.Builder(activity,theme)
                        .setTitle(RFConstant.LANG.getText("frag_loading_permission_required"))
                        .setMessage(RFConstant.LANG.getText("frag_loading_permission_required_desc"))
                        .setCancelable(false)
                        .setNegativeButton(RFConstant.LANG.getText("frag_loading_error_btn_close")) { dialog, _ ->
                            dialog.dismiss()
                            emitter.onNext(false)
                            emitter.onComplete()
                        }
                        .setPositiveButton(
                            RFConstant.LANG.getText("frag_loading_permission_required_proceed")
                        ) { dialog, _ ->
                            dialog.dismiss()
                            emitter.onNext(true)
                            emitter.onComplete()
                        }.create().show()
                }.flatMap {
                    if (it) checkOtherPermissions()
                    else {
                        closeApp()
                        Observable.empty<Boolean>()
                    }
                }
            })
    }

    /**
     * Fetches the region config on io and handles its result on the main thread. I/O and location
     * errors show a retry dialog and resubscribe through a recursive call. A
     * PermissionDeniedException sends the user to the store and exits, and any other error shows
     * its message; both return empty, which ends the onResume sequence without navigating.
     */
    internal fun getRegionConfig(): Observable<Boolean> =
        interactor.getRegionConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Function {
                // Without an activity no dialog can be shown, so the app is closed and an empty
                // stream returned.
                val activity = activity ?: run {
                    closeApp()
                    return@Function Observable.empty<Boolean>()
                }
                val theme =
                    if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                val builder = RxDialog.Builder(activity,theme).setCancelable(false)
                when {
                    // Retry emits one value, and flatMap turns it into a fresh getRegionConfig
                    // call with the same error handling.
                    it.isIOException() ->
                        Observable.create<Boolean> { emitter ->
                            builder
                                .setTitle(RFConstant.LANG.getText("frag_loading_error_network_title"))
                                .setIcon(R.drawable.ic_offline)
                                .setMessage(RFConstant.LANG.getText("frag_loading_error_network_desc"))
                                .setPositiveButton(
                                    RFConstant.LANG.getText(
                                        "frag_loading_error_network_retry"
                                    )
                                ) { dialog, _ ->
                                    emitter.onNext(true)
                                    emitter.onComplete()
                                    dialog.dismiss()
                                }
                            builder.create().show()
                        }.flatMap { getRegionConfig() }
                    it is LocationException ->
                        Observable.create<Boolean> { emitter ->
                            builder
                                .setTitle(RFConstant.LANG.getText("frag_loading_error_gps_title"))
                                .setMessage(RFConstant.LANG.getText("frag_loading_error_gps_desc"))
                                .setPositiveButton(
                                    RFConstant.LANG.getText("frag_loading_error_gps_retry")
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    emitter.onNext(true)
                                    emitter.onComplete()
                                }
                            builder.create().show()
                        }.flatMap { getRegionConfig() }
                    it is PermissionDeniedException ->
                        {
                            // Unlike the onResume handler, closeApp sits after the try, so it runs
                            // once whichever store intent starts. The dialog is shown and an empty
                            // stream returned at once, so the sequence completes while the dialog
                            // waits.
                            builder.setTitle(RFConstant.LANG.getText("frag_loading_critical_update_title"))
                            .setMessage(
                                String.format(
                                    RFConstant.LANG.getText("frag_loading_critical_update_desc"),
                                    RFConstant.APP_NAME

                                )
                            )
                            .setPositiveButton(
                                RFConstant.LANG.getText("frag_loading_critical_update_proceed")
                            ) { di, _ ->
                                di.dismiss()
                                val packageName: String? = this@LoadingPresenter.activity?.packageName
                                if (packageName == null) closeApp()
                                else {
                                    try {
                                        this@LoadingPresenter.activity?.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=$packageName")
                                            )
                                        )
                                    } catch (exc: ActivityNotFoundException) {
                                        this@LoadingPresenter.activity?.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                    "https://play.google.com/store/apps/details?id=$packageName"
                                                )
                                            )
                                        )
                                    }
                                    closeApp()
                                }
                            }
                                builder.create().show()
                                Observable.empty<Boolean>()
                        }
                    else ->
                        {
                            // The raw exception message is shown with no button; the empty stream
                            // completes the sequence.
                            builder.setMessage(it.message)
                        .create().show()
                    Observable.empty<Boolean>() }
                }

            })

    /**
     * Runs the interactor's asset check and sign in once until the flag is cleared, emitting its
     * Boolean result. A DataDoNotExistException shows a region dialog and completes empty; an I/O
     * error offers a retry that clears the flag and calls this method again; any other error is
     * logged and shows an internal error dialog whose close button exits. Each success value first
     * updates the splash image.
     */
    internal fun assetsCheckAndSignIn(context: Context): Observable<Boolean> =
        if (assetsCheckAndSignInCalled) Observable.empty()
        else {
            // The flag is set before the work is built, so a second emission arriving while this
            // one runs gets an empty stream.
            assetsCheckAndSignInCalled = true
            RFLog.d("LoadingPresenter", "asset_check")
            interactor.verifyAssetsAndSignIn(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function {
                    val activity = activity ?: run {
                        closeApp()
                        return@Function Observable.empty<Boolean>()
                    }
                    val theme =
                        if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                    val builder = RxDialog.Builder(activity,theme).setCancelable(false)
                    when {
                        it is DataDoNotExistException -> {
                            Log.d(
                                "LoadingPresenter",
                                "offline_login assetsCheckAndSignIn - " + it.message
                            )
                            Observable.create<Boolean> { emitter ->
                                builder
                                    .setTitle(
                                        RFConstant.LANG.getText(
                                            "frag_loading_region_not_supported_title"
                                        )
                                    )
                                    .setMessage(
                                        java.lang.String.format(
                                            RFConstant.LANG.getText(
                                                "frag_loading_region_not_supported_desc"

                                            ), RFConstant.APP_NAME
                                        )
                                    )
                                    .create().show()
                                // The emitter completes right after showing the dialog, without a
                                // value, so the sequence ends while the dialog stays up.
                                emitter.onComplete()
                            }
                        }

                        it.isIOException() -> {
                            Log.d(
                                "LoadingPresenter",
                                "offline_login assetsCheckAndSignIn - " + it.message
                            )
                            Observable.create<Boolean> { emitter ->
                                builder
                                    .setTitle(RFConstant.LANG.getText("frag_loading_error_network_title"))
                                    .setIcon(R.drawable.ic_offline)
                                    .setMessage(RFConstant.LANG.getText("frag_loading_error_network_desc"))
                                    .setPositiveButton(
                                        RFConstant.LANG.getText("frag_loading_error_network_retry")
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        emitter.onNext(true)
                                        emitter.onComplete()
                                    }
                                    .create().show()
                            }.flatMap {
                                // The flag is still true from the first call, so it must be
                                // cleared or the recursive call would return empty and the retry
                                // would do nothing.
                                assetsCheckAndSignInCalled = false
                                assetsCheckAndSignIn(context)
                            }

                        }

                        else -> {
                            Log.d(
                                "LoadingPresenter",
                                "offline_login assetsCheckAndSignIn - " + it.message
                            )
                            RFLog.e(this::class.java.simpleName, it)
                            Observable.create<Boolean> { emitter ->

                                builder
                                    .setTitle(RFConstant.LANG.getText("frag_loading_error_internal_title"))
                                    .setMessage(RFConstant.LANG.getText("frag_loading_error_internal_desc"))
                                    .setPositiveButton(
                                        RFConstant.LANG.getText("frag_loading_error_btn_close")
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        // Completing first and then closing; closeApp ends the
                                        // process.
                                        emitter.onComplete()
                                        closeApp()
                                    }
                                    .create().show()
                            }
                        }
                    }

                })
                .map {
                    // Sets the splash image for the current day or night mode; with no activity
                    // the URI passed is null.
                    viewCtrl.setSplashUri(
                        activity?.resHolder?.getSplashVerticalUri(
                            activity?.isDayTime ?: true
                        )
                    )
                    it
                }
        }

    /**
     * Verifies the ML model through the interactor, passing ignoreWifi through. Accepting the data
     * use warning repeats the check with true, while a network retry repeats it with false.
     */
    internal fun modelCheck(ignoreWifi: Boolean): Observable<Boolean> {

        Log.d("LoadingPresenter", "modelCheck()")
        return interactor.verifyMLModel(ignoreWifi)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Function {
                val activity = activity ?: run {
                    closeApp()
                    return@Function Observable.empty<Boolean>()
                }
                val theme =
                    if (activity.isDayTime) DialogDayTheme else DialogNightTheme

                // The neutral close button is set before the when, so every dialog below offers it
                // alongside any branch-specific button.
                val builder = RxDialog.Builder(activity,theme).setCancelable(false)
                    .setNeutralButton(RFConstant.LANG.getText("frag_loading_error_btn_close")) { dialog, _ ->
                        dialog.dismiss()
                        closeApp()
                    }
                when (it) {
                    is NotEnoughPylonException -> {
                        // The message is formatted with the app name and the exception's message.
                        builder.setTitle(RFConstant.LANG.getText("frag_loading_not_enough_storage"))
                            .setMessage(
                                java.lang.String.format(
                                    RFConstant.LANG.getText("frag_loading_not_enough_storage_desc"),
                                    RFConstant.APP_NAME, it.message
                                )
                            )
                        builder.create().show()
                        Observable.empty<Boolean>()
                    }
                    is NetworkWarningThrowable ->
                        Observable.create<Boolean> { emitter ->
                            builder
                                .setTitle(RFConstant.LANG.getText("frag_loading_data_consumption_warning"))
                                .setMessage(
                                    String.format(
                                        RFConstant.LANG.getText("frag_loading_data_consumption_warning_desc"),
                                        "\n"
                                    )
                                )
                                .setPositiveButton(
                                    RFConstant.LANG.getText("frag_loading_data_consumption_ignore")
                                ) { dialog, _ ->
                                    emitter.onNext(true)
                                    emitter.onComplete()
                                    dialog.dismiss()
                                }
                            // The ignore button emits once, and flatMap reruns the check with
                            // ignoreWifi set to true.
                            builder.create().show()
                        }.flatMap { modelCheck(true) }

                    is SocketTimeoutException, is InterruptedIOException, is UnknownHostException ->
                        Observable.create<Boolean> { emitter ->
                            builder
                                .setTitle(RFConstant.LANG.getText("frag_loading_error_network_title"))
                                .setIcon(R.drawable.ic_offline)
                                .setMessage(RFConstant.LANG.getText("frag_loading_error_network_desc"))
                                .setPositiveButton(
                                    RFConstant.LANG.getText("frag_loading_error_network_retry")
                                ) { dialog, _ ->
                                    emitter.onNext(true)
                                    emitter.onComplete()
                                    dialog.dismiss()
                                }
                            // Timeout, interrupted and unknown host errors retry with ignoreWifi
                            // false. SocketTimeoutException is a subclass of
                            // InterruptedIOException, so the second test alone already matches it.
                            builder.create().show()
                        }.flatMap { modelCheck(false) }
                    else -> {
                        // Other errors show their message with only the close button and return
                        // empty.
                        builder.setMessage(it.message)
                        .create().show()
                    Observable.empty<Boolean>()
                    }


                }
            })
    }

    internal fun onMessageReceive(it: String) {
        // Each progress string from the interactor stream replaces the asset hint on the view.
        viewCtrl.setAssetHint(it)
    }

    // Errors from the interactor message stream are ignored.
    internal fun onErrorReceive(it: Throwable) {
    }

    /**
     * The interactor's onboarding list only decides whether to show the screen; the pages come
     * from OnboardingAsset.load. An empty list, or no activity, emits true at once.
     */
    private fun displayOnboardingObservable(): Observable<Boolean> {
        val onboarding = interactor.getOnBoarding()
        return activity?.let { activity ->
            if (onboarding.isEmpty()) Observable.just(true).subscribeOn(Schedulers.io())
            else activity.router.pushFor(
                OnBoardAssetsFragment().setContents(OnboardingAsset.load(activity)),
                Boolean::class.javaPrimitiveType!!
            ).subscribeOn(AndroidSchedulers.mainThread())
        } ?: Observable.just(true)
    }

    private fun displayMandatoryPermissions(): Observable<Boolean> {
        // Read from the global app config on each call.
        val bypassEntryCamera = RFConstant.APP_CONFIG.bypassEntryCamera

        val mandatory = interactor.getMandatoryPermission()
        val mandatoryEmpty = mandatory.isEmpty()

        if (mandatoryEmpty) {
            return Observable.just(true).subscribeOn(Schedulers.io())
        }
        // When the only mandatory entry is the notifications pair, the screen is skipped unless
        // bypassEntryCamera is set and this is the first open. For example, bypass false skips;
        // bypass true on the first open pushes OtherPermissionFragment; bypass true on a later
        // open skips.
        if ((mandatory.contains("Notifications" to Manifest.permission.POST_NOTIFICATIONS) &&
                    mandatory.size == 1)
        ) {
            if (!bypassEntryCamera) return Observable.just(true).subscribeOn(Schedulers.io())

            val isFirstOpen = RFPreferenceProvider.isFirstOpen(activity!!)
            if (!isFirstOpen) return Observable.just(true).subscribeOn(Schedulers.io())
        }
        // Any other non-empty list pushes the permission screen and emits its result; this path
        // needs a live activity.
        return activity!!.router.pushFor(
            OtherPermissionFragment(),
            Boolean::class.javaPrimitiveType!!
        ).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits true when no optional permission is configured, otherwise pushes
     * OtherPermissionFragment and emits its result.
     */
    private fun displayOptionalPermissions(): Observable<Boolean> {
        val optional = interactor.getOptionalPermission()

        return if (optional.isEmpty()) Observable.just(true).subscribeOn(Schedulers.io())
        else activity!!.router.pushFor(
            OtherPermissionFragment(),
            Boolean::class.javaPrimitiveType!!
        ).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Disposes gcDisposable, finishes the activity if one is still held and ends the process with
     * status 0. exitProcess does not return, so statements after a closeApp call in the callers
     * are not reached.
     */
    internal fun closeApp() {
        // After dispose, the container also disposes anything added later, so a sequence started
        // afterwards is cancelled at once.
        gcDisposable.dispose()
        activity?.finish()
        exitProcess(0)
    }

    companion object {
        /**
         * Tag text for this class; the log calls in this file pass the same string as a literal.
         */
        private const val TAG = "LoadingPresenter"
    }
}
