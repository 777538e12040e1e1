package com.lantetix.rf.pages.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.maps.android.PolyUtil
import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.Device
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.NotEnoughPylonException
import com.lantetix.core.entities.geograph.RFGeoPoint
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.services.providers.AWSProvider
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isJsonSyntaxException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.core.utils.subDir
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.congrats.CongratsActivity
import com.lantetix.rf.pages.display.DisplayContract
import com.lantetix.rf.pages.display.DisplayFragment
import com.lantetix.rf.pages.entry.onboardassets.OnBoardAssetsFragment
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.pages.profile.vehicle.car.CarFragment
import com.lantetix.rf.pages.profile.vehicle.one.VehicleFragment
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.services.RFNotificationScheduler
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.holders.RFResourceHolder
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant.APP_CONFIG
import com.lantetix.rf.utils.RFConstant.APP_NAME
import com.lantetix.rf.utils.RFConstant.LANG
import com.lantetix.rf.utils.RFConstant.PROFILE_CONFIG
import com.lantetix.rf.utils.RFConstant.isAppInBackground
import com.lantetix.rf.utils.RFConstant.surveyUrl
import com.lantetix.rf.utils.displayDimension
import com.lantetix.rf.utils.hasPermissions
import com.lantetix.rf.utils.widgets.SimpleListView
import com.lantetix.rf.utils.widgets.VideoDialogDismissListener
import com.lantetix.rf.utils.widgets.VideoDialogFragment
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.math.RoundingMode
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DecimalFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.system.exitProcess
import com.lantetix.core.services.holders.RFNetworkHolder as CoreRFNetworkHolder
import com.lantetix.core.utils.RFConstant as CoreRFConstant
import com.lantetix.rf.services.providers.RFHttpsProvider as RFAppHttpsProvider
import com.lantetix.rf.utils.RFConstant as AppConstant
import com.lantetix.rf.utils.RFConstant as RFAppConstant

/**
 * This class is the default implementation of MainContract.Presenter.
 *
 * Presenter for the main screen. It survives configuration changes as an AndroidViewModel, and the
 * view attaches and detaches itself through viewCtrl.
 *
 * Presenter for the main page, kept as an AndroidViewModel so its state outlives configuration
 * changes; viewCtrl is attached separately and may be null.
 *
 * Presenter of the main page. The resume handling refreshes the status, shows the warning
 * dialogs, starts the location and connectivity timers and opens the ad hoc trip flow.
 *
 * A ViewModel presenter for the main page. It handles trip recovery and checks for incentives that
 * may have been passed while the trip was not being tracked.
 *
 * Drives the main screen's trip-ending prompts. View work goes through viewCtrl, and trip and
 * incentive data come from interactor.
 */
@SuppressLint("CheckResult")
class MainPresenter(
    application: Application
) : AndroidViewModel(application), MainContract.Presenter {

    //region State
    companion object {
        /**
         * This single tag is used for both Log and RFLog output from this presenter.
         */
        const val TAG = "MainPresenter"

        // The shared user that the rest of the app reads through RFUserProvider.currentUser().
        internal val INSTANCE: RFUserProvider
            get() = RFUserProvider.INSTANCE

        private const val CONFIRM_TRIP_TIMEOUT = 10000L

        @Synchronized @JvmStatic
        fun currentUser(): RFUserProvider {
            return INSTANCE
        }

        @Synchronized @JvmStatic
        fun signIn(context: Context?, userId: String): Observable<RFUserProvider> {
            // The user id is set when signIn is called, before anyone subscribes to the returned
            // Observable.
            INSTANCE.userId = userId
            return Observable.create { o: ObservableEmitter<RFUserProvider> ->
                INSTANCE.signInUserVehicle(context)
                    .observeOn(Schedulers.io())
                    .subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}

                        // Each item from signInUserVehicle is mapped to the same INSTANCE. Errors
                        // and completion are passed through unchanged.
                        override fun onNext(t: Any) {
                            o.onNext(INSTANCE)
                        }

                        override fun onError(e: Throwable) {
                            o.onError(e)
                        }

                        override fun onComplete() {
                            o.onComplete()
                        }
                    })
            }
        }

        @Synchronized @JvmStatic
        fun checkIn(userId: String, idToken: String, refreshToken: String, tokenExpire: Date?) {
            INSTANCE.userId = userId
        }
    }
    //endregion

    private val _context: WeakReference<Context?> = WeakReference(application)
    /**
     * Held weakly so this ViewModel, which can outlive its activity, does not keep it alive. It
     * stays empty until onAttach runs.
     */
    private var _activity: WeakReference<RFActivity?> = WeakReference(null)
    internal val gcDisposable = CompositeDisposable()
    private var frames: Void? = null
    internal val context: Context?
        get() = _context.get()
    internal val activity: RFActivity?
        get() = _activity.get()
    private var deviceLanguageOnCheckProfile: String? = null

    /**
     * The cast is to a non-null type, so reading this before onAttach, or after the activity is
     * collected, throws.
     */
    protected val resHolder: RFResourceHolder
        get() = (activity as RFActivity).resHolder

    internal val interactor: MainContract.Interactor
    /**
     * Every call through this uses ?., so while no view is attached the presenter's button and
     * processing updates are skipped.
     */
    internal var viewCtrl: MainContract.ViewCtrl? = null
    internal var timeDistanceTimer: Timer? = null
    internal var timerIncentiveAvailable: Timer? = null
    internal var showingDialog: RxDialog? = null
    internal var isStatusCheckedOnAdHoc = false
    internal var isTimeDistanceTimerRunning = false
    /**
     * Guards against stacking a new dialog on every timer tick.
     */
    internal var isDialogShowing = false
    // These dialog references are kept so a location update can dismiss them once the vehicle is
    // moving again.
    var isEndAdHocTripDialogShowing = false
    /**
     * Holds the dialog built by case 2 or case 3 of updateCarNameValue. Each call of those cases
     * replaces it.
     */
    internal var closeAdHocTripDialog: Dialog? = null
    internal var closeAdHocConfirmTripDialog: Dialog? = null
    private var warningDialog: RxDialog? = null
    internal var lastDismissTimeCloseDialog: Long = 0
    private var lastDismissTimeForSnoozeDialog: Long = 0
    private var enableDialogSnooze = false
    private var isPromoAchieved = false
    private var isDailyLimitAchieved = false
    private var confirmCloseTripDialog: Dialog? = null

    private var isProgramExpired = false
    private var isNextProgramSignedUp = false

    //region for AdHoc
    /**
     * Public so that other code can mark an ad hoc trip as started. While it is true, the status
     * check will not start another one.
     */
    var startAdHocTrip = false
    private var isAdHocTripStatusDialogShown = false
    /**
     * Holds the last value passed to updateCarNameValue, including values outside 1 to 4.
     */
    private var updateCarName: Int = 0

    //region  Time Vehicle Idle Timer(Alert Warning Messages)
    private var connectivityTimer: Timer? = null
    private var isConnectivityTimerRunning = false
    //endregion

    //region Time Spend in Polygon Area
    private var enterPolygonDialog: RxDialog? = null
    // Makes the reverify announcement speak once. It is set in INCENTIVE_UPDATE and cleared
    // whenever a trip settles into terminated, ongoing or recovered.
    private var exitAuditNotified: Boolean = false
    //endregion


    var activeTrip = false
    /**
     * In onComplete, true suppresses the survey prompt and makes the bypass-camera Yes recover the
     * trip instead of starting a new one.
     */
    private var isInTrip = false

    var isAdHocDialogShowing = false
    private var lastTouchEpoc: Long = 0
    private var oldLocation: RFLocation? = null
    /**
     * This is read once at construction, so later changes to APP_CONFIG do not reach this
     * instance.
     */
    private var faceSimilarityThreshold: Float = RFConstant.APP_CONFIG.faceSimilarityThreshold
    /**
     * Directory name under the app cache dir used by userCacheDir(); the name is fixed per
     * presenter instance.
     */
    private val USER_CACHE_DIR = "rf_users"
    private val USER_CACHE_EXTENSION = ".rfu"
    var polyPath = listOf<LatLng>()
    var polyPath2 = listOf<LatLng>()
    var polyPath3 = listOf<LatLng>()
    // Sliding window of the two most recent trip fixes, oldest first. Index 0 is the earlier fix
    // and index 1 the newer one.
    val locations = mutableListOf<RFLocation>()

    private val tempSignature: FloatArray = stringToFloatArray(RFConstant.temporarySignature)
    private val tempSignature2: FloatArray = stringToFloatArray(RFConstant.tempSignature2)
    private val tempSignature3: FloatArray = stringToFloatArray(RFConstant.tempSignature3)

    /**
     * Keys 0 and 1 match the keys of bioIds, which pairs each signature with an identity entry by
     * index.
     */
    private val signatures = mapOf(
        0 to tempSignature,
        1 to tempSignature2
    )


    val bioIds = mapOf(
        0 to listOf(BioIdentityModel(0, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
        1 to listOf(BioIdentityModel(1, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f))
    )
    val dummyCameraCaptureResult = CaptureResult(
        null,
        emptyMap(), bioIds, signatures,
        0, true, false, null, 0.56f
    )
    /**
     * Holds the trip's last modification time. It stays empty until recovery sets it.
     */
    var tripDateModifiedOn = ""
    //endregion

    /**
     * Empty until recovery fills it. Index 0 is latitude and index 1 is longitude.
     */
    private var startLocationFromTripRecovery = DoubleArray(0)
    private var currentLocationFromTripRecovery = DoubleArray(0)

    var lastDevice: Device? = null
    var recoveryData: TripHttp.Response.SurveyStatus.RecoveryData? = null
    /**
     * This is the highest-priority flag in onComplete: when it is true, none of the other checks
     * or the trip start run on that tap.
     */
    private var isInactiveUser = false
    /**
     * While this is true, no survey dialog is opened from onMainAction, so two survey dialogs are
     * not stacked. It is checked before each survey prompt so a second survey dialog is not opened.
     */
    private var isSurveyPopupVisible = false
    private var showSurveyPopup:Boolean = true
    /**
     * A non-empty surveyLink is what marks a survey as pending for every survey check in
     * onMainAction. Null or empty means none. Null or empty turns off the survey prompt on every
     * close path.
     */
    private var surveyLink = ""
    private var surveyBody = ""
    private var surveyTitle = ""
    private var userProvider: RFUserProvider? = null

    init {
        // The interactor is subscribed before being stored, so events can start arriving during
        // init. Work runs on the io scheduler and results are delivered on the main thread.
        val mainInteractor = MainInteractor(application)
        val i = mainInteractor
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(EmitableEvent.EMPTY)
        val d1 = i.subscribe(
            { interactorConsumer(it) },
            { it.printStackTrace() })
        // Disposing gcDisposable stops delivery to interactorConsumer.
        gcDisposable.add(d1)

        interactor = mainInteractor
    }

    /**
     * Each attach replaces the previous weak activity reference. viewCtrl, unlike the activity, is
     * held strongly.
     */
    override fun onAttach(activity: RFActivity, viewCtrl: MainContract.ViewCtrl) {
        RFLog.d(TAG, "trigger on attach")
        _activity = WeakReference(activity)
        this.viewCtrl = viewCtrl
    }

    // ===================================================================================================================//
    //                                                MainContract.Presenter overrides   //
    // ===================================================================================================================//
    override fun onResume() {
        interactor.onResume()
        // Resets the reference time for the close dialog on every resume.
        lastDismissTimeCloseDialog = System.currentTimeMillis()
        val closestIncentive: RFIncentive? = interactor.getIncentiveClosest()
        val inRangeIncentive: RFIncentive? = interactor.getIncentiveInRange()

        RFLog.d(TAG, "candidates : " + interactor.getAuditCandidates(2).count())

        viewCtrl?.presentStatus(interactor.isTripExist, interactor.getTripOccupancy(),
            interactor.getAuditCandidates(2), closestIncentive,
            interactor.getIncentiveStatus(closestIncentive),
            inRangeIncentive, interactor.getIncentiveStatus(inRangeIncentive))


        if (interactor.isTripExist) {
            // The screen is kept on only while a trip exists, and the ad hoc state is reloaded
            // from preferences because it lives in a static flag.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            RFConstant.isAdHocTrip = RFPreferenceProvider.loadAdHocState(context!!)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (RFAppConstant.surveyUrl.isNotEmpty() && showSurveyPopup && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
            // Cleared before showing, so the survey prompt appears at most once per request, even
            // across resumes.
            showSurveyPopup = false
            showSurveyDialog("survey_resp_required_title", "complete_survey_end_trip", "survey_remind_later_title", "survey_yes_button_title")
        }

        if (RFConstant.showOnBoardingOnStart) {
            val onBoardingFragment = OnBoardAssetsFragment()
            activity!!.router.push(onBoardingFragment.setContents(OnboardingAsset.load(activity!!)), RFRouterHolder.Animation.RIGHT_SLIDE)
        }

        // Both result and error are ignored; the subscription is held in gcDisposable.
        gcDisposable += checkDeliverMsg("login")
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe(
            { },
            { }
        )

        val edge = interactor.hasWarningNumber()

        if(edge != null){
            when(edge){
                // Values 1 to 3 each pick one alert; null and any other value show nothing.
                1 -> {
                    RFLog.d(TAG, "hasWarningNumber: 1")
                    (activity ?: return).let {
                        // The night style is used only when the activity reports that it is not
                        // daytime.
                        RxDialog.Builder(it, if(activity != null && activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFAppConstant.LANG.getText("auto_close_alert_not_granted_title"))
                            .setIcon(R.drawable.ic_error_red)
                            .setMessage(RFAppConstant.LANG.getText("auto_close_alert_not_granted_desc"))
                            .setPositiveButton(RFAppConstant.LANG.getText("frag_main_delivery_msg_confirm"), { dialog, which ->
                                dialog.dismiss()
                            })
                            .create()
                            .show()
                    }
                }
                2 -> {
                    RFLog.d(TAG, "hasWarningNumber: 2")
                    (activity ?: return).let {
                        RxDialog.Builder(it, if(activity != null && activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFAppConstant.LANG.getText("auto_close_alert_warning_title"))
                            .setIcon(R.drawable.ic_error_red)
                            .setMessage(RFAppConstant.LANG.getText("auto_close_alert_warning_desc"))
                            .setPositiveButton(RFAppConstant.LANG.getText("frag_main_delivery_msg_confirm"), { dialog, which ->
                                dialog.dismiss()
                            })
                            .create()
                            .show()
                    }
                }
                3 -> {
                    RFLog.d(TAG, "hasWarningNumber: 3")
                    (activity ?: return).let {
                        RxDialog.Builder(it, if(activity != null && activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFAppConstant.LANG.getText("trip_auto_closed_alert_title"))
                            .setMessage(RFAppConstant.LANG.getText("trip_auto_closed_alert_body"))
                            .setPositiveButton(RFAppConstant.LANG.getText("frag_main_delivery_msg_confirm"), { dialog, which ->
                                dialog.dismiss()
                            })
                            .create()
                            .show()
                    }
                }
            }
        }

        if (RFConstant.dismissProgressBar) {
            viewCtrl?.presentProcessing(false)
            // This is a one-shot request, reset after the progress bar is hidden.
            RFConstant.dismissProgressBar = false
        }

        // Profile, vehicle, status and token work runs only on the first resume after opening; the
        // flag is cleared afterwards.
        if (RFConstant.isFirstOpen) {
            downloadProfileObservable(context!!).subscribe({}, { RFLog.e(TAG, it) })
            onCheckProfile()
            onCheckVehicles()
            checkStatusOnOpen()
            RFConstant.isFirstOpen = false
            RFJISPresenter.boundFCMToken(context, RFAuthProvider.currentUserId)
        }

        if (RFAppConstant.startTripOnQuestionSubmit && RFConstant.cameraCaptureResult != null) {
            // Cleared before the call, so the same capture result is not verified again on the
            // next resume.
            RFAppConstant.startTripOnQuestionSubmit = false
            verifyHOVNow(closestIncentive, RFConstant.cameraCaptureResult!!)
        }
        RFLog.d(TAG, "adHocSurvey: adHocWebSurveyCompleted: ${RFConstant.adHocWebSurveyCompleted}  isAdHocTrip: ${RFConstant.isAdHocTrip}")
        if (RFConstant.adHocWebSurveyCompleted && RFConstant.adHocIncentive != null && RFConstant.isAdHocTrip) {
            RFLog.d(TAG, "if adHocSurvey: - adHocWebSurveyCompleted: ${RFConstant.adHocWebSurveyCompleted}")
            Log.d(TAG, "if adHocSurvey: - adHocWebSurveyCompleted: ${RFConstant.adHocWebSurveyCompleted}")
            // The ad hoc trip is closed as soon as its web survey is done. autoCloseTrip is
            // cleared first, before endTrip is called.
            RFConstant.autoCloseTrip = false
            endTrip(RFConstant.adHocIncentive, true)
        }

        /*
            * check the trip movement every 5 seconds
            * requirements:
            *   1. Trip must exists
            *   2. The trip must have travelled more than 25 meters within the endTripInactivityTimer,
            *      otherwise the not moving notice is shown
        */
        if (!isTimeDistanceTimerRunning && !((RFAppConstant.APP_CONFIG.endTripInactivityTimer == 0 && RFAppConstant.PROFILE_CONFIG.endTripInactivityTimer == null) || RFAppConstant.PROFILE_CONFIG.endTripInactivityTimer == 0)) {
            // The timer is skipped when the profile timer is 0, or when the app timer is 0 and the
            // profile gives none. With an app value of 120 and a null profile value it runs: first
            // after 100 ms, then every 5 s on the Timer's own thread.
            timeDistanceTimer = Timer().apply {
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // An exception escaping run() would end this Timer's thread and stop all
                        // later ticks, so the null and concurrent-modification failures are caught
                        // and only logged, and the next tick 5 s later tries again.
                        try {
                            // The flag is set only inside the task, so it stays false until the
                            // first tick 100 ms after scheduling.
                            isTimeDistanceTimerRunning = true
                            Log.d("MainPresenter", "locationUpdate - locationUpdateTimer run")
                            if (interactor.isTripExist && !RFTripProvider.currentTrip()?.distanceTimeMap.isNullOrEmpty()) {
                                val from = RFTripProvider.currentTrip()?.distanceTimeMap
                                val to = LocalDateTime.now()
                                val lastEntry = try {
                                    // The map is locked while its last entry is read, and that
                                    // entry's time is the start of the inactivity duration.
                                    from?.let {
                                        synchronized(from) { from.entries.lastOrNull() } }
                                        ?: mapOf(0f to LocalDateTime.now()) as Map.Entry<Float, LocalDateTime>
                                } catch (e: ClassCastException) {
                                    RFLog.d(TAG, "locationUpdateTimer e: ${e.message}")
                                    mapOf(0f to LocalDateTime.now()) as Map.Entry<Float, LocalDateTime>
                                }
                                //get the duration from last entry to current time
                                val duration = Duration.between(lastEntry.value, to)
                                var distance : Float = 0.0f
                                // Distance is the sum of every key in the map, not only the recent
                                // ones. Keys 10, 8 and 9 give 27, which passes the 25 check. Equal
                                // distances share one map key, so they are counted once.
                                for(fl in from!!.keys){
                                    distance += fl
                                }

                                val closestIncentive = interactor.getIncentiveClosest()
                                val inRangeIncentive = interactor.getIncentiveInRange()

                                var incentiveStatus = interactor.getIncentiveStatus(inRangeIncentive)
                                val incentiveStatusClosest = interactor.getIncentiveStatus(closestIncentive)

                                // When there is no in-range status, the closest incentive's status
                                // is used instead.
                                if (incentiveStatus == null)
                                    incentiveStatus = incentiveStatusClosest

                                // The trip counts as moving only if the summed distance is over 25
                                // and it is not the case that the last sample is at least
                                // APP_CONFIG.endTripInactivityTimer seconds old while the
                                // inactivity check is enabled. With a timer of 120, 40 m summed
                                // and a last sample 150 s old, the not moving branch runs. The age
                                // is compared against the app value even when the profile supplies
                                // its own.
                                if(distance > 25 && !(duration.seconds >= RFAppConstant.APP_CONFIG.endTripInactivityTimer && (RFAppConstant.APP_CONFIG.endTripInactivityTimer != 0 || RFAppConstant.PROFILE_CONFIG.endTripInactivityTimer != null) && RFAppConstant.PROFILE_CONFIG.endTripInactivityTimer != 0)){
                                    Log.d("MainPresenter", "locationUpdate - Traveled more than 25 meters in the last ${RFAppConstant.APP_CONFIG.endTripInactivityTimer} seconds!")
                                } else {
                                    Log.d("MainPresenter", "locationUpdate - Did not travel more than 25 meters in the last 30 seconds!")
                                    if (interactor.isTripExist && inRangeIncentive == null && RFConstant.isAdHocTrip && !RFConstant.reverificationStarted && incentiveStatus == RFIncentive.Status.GRANTED) {
                                        // The notice touches the UI, so it is posted from the
                                        // timer thread to the UI thread.
                                        ThreadUtils.runOnUiThread { notifyNotMovingAdHoc() }
                                    } else if (interactor.isTripExist && inRangeIncentive == null && !RFConstant.reverificationStarted) {

                                        // For trips that are not ad hoc, the notice is shown only
                                        // when the entry camera is bypassed or tripAuditReq is 3,
                                        // and the incentive is granted.
                                        if ((RFAppConstant.APP_CONFIG.bypassEntryCamera || RFTripProvider.currentTrip()?.tripAuditReq == 3) && incentiveStatus == RFIncentive.Status.GRANTED) {
                                            ThreadUtils.runOnUiThread { notifyNotMovingAdHoc() }
                                        }

                                    }
                                }

                            } else if (interactor.isTripExist && inRangeIncentive == null && !interactor.getAuditCandidates(2).isEmpty() && RFConstant.isAdHocTrip && !RFConstant.reverificationStarted) {
                                // This is an ad hoc trip with audit candidates but no distance
                                // samples yet, which is treated as not moving.
                                val key = RFTripProvider.currentTrip()?.distanceTimeMap
                                if(key == null || key.isEmpty()) {
                                    ThreadUtils.runOnUiThread { notifyNotMovingAdHoc() }
                                }
                            }
                        } catch (ex: NullPointerException) {
                            Log.d(TAG, "NPE : ${ex.message}")
                        } catch (cme: ConcurrentModificationException) {
                            RFLog.d(TAG, "CME : ${cme.message}")
                        }
                    }
                }, 100, 5000)
            }
        }

        // submits the trips created offline once the device is connected again
        if(!isConnectivityTimerRunning){
            // Checks connectivity every 60 s, with the first run after 60 s.
            connectivityTimer = Timer().apply {
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        try {
                            isTimeDistanceTimerRunning = true
                            Log.d("MainPresenter", "connectivityUpdate - connectivityTimer run")

                            // A missing rf_offline directory gives an empty array, never null.
                            val createdTrips : Array<File> =
                                context?.filesDir?.subDir("rf_offline")
                                    ?.listFiles { _, name -> name.endsWith(".created") }
                                    ?: arrayOf()
                            // This is true when there is no current trip or its id starts with
                            // "temp". Offline trips are submitted only for such ids while a trip
                            // exists and .created files are waiting.
                            val istemp = RFTripProvider.currentTrip()?.tripId?.startsWith("temp") ?: true

                            Log.d("MainPresenter", "connectivityUpdate - offline createdTrips size: ${createdTrips.size}")
                            Log.d("MainPresenter", "connectivityUpdate - connectivity: ${context?.let { CoreRFNetworkHolder(it).isConnected() }}")


                            // With no context, both comparisons fail and the final else branch
                            // only logs.
                            if(context?.let { CoreRFNetworkHolder(it).isConnected() } == false){
                                Log.d("MainPresenter", "connectivityUpdate - if - device is offline...")
                            } else if(context?.let { com.lantetix.rf.services.holders.RFNetworkHolder(it).isConnected() } == true && interactor.isTripExist && createdTrips.isNotEmpty() && istemp){
                                Log.d("MainPresenter", "connectivityUpdate - else if - offline created trip size: ${createdTrips.count()}. Submitting trip ")

                                // The result is only logged; errors and completion are ignored.
                                RFWorkerManager.pendingCreatingTrip(context!!)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : Observer<Boolean> {
                                        override fun onSubscribe(d: Disposable) {
                                        }

                                        override fun onNext(created: Boolean) {
                                            Log.d("MainPresenter", "connectivityUpdate - else- offline trip created: $created")
                                            if(created == true){
                                                // Lists the files again after creation to log how
                                                // many are still pending.
                                                val createdTrips = context?.filesDir?.subDir("rf_offline")
                                                    ?.listFiles { _, name -> name.endsWith(".created") }
                                                Log.d("MainPresenter", "connectivityUpdate - else - if offline created trip size(done): ${createdTrips?.count()}")
                                                if(createdTrips?.count() == 0){
                                                    Log.d("MainPresenter", "connectivityUpdate - else -  if else offline trip created: $created")
                                                } else{
                                                    Log.d("MainPresenter", "connectivityUpdate - else - if else offline created trip size(done): ${createdTrips?.count()}")
                                                }
                                            } else{
                                                Log.d("MainPresenter", "connectivityUpdate - else - else offline trip created: $created")
                                            }
                                        }

                                        override fun onError(e: Throwable) {
                                        }

                                        override fun onComplete() {
                                        }
                                    })
                            } else {
                                Log.d("MainPresenter", "connectivityUpdate - else!!!")
                            }

                        } catch (ex: NullPointerException) {
                            Log.d(TAG, "NPE : ${ex.message}")
                        }
                    }
                }, 60000, 60000)
            }
        }

        // The ad hoc start flow runs only when no trip exists and the ad hoc attribute is enabled.
        if (!interactor.isTripExist && RFAppConstant.attributes.adHocTrip){
            Log.d(TAG, "trip does not exists yet")
            // The first vehicle is used as the default when the user has any.
            if (RFUserProvider.currentUser().vehicles.size !=0) {
                RFConstant.vehicleInfo = RFUserProvider.currentUser().vehicles[0]
            }
            // Built once per resume and reused by every tick, so the isShowing check below keeps
            // the warning from opening twice.
            val offlineDialog = RxDialog.Builder(activity!!)
                .setTitle(RFAppConstant.LANG.getText("offline-trip-warning-title"))
                .setMessage(RFAppConstant.LANG.getText("offline-trip-warning-body"))
                .setPositiveButton(RFAppConstant.LANG.getText("okay"), { dialog, which ->
                    dialog.dismiss()
                })
                .create()

            // This polls every 5 s, reading the closest incentive afresh on each tick (at the start
            // of onResume there may be no fix or no incentives yet).
            Timer().scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val closestIncentive: RFIncentive? = interactor.getIncentiveClosest()
                    if (RFConstant.isPolygonEntered == true){
                        ThreadUtils.runOnUiThread {

                            // The voice prompt path needs debug mode, its debug switch and the
                            // RECORD_AUDIO permission; otherwise the branch below handles ad hoc
                            // starts.
                            if (RFConstant.debugEnabled && RFConstant.debugs.enableAdHocVoicePrompt && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                if(!isAdHocDialogShowing && !activity!!.isFinishing) {
                                    // The outer timer fires every 5 s while the polygon flag stays
                                    // set; this flag stops a second prompt from stacking. It is
                                    // cleared again by the dismiss listener and by both buttons.
                                    isAdHocDialogShowing = true

                                    val dText = RFAppConstant.LANG.getText("rewardOccLabel") + " " + closestIncentive!!.offers[0].occReq + " at " + closestIncentive.name + ". " + RFAppConstant.LANG.getText("adhoc_carpool_start_msg")
                                    TTSProvider.get().speak(dText)
                                    val timer = Timer()
                                    // The dialog is assigned a few lines below on this same UI
                                    // thread, so the 3 s delay lets that happen before the first
                                    // check. After that it polls every 500 ms until speech has
                                    // finished and no survey is open, then shows the dialog once
                                    // and cancels itself.
                                    timer.scheduleAtFixedRate(object : TimerTask(){
                                        override fun run() {
                                            if(activity != null){
                                                val isTTSSpeaking = TTSProvider.get().isSpeaking
                                                val isASRListening = viewCtrl?.isSpeechRecognizerActive
                                                Log.d(TAG, "isTTSSpeaking: $isTTSSpeaking - isASRListening: $isASRListening")
                                                if(isTTSSpeaking == false && !isSurveyPopupVisible){
                                                    enterPolygonDialog?.show()
                                                    timer.cancel()
                                                }
                                            }
                                        }
                                    },3000, 500)
                                    Log.d(TAG, "closestIncentive: ${closestIncentive.name}")
                                    Log.d(TAG, "dummyCameraCaptureResult: ${dummyCameraCaptureResult.similarity}")
                                    enterPolygonDialog = RxDialog.Builder(activity!!, if (activity!!.isDayTime) R.style.DialogDayTheme else R.style.DialogNightTheme)
                                        .setTitle(RFAppConstant.LANG.getText("enter_polygon_dialog_title"))
                                        .setMessage(dText)
                                        .setCancelable(false)
                                        .setTimeout(300)
                                        .setOnDismissListener {
                                            isAdHocDialogShowing = false
                                            // Clearing the flag stops the 5 s timer from prompting
                                            // again until the polygon is entered once more.
                                            RFConstant.isPolygonEntered = false
                                        }
                                        .setNeutralButton(RFAppConstant.LANG.getText("enter_polygon_dialog_negative"), { dialog, which ->
                                            dialog.dismiss()
                                            isAdHocDialogShowing = false
                                            RFConstant.isPolygonEntered = false
                                            TTSProvider.get().stop()
                                            viewCtrl!!.stopSpeechRecognizer()
                                            RFLog.d(TAG, "enter polygon dialog - No")
                                        })
                                        .setPositiveButton(RFAppConstant.LANG.getText("enter_polygon_dialog_positive"), { dialog, which ->
                                            dialog.dismiss()
                                            isAdHocDialogShowing = false
                                            TTSProvider.get().stop()
                                            viewCtrl!!.stopSpeechRecognizer()
                                            if(closestIncentive != null && !interactor.isTripExist){
                                                Log.d(TAG, "startAdHocTrip...")
                                                RFLog.d(TAG, "enter polygon dialog - Yes")
                                                // Only type 1 incentives with ad hoc enabled start a
                                                // trip, and only when one has not already been
                                                // started.
                                                if (closestIncentive.type == RFIncentive.TYPE_HOV && !startAdHocTrip && closestIncentive.adhocEnabled) {
                                                    RFLog.d(TAG, "timer - isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
                                                    startAdHocTrip(closestIncentive, dummyCameraCaptureResult)
                                                }
                                            } else{
                                                Log.d(TAG, "closestIncentive: ${closestIncentive}")
                                            }
                                        })
                                        .create()

                                    if (!activity!!.isFinishing && !interactor.isTripExist) {
                                        enterPolygonDialog!!.show()
                                    }
                                    RFLog.d(TAG, "Show enter polygon (adhoc) dialog")

                                }
                            }
                            else if(!interactor.isTripExist && !startAdHocTrip && closestIncentive != null && closestIncentive.adhocEnabled) {
                                // In the background no dialog can be shown, so the status check
                                // runs straight away.
                                if (closestIncentive.type == RFIncentive.TYPE_HOV && RFAppConstant.isAppInBackground) {
                                    val appStatus = LanteTix.get().tripStatus
                                    Log.d(TAG, "AdHocTrip: if isAppInBackground: ${RFAppConstant.isAppInBackground} tripStatus: ${appStatus}")

                                    if (!interactor.isTripExist) {
                                        RFLog.d(TAG, "isAppInBackground: ${RFAppConstant.isAppInBackground} - isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
                                        checkStatusOnAdHoc(closestIncentive, dummyCameraCaptureResult)
                                    }
                                } else if (!interactor.isTripExist && closestIncentive.type == RFIncentive.TYPE_HOV && !RFAppConstant.isAppInBackground && activity!!.isRunning) {
                                    val appStatus = LanteTix.get().tripStatus
                                    Log.d(TAG, "AdHocTrip: else if isAppInBackground: ${RFAppConstant.isAppInBackground} tripStatus: ${appStatus}")

                                    val createdTrips : Array<File> =
                                        context?.filesDir?.subDir("rf_offline")
                                            ?.listFiles { _, name -> name.endsWith(".created") }
                                            ?: arrayOf()
                                    val internet = context?.let { CoreRFNetworkHolder(it).isConnected() } ?: false
                                    Log.d(TAG, "checkStatusOnAdHoc createdTrips: ${createdTrips.count()}")
                                    Log.d(TAG, "checkStatusOnAdHoc internet: $internet")
                                    val allowedOfflineTripsCount = context?.let { com.lantetix.core.services.providers.RFPreferenceProvider.loadOfflineTripsAllowed(it) } ?: 3
                                    // With the default of 3, three pending .created files block a
                                    // new ad hoc trip and show the offline warning instead. The
                                    // default applies only when there is no context.
                                    if (createdTrips.count() >= allowedOfflineTripsCount) {
                                        if (offlineDialog.isShowing == false ) {
                                            offlineDialog.show()
                                            TTSProvider.get().speak(RFAppConstant.LANG.getText("offline-trip-warning-body"))
                                        }
                                    } else if (internet && !interactor.isTripExist) {
                                        checkStatusOnAdHoc(closestIncentive, dummyCameraCaptureResult)
                                    } else if (!internet && !interactor.isTripExist) {
                                        RFLog.d(TAG, "isAppInBackground: ${RFAppConstant.isAppInBackground} - isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
                                        startAdHocTrip(closestIncentive, dummyCameraCaptureResult)
                                    }
                                }
                            }
                        }
                    }

                }
            }, 5000, 5000)
        } else {
            Log.d(TAG, "trip already exists")
        }

        if (interactor.isTripExist) {
            val inRangeIncentive = interactor.getIncentiveInRange()
            var isGranted = false

            if (interactor.getIncentiveStatus(inRangeIncentive) == RFIncentive.Status.GRANTED) {
                isGranted = true
            }

            Log.d(TAG, "isGranted:-- $isGranted")
            // An existing trip whose in-range incentive is not granted goes through trip recovery.
            if (!isGranted) {

                onTripRecovery()
            }
        }
    }

    /**
     * Dismisses the polygon-entry dialog only if it is showing, and resets the ad hoc dialog flag.
     */
    override fun onDestroy() {
        isAdHocDialogShowing = false
        if(enterPolygonDialog!=null) {
            if (enterPolygonDialog!!.isShowing) {
                enterPolygonDialog!!.dismiss()
            }
        }
    }

    /**
     * Releases the interactor and disposes the subscriptions held in gcDisposable when the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        interactor.onDestroy()

        gcDisposable.clear()
    }

    /**
     * The recovery check runs on the io scheduler, and its results are delivered on the main
     * thread. Only completion starts the distance and time check.
     */
    override fun onTripRecovery() {
        checkTripRecovery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {

                    private lateinit var d: Disposable

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    // Any error ends recovery in the view: the main action is enabled again and
                    // the processing indicator is hidden.
                    override fun onError(error: Throwable) {
                        RFLog.d(TAG, "onTripRecovery onError: $error")
                        this@MainPresenter.viewCtrl?.setMainAction(true)
                        this@MainPresenter.viewCtrl?.presentProcessing(false)
                        if (error.isIOException()) {
                            val context: Context? = context
                            val wifiOn = if (context != null) RFNetworkHolder(context).isWifiConnected() else false
                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_title" else "general_error_network_title")
                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_desc" else "general_error_network_desc")
                        } else if (error.isNullPointerException()) {
                            RFLog.d(TAG, "onTripRecovery - isNullPointerException: ${error.message}")
                        } else if (error.isJsonSyntaxException()) {
                            RFLog.d(TAG, "onTripRecovery - isJsonSyntaxException: ${error.message}")
                            Log.d(TAG, "onTripRecovery - isJsonSyntaxException")
                        } else {
                            RFLog.d(TAG, "onTripRecovery - else")
                        }
                    }

                    override fun onComplete() {
                        RFLog.d(TAG, "onTripRecovery: onComplete")
                         // Cleared before the first check, so the polling branch treats that pass
                         // as the first one.
                         oldLocation = null
                         checkDistanceTimeAfterRecovery()
                    }

                    override fun onNext(t: String) {

                    }
                })
    }

    /**
     * Decides after recovery whether the gap in the trip earned a reward, either near the
     * recovered point or along a route across the gap.
     */
    override fun checkDistanceTimeAfterRecovery(){
        val currentTrip = RFTripProvider.currentTrip()
        val lastLocation = currentTrip?.lastLocation


        if(lastLocation!=null) {
            // Runs the check only when a recovered position exists and the trip's last fix is
            // under 10 seconds old (10000 ms). Otherwise it falls to the polling branch below.
            if(currentLocationFromTripRecovery.isNotEmpty() && System.currentTimeMillis()-lastLocation.time<10000) {
                val currentPosition = RFGeoPoint(currentLocationFromTripRecovery[0], currentLocationFromTripRecovery[1])
                var distanceBetweenTwoLocations: Float
                // A latitude or longitude of exactly 0.0 counts as no recovered current position,
                // so the distance is measured from the recovered start point instead.
                if (currentLocationFromTripRecovery[0] == 0.0 || currentLocationFromTripRecovery[1] == 0.0) {
                    distanceBetweenTwoLocations = lastLocation.distanceTo(startLocationFromTripRecovery[0], startLocationFromTripRecovery[1])
                    Log.d(TAG, "distanceBetweenTwoLocations: else $distanceBetweenTwoLocations")
                } else {
                    distanceBetweenTwoLocations = lastLocation.distanceTo(currentPosition.latitude, currentPosition.longitude)
                    Log.d(TAG, "distanceBetweenTwoLocations: if $distanceBetweenTwoLocations")
                }
                // tripDateModifiedOn must be an ISO-8601 instant, or Instant.parse throws here.
                // Both sides are fixed instants, so the two zones do not change the duration.
                val inputDateTime = Instant.parse(tripDateModifiedOn)
                val currentDateTime = Instant.now()
                val inputZonedDateTime = inputDateTime.atZone(ZoneId.of("UTC"))
                val currentZonedDateTime = currentDateTime.atZone(ZoneId.systemDefault())
                val duration = Duration.between(inputZonedDateTime, currentZonedDateTime)
                val timeDifference = duration.seconds
                // Both limits must be passed: more than 180 seconds since the trip was modified
                // and more than 1000 m moved. For example, 240 s and 1500 m pass, but 240 s and
                // 800 m only log.
                if (timeDifference > 180 && distanceBetweenTwoLocations > 1000) {
                    val incentiveCollection = interactor.getIncentives()

                    Log.d(TAG, "timeDifference > 60 and distanceBetweenTwoLocations: else $distanceBetweenTwoLocations")
                    var lastLat = currentLocationFromTripRecovery[0]
                    var lastLon = currentLocationFromTripRecovery[1]
                    // Uses the same zero rule as the distance check, so the reward search and the
                    // route start from the same point.
                    if (currentLocationFromTripRecovery[0] == 0.0 || currentLocationFromTripRecovery[1] == 0.0) {
                        lastLat = startLocationFromTripRecovery[0]
                        lastLon = startLocationFromTripRecovery[1]
                    }
                    // A reward matched from the recovered point skips the route request entirely.
                    val potentialReward = findPotentialRewardFromLatLon(incentiveCollection, lastLat, lastLon, lastLocation)
                    if (potentialReward != null) {
                        Log.d(TAG, "potentialReward: reward found")
                        val incentiveCollectionOld = interactor.getIncentiveClosest()
                        val incentiveCollectionNew = interactor.getIncentiveInRange()

                        // Set before presentStatus so the status view sees the polygon as exited.
                        RFConstant.isPolygonExited = true
                        this@MainPresenter.viewCtrl?.presentStatus(
                                interactor.isTripExist,
                                interactor.getTripOccupancy(),
                                interactor.getAuditCandidates(2),
                                incentiveCollectionOld,
                                interactor.getIncentiveStatus(incentiveCollectionOld),
                                null,
                                interactor.getIncentiveStatus(incentiveCollectionNew))
                    } else {
                        Log.d(TAG, "potentialReward: reward not found")
                        // Requests a route from the recovered point to the latest fix. Each point
                        // is passed as a "lat,lon" string.
                        graphHopperRoute(
                                "$lastLat,$lastLon",
                                "${lastLocation.latitude},${lastLocation.longitude}"
                        )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<List<LatLng>> {

                                    private lateinit var d: Disposable

                                    override fun onSubscribe(d: Disposable) {
                                        this.d = d
                                    }

                                    override fun onError(error: Throwable) {
                                        RFLog.d(TAG, "getGraphHopperRoute: onError: $error")
                                        this@MainPresenter.viewCtrl?.setMainAction(true)
                                        this@MainPresenter.viewCtrl?.presentProcessing(false)
                                        if (error.isIOException()) {
                                            val context: Context? = context
                                            val wifiOn = if (context != null) RFNetworkHolder(context).isWifiConnected() else false
                                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_title" else "general_error_network_title")
                                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_desc" else "general_error_network_desc")
                                        } else if (error.isNullPointerException()) {
                                            RFLog.d(TAG, "onCheckProfile - isNullPointerException: ${error.message}")
                                        } else {
                                            Log.d(TAG, "getGraphHopperRoute: elsee")
                                        }
                                    }

                                    override fun onComplete() {
                                        RFLog.d(TAG, "getGraphHopperRoute: onComplete")
                                        // The route paths are read only in onComplete, after the
                                        // route stream has finished. The second and third paths
                                        // are searched only when non-empty.
                                        var incentive = findPotentialRewardFromRoute(incentiveCollection,polyPath)
                                        var incentive2: RFIncentive? = null
                                        var incentive3: RFIncentive? = null
                                        if(polyPath2.isNotEmpty()){
                                            incentive2 = findPotentialRewardFromRoute(incentiveCollection,polyPath2)
                                        }
                                        if(polyPath3.isNotEmpty()){
                                            incentive3 = findPotentialRewardFromRoute(incentiveCollection,polyPath3)
                                        }

                                        if (incentive != null) {
                                            val granted = interactor.getIncentiveStatus(incentive) == RFIncentive.Status.GRANTED
                                            // Claims only type 1 incentives that are not yet
                                            // granted. Each of the up to three route matches is
                                            // claimed on its own, so one trip may claim several.
                                            // The !! operators throw if there is no current trip,
                                            // location or context.
                                            if (incentive.type == RFIncentive.TYPE_HOV && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, context!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.isPolygonExited = true
                                            }
                                        }
                                        if (incentive2 != null) {
                                            val granted = interactor.getIncentiveStatus(incentive2) == RFIncentive.Status.GRANTED
                                            if (incentive2.type == RFIncentive.TYPE_HOV && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive2, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, context!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward2")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.isPolygonExited = true
                                            }
                                        }
                                        if (incentive3 != null) {
                                            val granted = interactor.getIncentiveStatus(incentive3) == RFIncentive.Status.GRANTED
                                            if (incentive3.type == RFIncentive.TYPE_HOV && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive3, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, context!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward3")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.isPolygonExited = true
                                            }
                                        }
                                    }
                                    override fun onNext(t: List<LatLng>) {
                                    }
                                })
                    }
                }else{
                    Log.d(TAG, "timeDifference <30  and distanceBetweenTwoLocations: else $distanceBetweenTwoLocations")
                }
            }else {
                // Keeps polling every 2 seconds only on the first pass or while the trip's last
                // location still equals the one seen before. If it changes without a fresh
                // recovered position, polling stops.
                if(lastLocation==oldLocation || oldLocation==null) {
                    oldLocation = lastLocation
                    Observable.timer(2, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        checkDistanceTimeAfterRecovery()
                                    },
                                    {
                                    }
                            )
                }
            }
        }else{
            // The trip has no last location yet, so the check is retried every 3 seconds until one
            // exists.
            Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                checkDistanceTimeAfterRecovery()
                            },
                            {
                            }
                    )
        }
    }

    override
    fun onCheckProfile() {
        context!!.let {
            // 1073741824 is 2^30 bytes per GB. CEILING rounding to three decimals rounds values
            // up, so 1.23412 GB free is logged as "1.235GB".
            val totalSpace = (File(it.filesDir.absolutePath).totalSpace).toDouble() / 1073741824.0
            val freeSpace = (File(it.filesDir.absolutePath).freeSpace).toDouble() / 1073741824.0
            val format = DecimalFormat("#.###")
            format.roundingMode = RoundingMode.CEILING
            RFLog.d("MainPresenter", "Storage - Available / Total : " + format.format(freeSpace) + "GB / " + format.format(totalSpace) + "GB")
        }

        Log.d("MainPresenter", "onCheckProfile:>>>")

        checkProfile()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Float> {

                    private var subscription: Disposable? = null

                    @SuppressLint("HardwareIds")
                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    // Emitted values are ignored; only completion or an error drives the UI.
                    override fun onNext(last: Float) {
                    }

                    override fun onError(@NonNull error: Throwable) {

                        RFLog.d("MainPresenter", "onCheckProfile onError: " + error)
                        Log.d("MainPresenter", "onCheckProfile onError: " + error)

                        // Every error path re-enables the main action and hides the progress view
                        // before the error type is examined.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (error.isIOException()) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (error.isNullPointerException()) {

                            RFLog.d("MainPresenter", "onCheckProfile - isNullPointerException: " + error.message)

                        } else if (error.isJsonSyntaxException()) {
                            RFLog.d("MainPresenter", "onCheckProfile - isJsonSyntaxException: " + error.message)
                            Log.d("MainPresenter", "onCheckProfile - isJsonSyntaxException")

                            val errorOutput = "error: " + error.message

                            // Malformed-response feedback is sent only while an activity is
                            // attached. Otherwise nothing is sent and nothing is added to
                            // gcDisposable.
                            val act = activity
                            val appCtx = act?.applicationContext
                            appCtx?.let {
                                // The four lambdas are onNext, onError, onComplete and
                                // onSubscribe. Only completion is logged, and errors from sending
                                // feedback are dropped.
                                interactor.sendFeedback("get_profile malformed response.", errorOutput, it)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                { },
                                                { },
                                                { RFLog.d("MainPresenter", "onCheckProfile - sendFeedback - ::onSubmit success") },
                                                { }
                                        )
                            }?.run { gcDisposable.add(this) }

                        } else {
                            RFLog.d("MainPresenter", "onCheckProfile - else")
                        }
                    }

                    override fun onComplete() {

                        // The profile language is pushed whenever the saved value differs from the
                        // current locale language. A null saved value also counts as different.
                        // This runs before the device check, so its result cannot affect the
                        // dialog below.
                        if (deviceLanguageOnCheckProfile != Locale.getDefault().language) {
                            onUpdateProfileLanguage()
                        }


                        // context!! throws if the view model has no context at completion;
                        // ANDROID_ID is read here only to compare it with the stored id.
                        val androidId = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
                        val deviceId = RFPreferenceProvider.loadDeviceId(context!!)
                        // With no stored device id the check is skipped and no alert is shown.
                        // With a stored id, a different ANDROID_ID shows the new-device alert on
                        // every completed profile check.
                        if (deviceId != null) {
                            if (deviceId == androidId) {
                                Log.d("MainPresenter", "deviceId matches")
                            } else {
                                Log.d("MainPresenter", "deviceId different")
                                RFLog.d("MainPresenter", "deviceId different")
                                // If the activity is gone, onComplete ends here without showing
                                // the alert.
                                val ctx = activity ?: return
                                var theme = R.style.DialogDayTheme
                                // Only an explicit false from isDayTime selects the night theme;
                                // anything else keeps the day theme.
                                if (activity?.isDayTime==false) theme = R.style.DialogNightTheme
                                RxDialog.Builder(ctx, theme)
                                        .setTitle(LANG.getText("new_device_alert_title"))
                                        .setMessage(LANG.getText("new_device_alert_desc"))
                                        .setPositiveButton(LANG.getText("confirm_understanding_action")) { d, _ -> d.dismiss() }.create().show()
                            }
                        }

                    }
                })
    }

    private fun graphHopperRoute(startPoint: String, endPoint: String): Observable<List<LatLng>> {
        RFLog.d("MainPresenter", "graphHopperRoute()")
        val obs = RFAppHttpsProvider.get().getGraphHopperRouteCall(startPoint, endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

        // Only paths[0] is returned. A second path fills polyPath2, and polyPath3 is filled only
        // when there are exactly three paths, so with four or more only the first two are kept. A
        // response whose info is null yields an empty list and leaves polyPath unchanged.
        return obs.map { response ->
            if (response.info != null) {
                // This assignment runs on an io thread because of the observeOn above, so the main
                // thread may read polyPath while it is being replaced.
                polyPath = PolyUtil.decode(response.paths[0].points)
                RFLog.d("MainPresenter", "points: " + response.paths[0].points)
                if (response.paths.size >= 2) {
                    polyPath2 = PolyUtil.decode(response.paths[1].points)
                    RFLog.d("MainPresenter", "points2: " + response.paths[1].points)
                }
                if (response.paths.size == 3) {
                    polyPath3 = PolyUtil.decode(response.paths[2].points)
                    RFLog.d("MainPresenter", "points3: " + response.paths[2].points)
                }
                polyPath
            } else emptyList()
        }
    }

    override
    fun onUpdateProfileLanguage() {

        updateProfileLanguage()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {

                    private var subscription: Disposable? = null

                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    // The update flag is ignored; completion is what gets logged.
                    override fun onNext(isUpdated: Boolean) {
                    }

                    override fun onError(@NonNull error: Throwable) {

                        RFLog.d("MainPresenter", "onUpdateProfileLanguage onError: " + error)

                        // This matches the error handling in onCheckProfile, so a failed language
                        // update also restores the main action.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (error.isIOException()) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (error.isNullPointerException()) {

                            RFLog.d("MainPresenter", "onUpdateProfileLanguage - isNullPointerException")
                        } else {
                            RFLog.d("MainPresenter", "onUpdateProfileLanguage - else")
                        }
                    }

                    override fun onComplete() {

                        RFLog.d("MainPresenter", "onUpdateProfileLanguage language updated")

                    }
                })
    }

    override
    fun onSignUpUserForNextRound() {

        signUpUserNextRound()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {

                    private var subscription: Disposable? = null

                    override fun onSubscribe(@NonNull d: Disposable) {
                        this.subscription = d
                    }

                    override fun onNext(isUpdated: Boolean) {}

                    override fun onError(@NonNull error: Throwable) {

                        Log.d("MainPresenter", "onSignUpUserForNextRound onError: " + error)

                        // The main action is restored here as well, so the user can retry signing
                        // up.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)

                        if (error.isIOException()) {

                            val isWifiConnected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                            LANG.getText(if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title")
                            LANG.getText(if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc")

                        } else if (error.isNullPointerException()) {

                            Log.d("MainPresenter", "onSignUpUserForNextRound - isNullPointerException")
                        } else {
                            Log.d("MainPresenter", "onSignUpUserForNextRound - else")
                        }
                    }

                    override fun onComplete() {

                        Log.d("MainPresenter", "onSignUpUserForNextRound onComplete..")

                            // The app name is substituted into the localized description with
                            // String.format, so the text needs a matching placeholder. Using
                            // activity!! throws if the activity is detached when completion
                            // arrives.
                            RxDialog.Builder(activity!!)
                        .setCancelable(true)
                        .setTitle(LANG.getText("next_round_signed_up_title"))
                        .setMessage(
                            String.format(
                                LANG.getText("next_round_signed_up_desc"), APP_NAME))
                        .setPositiveButton(LANG.getText("frag_congrats_done_button")) { d, _ ->
                            d.dismiss()}
                        .create().show()
                    }
                })
    }

    override fun onCheckVehicles() {
        checkVehicles()!!.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<VehicleInfo>> {
                private var d: Disposable? = null
                override fun onComplete() {
                    RFLog.d("MainPresenter", "onCheckVehicles onComplete: "+RFUserProvider.currentUser().vehicles.size)
                    // Opens the vehicle screen only when the user has no vehicles and this is a
                    // first login; a null context makes the comparison false, so nothing is
                    // pushed.
                    if(RFUserProvider.currentUser().vehicles.size == 0 && context?.let { it ->
                            RFPreferenceProvider.isFirstLogin(
                                it
                            )
                        } == true) {
                        this@MainPresenter.activity?.router?.push(VehicleFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                    viewCtrl?.setVehicleName()
                    // Keeps RFConstant.preferredVehicleId in step with the user. With no preferred
                    // vehicle, the first vehicle is stored as preferred, so later calls take the
                    // first branch.
                    if(RFUserProvider.currentUser().preferredVehicle!=null){
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                    }else if(RFUserProvider.currentUser().vehicles.isNotEmpty()){
                        RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                    }
                }

                override fun onSubscribe(disposable: Disposable) {
                    d = disposable
                }

                override fun onNext(vehicleInfo: ArrayList<VehicleInfo>) {

                }

                override fun onError(throwable: Throwable) {
                    RFLog.d("MainPresenter", "onCheckVehicles onError: $throwable")
                    // The error path re-enables the main action and hides the spinner; onComplete
                    // leaves both untouched.
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setVehicleName()
                    // Same preferred-vehicle fallback as onComplete, but it also copies the TVL
                    // status and as-of-file values into RFConstant.
                    if(RFUserProvider.currentUser().preferredVehicle!=null){
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
                        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
                    }else if(RFUserProvider.currentUser().vehicles.isNotEmpty()){
                        RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
                        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
                    }

                    if (throwable.isIOException()) {
                        val title: String?
                        val message: String?
                        val isWifi = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        if (isWifi) {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_desc")
                        } else {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_desc")
                        }
                    } else if (throwable.isNullPointerException()) {
                        RFLog.d("MainPresenter", "onCheckVehicles - isNullPointerException")
                    } else {
                        RFLog.d("MainPresenter", "onCheckVehicles - else")
                    }
                }
            })
    }

    override fun onSignInTripRecovery() {
        assetsCheckAndSignIn().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Boolean> {
                var d: Disposable? = null
                override fun onComplete() {
                    // Both completion and error restore the main action and stop the processing
                    // indicator, so the UI is not left locked either way.
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    RFLog.d("MainPresenter", "onSignInTripRecovery onComplete")
                }
                override fun onNext(aBoolean: Boolean) {}
                override fun onSubscribe(disposable: Disposable) { d = disposable }
                override fun onError(throwable: Throwable) {
                    RFLog.d("MainPresenter", "onSignInTripRecovery onError: $throwable")

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    if (throwable.isIOException()) {
                        val title: String?
                        val message: String?
                        val isWifi = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        if (isWifi) {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_wifi_desc")
                        } else {
                            title = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_title")
                            message = com.lantetix.rf.utils.RFConstant.LANG.getText("general_error_network_desc")
                        }
                    } else {
                        RFLog.d("MainPresenter", "onSignInTripRecovery else:")
                    }
                }
            })
    }

    internal fun assetsCheckAndSignIn(): Observable<Boolean> {
        Log.d("MainPresenter", "assetsCheckAndSignIn()")
        RFLog.d("MainPresenter", "asset_check")
        // Turns every failure into a dialog-driven stream, so subscribers see an error only if a
        // handler below throws.
        return interactor.verifyAssetsAndSignIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

            .onErrorResumeNext { err: Throwable ->
                val context = activity ?: run{
                    // With no activity there is nothing to show a dialog on; the app closes and
                    // the stream completes without emitting.
                    closeApp()
                    return@onErrorResumeNext Observable.empty<Boolean>()
                }
                val errorDialog = RxDialog.Builder(
                    context,
                    if(activity!=null && !activity?.isDayTime!!) R.style.DialogNightTheme else R.style.DialogDayTheme)
                    .setCancelable(false)
                when {
                    err is DataDoNotExistException -> {
                        // The dialog observable is built but never subscribed; the stream just completes
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_region_not_supported_title"))
                                .setMessage(java.lang.String.format(
                                    com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_region_not_supported_desc"),
                                    com.lantetix.rf.utils.RFConstant.APP_NAME)
                                )
                                .create()
                                .show()
                        }
                        Observable.empty<Boolean>()
                    }
                    err.isIOException() -> {
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_network_title"))
                                .setIcon(R.drawable.ic_offline)
                                .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_network_desc"))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_network_retry")) { dialog, _ ->
                                    run {
                                        dialog.dismiss()
                                        // Retry emits true, and AssetsCheckSignInMapper then
                                        // runs the check and sign-in again.
                                        emitter.onNext(true);
                                        emitter.onComplete()
                                    }
                                }
                                .create()
                                .show()
                        }
                            .flatMap { AssetsCheckSignInMapper(this)(it) }
                    }
                    else -> {
                        RFLog.e(this::class.java.simpleName, err)
                        Observable.create<Boolean> { emitter ->
                            errorDialog
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_internal_title"))
                                .setMessage(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_internal_desc"))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_loading_error_btn_close")) { dialog, _ ->
                                    run {
                                        // Completes the stream before closing the app, so the
                                        // subscriber's onComplete runs first.
                                        dialog.dismiss()
                                        emitter.onComplete()
                                        closeApp()
                                    }
                                }
                                .create()
                                .show()
                        }
                    }
                }
            }
    }

    /**
     * Never fails: errors are swallowed and always emit this presenter after the vehicle list is
     * replaced.
     */
    private fun downloadVehicles(): Observable<out MainPresenter> {
        Log.d("MainPresenter", "downloadVehicles in main")
        return RFAppHttpsProvider.get()
            .getUserVehicleCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                Log.d("MainPresenter", "downloadVehicles--: ${it.vehicles?:ArrayList<VehicleInfo>().toString()}")
                // A null vehicle list from the response is stored as an empty list, so callers can
                // read size without a null check.
                RFUserProvider.currentUser().vehicles = it.vehicles?: ArrayList()
                return@map this@MainPresenter
            }
            .onErrorReturn {
                RFLog.e("MainPresenter", "::downloadVehicles", it)
                // On any network or parse error the user's vehicles are cleared, not left stale.
                RFUserProvider.currentUser().vehicles=ArrayList()
                return@onErrorReturn this@MainPresenter
            }
    }

    protected fun base64ToBitmap( base64: String): Bitmap {
        val st = System.currentTimeMillis()
        // Drops everything up to the first comma, e.g. "data:image/png;base64,AAAA" becomes
        // "AAAA". With no comma, indexOf gives -1, so the substring starts at 0 and the whole
        // string is kept.
        val encodedImage = base64.substring(base64.indexOf(",") + 1)
        val decodedString = Base64.decode(encodedImage, Base64.NO_WRAP)
        val image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        RFLog.d(this::class.java.simpleName, "base64ToBitmap() -$- ${System.currentTimeMillis() - st}ms, ${RFUserProvider.currentUser().userId} profile generated")
        // decodeByteArray returns null for bytes it cannot decode, so this throws a
        // NullPointerException in that case.
        return image!!
    }

    /**
     * Synchronized so that concurrent callers do not race between delete, mkdir and the file
     * sweep.
     */
    @Synchronized
    private fun Context.userCacheDir() = cacheDir.run {
        return@run File(this, USER_CACHE_DIR)
    }.also {
        //Create Directory if is a File obj
        if (it.exists() && !it.isDirectory) it.delete()
        if (!it.exists()) it.mkdir()
        // Every call empties the directory of .jpeg and .rfsig files. listFiles returns null if
        // the path is still not a directory, hence the safe call.
        val listFiles = it.listFiles { _, name ->
            (name.endsWith(".jpeg") || name.endsWith(".rfsig"))
        }
        listFiles?.forEach { file -> file.delete() }
    }

    /**
     * A new Gson instance is built on each call.
     */
    private fun cacheGson(): Gson = GsonProvider.create()

    fun saveToCache(context: Context) {
        Observable.just(context.applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { appContext ->
                    val directory = appContext.userCacheDir()
                    // The file name comes from a name-based UUID of the user id with dashes turned
                    // into underscores, so the same user always maps to the same cache file and
                    // the raw id is never part of the path.
                    val filename = RFUserProvider.currentUser().userId
                            .toByteArray(Charsets.UTF_8).let { UUID.nameUUIDFromBytes(it).toString() }
                            .replace('-', '_')
                            .plus(USER_CACHE_EXTENSION)
                    val file = File(directory, filename)
                    // Any earlier cache for this user is replaced, never appended to.
                    if (file.exists()) {
                        file.delete()
                    }
                    file.createNewFile()
                    val cachedData = cacheGson().toJson(RFUserProvider.currentUser())
                    val outputStream = FileOutputStream(file, false)
                    // The stream is closed whether or not the write succeeds, and a failure is
                    // rethrown so it reaches onError.
                    try {
                        outputStream.write(cachedData.toByteArray(Charsets.UTF_8))
                        outputStream.close()
                    } catch (e: Throwable) {
                        outputStream.close()
                        throw e
                    }
                    return@map true
                }.subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Boolean) {}
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    override fun downloadProfileObservable(context: Context): Observable<RFUser> {
        val downloadProfileObservable = RFAppHttpsProvider.get().getUserProfileCall(RFUserProvider.currentUser().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { response ->
                    when (response.isNotValid ?: true) {
                        // Throwing skips all the field updates below, and a null from isNotValid
                        // counts as not valid. onErrorReturnItem turns the failure into a normal
                        // emission.
                        true -> throw Throwable("User Not Verified")
                        else -> {}
                    }

                    RFUserProvider.currentUser().name = response.name
                    RFUserProvider.currentUser().email = response.email
                    RFUserProvider.currentUser().phone = response.phone
                    RFUserProvider.currentUser().createdDate = response.createDate
                    // Popups whose message and messageId are both blank are dropped.
                    RFUserProvider.currentUser().deliverPopups.addAll(
                            response.deliverPopups?.filter { !(it.message.isNullOrBlank() && it.messageId.isNullOrBlank()) }
                                    ?: listOf()
                    )
                    // utEP is only replaced when its trimmed length is over 4. For example, " abc
                    // " trims to 3 and keeps the previous value.
                    if ((response.utEP?.trim()?.length ?: 0) > 4) {
                        RFUserProvider.currentUser().utEP = response.utEP
                    }

                    // The picture is cleared unless hasPhoto is true and base64 data is present.
                    RFUserProvider.currentUser().profilePicture = if (
                            response.hasPhoto == true && response.profilePictureBase64 != null
                    ) base64ToBitmap(response.profilePictureBase64!!) else null

                    return@map this
                }
                .onErrorReturnItem(this)

        val downloadSignatureObservable = RFAppHttpsProvider.get().getSignatureCall(RFUserProvider.currentUser().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { response ->
                    RFUserProvider.currentUser().signature = response.signature
                    return@map this
                }
                .onErrorReturnItem(this)

        val downloadVehicleObservable = if (RFAppConstant.REGION == "ut")
            Observable.just(RFUserProvider.currentUser() as RFUser).subscribeOn(Schedulers.io())
        else
            downloadVehicles().subscribeOn(Schedulers.io())

        // reduce collapses the profile emissions into one. An empty source completes without
        // emitting anything.
        return downloadProfileObservable.reduce { _, _ ->
            return@reduce this
        }.toObservable()
                .observeOn(Schedulers.io())
                .flatMap {
                    // A missing signature is only an error when the config requires a profile
                    // picture.
                    when (RFUserProvider.currentUser().signature == null && RFAppConstant.APP_CONFIG.profilePictureRequired) {
                        true -> Observable.error(DataDoNotExistException("no signature or profile picture"))
                        else -> Observable.just(this)
                    }
                }.map<RFUser> {
                    DownloadProfileUserMapper(context, this).invoke(it)
                }

    }

    override fun downloadVehicleObservable(context: Context): Observable<RFUser> {
        return downloadVehicles()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // This is the same signature rule as in downloadProfileObservable.
                    when (RFUserProvider.currentUser().signature == null && RFAppConstant.APP_CONFIG.profilePictureRequired) {
                        true -> Observable.error(DataDoNotExistException("no signature or profile picture"))
                        else -> Observable.just(this)
                    }
                }.map<RFUser> {
                    RFUserProvider.currentUser()
                }
    }

    override fun onFirstLaunch() {
        if (RFAppConstant.showProfileOnFirstLaunch) {
            activity?.router?.push(
                    ProfileFragment()
                            .setUser(RFUserProvider.currentUser())
                            .setEditable(true),
                    RFRouterHolder.Animation.RIGHT_SLIDE
            )
        }
    }

    /**
     * The survey check runs on the io scheduler, but every callback below runs on the main thread
     * because dialogs and view updates are made there.
     */
    override fun checkStatusOnOpen() {
        checkSurveyStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                private var d: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                // Emitted values are ignored; what happens next is decided in onComplete from the
                // state flags.
                override fun onNext(response: String) {

                }

                // On failure the main action is re-enabled and the spinner hidden, but no dialog
                // is shown and no offline cleanup runs.
                override fun onError(error: Throwable) {
                    RFLog.d("MainPresenter", "checkStatusOnOpen onError: $error")
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }

                override fun onComplete() {
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                    RFLog.d("MainPresenter", "checkStatusOnOpen onComplete")
                    // This runs on the main thread, since onComplete is observed there.
                    val hasUnclosedTrips = interactor.hasUnclosedOfflineTrips()
                    Log.d("MainPresenter", "hasUnclosedTrips: $hasUnclosedTrips")

                    // The reminder and the offline trips file are kept while any offline trip is
                    // still unclosed.
                    if (!hasUnclosedTrips) {
                        // Cancel the scheduled notification if no unclosed offline trips are found
                        val scheduler = RFNotificationScheduler()
                        context?.let { scheduler.cancelScheduledNotification(it) }

                        // Delete "offline_trips.json" If No Unclosed Offline Trips Found
                        val offlineTripsFile = File(context?.filesDir, "offline_trips.json")
                        if (offlineTripsFile.exists()) {
                            offlineTripsFile.delete()
                            Log.d("MainPresenter", "Deleted file: ${offlineTripsFile.absolutePath}")
                        }
                    }

                    when {
                        // Only the first true branch runs, so at most one alert appears per open,
                        // in this order: inactive user, survey, next round signed up, promo,
                        // program expired, daily limit, and otherwise the trip folder cleanup.
                        isInactiveUser -> {
                            RFLog.d("MainPresenter", "isInactiveUser..")
                            // activity!! throws if no activity is available when a dialog is due.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(LANG.getText("inactive_user_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("inactive_user_alert_desc"))
                        }

                        // The survey is shown only when a link exists, no trip is in progress, no
                        // survey popup is already showing and the trip is not ad hoc.
                        !surveyLink.isNullOrEmpty() && !isInTrip && !isSurveyPopupVisible && !RFConstant.isAdHocTrip -> {
                            RFLog.d("MainPresenter", "onMainAction !surveyLink.isNullOrEmpty")
                            showSurveyDialog(surveyTitle, surveyBody, "survey_not_now_title", "survey_yes_button_title")
                            // The ad hoc survey flag is reset each time the survey dialog is
                            // shown.
                            RFConstant.adHocWebSurveyCompleted = false
                        }

                        isNextProgramSignedUp -> {
                            RFLog.d("MainPresenter", "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(LANG.getText("next_round_signed_up_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("next_round_signed_up_desc"))
                        }

                        isPromoAchieved -> {
                            RFLog.d("MainPresenter", "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(LANG.getText("promo_achieved_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("request_credit_answer_yes")) { dialog: DialogInterface, _ ->
                                    dialog.dismiss()
                                    // Agreeing here signs the user up for the next round;
                                    // declining only dismisses the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(LANG.getText("entry_audit_fail_answer_no")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("promo_achieved_alert_desc"))
                        }

                        isProgramExpired -> {
                            RFLog.d("MainPresenter", "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(LANG.getText("program_expired_alert_desc"), APP_NAME))
                                .setPositiveButton(LANG.getText("request_credit_answer_yes")) { dialog: DialogInterface, _ ->
                                    dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(LANG.getText("entry_audit_fail_answer_no")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()
                            TTSProvider.get().speak(LANG.getText("program_expired_alert_desc"))
                        }

                        isDailyLimitAchieved -> {
                            RFLog.d("MainPresenter", "Daily Trip Limit Achieved")

                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(LANG.getText("trip_limit_err"), APP_NAME))
                                .setPositiveButton(LANG.getText("frag_congrats_done_button")) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .create()
                                .show()

                            TTSProvider.get().speak(LANG.getText("trip_limit_err"))
                        }

                        else -> {
                            // Check that the directory "rf_offline" does not contain any files ending with the string ".created"
                            val trip_rf_offline = context?.filesDir?.subDir("rf_offline")?.listFiles { _, fileName ->
                                fileName.endsWith(".created")
                            } ?: emptyArray()
                            val trip_rf_pendings = context?.filesDir?.subDir("rf_pendings")?.listFiles { _, fileName ->
                                fileName.endsWith(".closingtrip")
                            } ?: emptyArray()

                            // rf_trips is cleared only when rf_offline has no ".created" file,
                            // rf_pendings has no ".closingtrip" file and the interactor reports no
                            // current trip. A null context or a null listing counts as empty.
                            if (trip_rf_offline.isEmpty() && trip_rf_pendings.isEmpty() && !interactor.isTripExist) {
                                // List the files in the directory "rf_trips"
                                val trip_rf_trips = context?.filesDir?.subDir("rf_trips")?.listFiles() ?: emptyArray()
                                if (trip_rf_trips.isNotEmpty()) {
                                    // Deleting the "rf_trips" directory
                                    RFLog.d("MainPresenter", "clear rf_trips..")
                                    // context!! cannot fail here, because with a null context the
                                    // rf_trips listing above is empty and this line is not
                                    // reached.
                                    context!!.filesDir.subDir("rf_trips").deleteRecursively()
                                }
                            }
                        }
                    }
                }
            })
    }

    // Stores the preferred vehicle details, then checks the survey status once and either
    // shows the dialog that matches the user's status or starts an ad hoc trip.
    override fun checkStatusOnAdHoc(incentive: RFIncentive?, captureResult: CaptureResult) {
        RFLog.d(TAG, "checkStatusOnAdHoc - isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
        Log.d(TAG, "checkStatusOnAdHoc: - isStatusCheckedOnAdHoc: $isStatusCheckedOnAdHoc")
        // With no preferred vehicle, these hold the text "null" rather than a null value, because
        // Kotlin's toString on null returns "null".
        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()
        // Runs at most once per presenter while no trip exists. A failure clears
        // isStatusCheckedOnAdHoc so a later call retries. Once any status dialog has been shown,
        // this presenter never runs the check again, because nothing here clears
        // isAdHocTripStatusDialogShown.
        if (!isAdHocTripStatusDialogShown && !isStatusCheckedOnAdHoc &&
            !interactor.isTripExist
        ) {
            // Set before the asynchronous check starts, so repeated calls made while it is still
            // running do not start a second check.
            isStatusCheckedOnAdHoc = true
            checkSurveyStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    private var d : Disposable? = null
                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }
                    override fun onError(error: Throwable) {
                        RFLog.d(TAG, "checkStatusOnAdHoc onError: $error")
                        // Both outcomes re-enable the main action and hide the processing
                        // indicator, so the screen never stays busy after the check ends.
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        // isAdHocTripStatusDialogShown stays false on failure, so the next call
                        // checks the status again.
                        isStatusCheckedOnAdHoc = false
                    }
                    override fun onComplete() {
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        RFLog.d(TAG, "checkStatusOnAdHoc onComplete")
                        // The order of branches sets priority. Only the first matching status
                        // shows a dialog, and an ad hoc trip is considered only when none match.
                        if (isInactiveUser) {
                            RFLog.d(TAG, "isInactiveUser..")
                            // The activity must be set when the check completes.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("inactive_user_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss()}
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if(isNextProgramSignedUp) {
                            RFLog.d(TAG, "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("next_round_signed_up_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss()}
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if (isPromoAchieved) {
                            RFLog.d(TAG, "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("promo_achieved_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ -> dialog.dismiss()
                                    // Only the positive answer signs the user up for the next
                                    // round. The negative answer just dismisses the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(com.lantetix.rf.utils.RFConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            Log.d(TAG, "checkStatusOnAdHoc: isPromoAchieved")
                            isAdHocTripStatusDialogShown = true
                        } else if (isProgramExpired) {
                            RFLog.d(TAG, "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("program_expired_alert_desc"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ -> dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(com.lantetix.rf.utils.RFConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else if (isDailyLimitAchieved) {
                            RFLog.d(TAG, "Daily Trip Limit Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(com.lantetix.rf.utils.RFConstant.LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(com.lantetix.rf.utils.RFConstant.LANG.getText("trip_limit_err"), com.lantetix.rf.utils.RFConstant.APP_NAME))
                                .setPositiveButton(com.lantetix.rf.utils.RFConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create().show()
                            isAdHocTripStatusDialogShown = true
                        } else {
                            // Nothing starts if there is no closest incentive. Trip existence is
                            // checked again because a trip may have started while the status check
                            // was running. startAdHocTrip keeps a second ad hoc trip from
                            // starting.
                            interactor.getIncentiveClosest()?.let { incentiveClosest ->
                                if (!interactor.isTripExist && !startAdHocTrip && incentiveClosest.adhocEnabled) {
                                    RFLog.d(TAG, "checkStatusOnAdHoc - start ad hoc trip..")
                                    RFLog.d(TAG, "isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
                                    startAdHocTrip(incentiveClosest, this@MainPresenter.dummyCameraCaptureResult)
                                }
                            }
                        }
                    }
                    // Emitted values are ignored. The outcome is decided only in onComplete or
                    // onError.
                    override fun onNext(t: String) {
                    }
                })
        }
    }

    override fun onShowVehicles() {
        activity?.router?.push(CarFragment().updateCarName(5), RFRouterHolder.Animation.RIGHT_SLIDE)
    }

    /**
     * Cases 1 to 4 of updateCarNameValue all build their dialog from dialog_custom_change_car. Each
     * case rewrites the texts and hides the views it does not use.
     *
     * The value picks the dialog: 1 confirms occupancy before starting a trip, 2 closes an ad hoc
     * trip, 3 confirms occupancy before ending a trip, and 4 shows the ready-to-carpool notice.
     * Any other value only updates updateCarName and shows nothing.
     */
    override fun updateCarNameValue(value: Int) {
        updateCarName = value
        /* get the closest incentive */
        val incentive = interactor.getIncentiveClosest()
        when (value) {
            1 -> {
                // This throws if there is no activity. The same holds in every case.
                val dialog = Dialog(activity!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_custom_change_car)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setOnDismissListener { }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                // With no preferred vehicle the change-car row is hidden, so only the text buttons
                // stay reachable.
                preferredVehicle?.let {
                    val tv_car_name = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tv_car_name.setTextColor(resHolder.colorTripStart.secondary)
                    tv_car_name.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG;
                    tv_car_name.text = it.displayName
                } ?: run {
                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener(View.OnClickListener {
                    dialog.dismiss()
                    Log.d("MainPresenter", "updateCarName: 1.")
                    activity?.apply {
                        // The same value (1 here, and 2, 3 or 4 in the other cases) goes to
                        // CarFragment, so the car screen knows which dialog it was opened from.
                        router?.push(CarFragment().updateCarName(1), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                })


                var tv_title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                tv_title.setTextColor(resHolder.colorText.primary)
                tv_title.visibility = View.GONE

                var tv_message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                tv_message.setTextColor(resHolder.colorText.primary)
                tv_message.text = LANG.getText("start_trip_occupancy_confirmation_title")

                val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                btnPositive.text = LANG.getText("start_trip_occupancy_confirmation_yes")

                val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("start_trip_occupancy_confirmation_no")

                dialog.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                btnPositive.setOnClickListener { _ ->
                    dialog.dismiss()
                    // The trip starts with dummyCameraCaptureResult instead of a real capture.
                    startTripWithoutCamera(incentive, dummyCameraCaptureResult)
                }
                btnNeutral.setOnClickListener { _ ->
                    dialog.dismiss()
                }
                Log.d("MainPresenter", "CreateTripDialog getPreferredVehicleId: ${RFConstant.preferredVehicleId}")
                dialog.show()
            }
            2 -> {
                // This dialog is not cancelable, so it can only close through one of its own click
                // handlers.
                closeAdHocTripDialog = Dialog(activity!!)
                closeAdHocTripDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                closeAdHocTripDialog!!.setCancelable(false) // Disable clicking outside materials
                closeAdHocTripDialog!!.setContentView(R.layout.dialog_custom_change_car)
                closeAdHocTripDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // This runs on every dismissal, so the processing indicator is cleared whichever
                // button closed the dialog.
                closeAdHocTripDialog!!.setOnDismissListener {
                    viewCtrl?.presentProcessing(false)
                }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                preferredVehicle?.let {
                    val tvCarName = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                    tvCarName.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    tvCarName.text = it.displayName
                } ?: run {
                    closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }
                closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.presentProcessing(false)
                    // Unlike the dismiss listener in this case, leaving for the car screen also
                    // re-enables the main action.
                    viewCtrl?.setMainAction(true)
                    activity?.apply {
                        router?.push(CarFragment().updateCarName(2), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                }
                val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
                tvTitle.setTextColor(resHolder.colorText.primary)
                tvTitle.visibility = View.GONE
                val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
                tvMessage.setTextColor(resHolder.colorText.primary)
                tvMessage.text = LANG.getText("ad_hoc_text_message")
                val positiveBtn = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
                positiveBtn.text = LANG.getText("ad_hoc_text_positive_btn")
                val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")
                closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                positiveBtn.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    // This is cleared before endTrip runs, so endTrip always sees it as false on
                    // this path.
                    RFConstant.autoCloseTrip = false
                    endTrip(incentive, true)
                }
                btnNeutral.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                if (closeAdHocTripDialog != null && !closeAdHocTripDialog?.isShowing!!) {
                    closeAdHocTripDialog?.show()
                }
            }
            3 -> {
                // Case 3 is cancelable. Here the dismiss listener restores both processing and the
                // main action, so a back press leaves the screen usable.
                closeAdHocTripDialog = Dialog(activity!!)
                closeAdHocTripDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                closeAdHocTripDialog!!.setCancelable(true)
                closeAdHocTripDialog!!.setContentView(R.layout.dialog_custom_change_car)
                closeAdHocTripDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                closeAdHocTripDialog!!.setOnDismissListener {
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setMainAction(true)
                }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                preferredVehicle?.let {
                    val tvCarName = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                    tvCarName.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    tvCarName.text = it.displayName
                } ?: run {
                    closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    viewCtrl?.presentProcessing(false)
                    viewCtrl?.setMainAction(true)
                    activity?.apply {
                        router?.push(CarFragment().updateCarName(3), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                }

                val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
                tvTitle.setTextColor(resHolder.colorText.primary)
                tvTitle.visibility = View.GONE

                val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
                tvMessage.setTextColor(resHolder.colorText.primary)
                tvMessage.text = LANG.getText("end_trip_occupancy_confirmation_title")

                val positiveBtn = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
                positiveBtn.text = LANG.getText("end_trip_occupancy_confirmation_yes")

                val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
                btnNeutral.text = LANG.getText("end_trip_occupancy_confirmation_no")
                closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                // This ends the trip with the closest incentive. The cancel path below passes null
                // instead.
                positiveBtn.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    RFConstant.autoCloseTrip = false
                    RFLog.d("MainPresenter", "tap ${LANG.getText("end_trip_occupancy_confirmation_yes")}")
                    endTrip(incentive, true)
                }

                // Declining occupancy does not end the trip directly. It opens a second
                // confirmation first.
                btnNeutral.setOnClickListener {
                    closeAdHocTripDialog!!.dismiss()
                    activity!!.run {
                        // night theme only when the activity is known and it is not daytime
                        RxDialog.Builder(this, if (this@MainPresenter.activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                .setTitle(LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(LANG.getText("cancel_trip_no_reward_alert_no_button"), { dialog, _ ->
                                    viewCtrl?.setMainAction(true)
                                    // The positive button carries the "no" label. It keeps the
                                    // trip and only restores the main controls.
                                    viewCtrl?.presentProcessing(false)
                                    dialog.dismiss()
                                    RFLog.d("MainPresenter", "tap ${LANG.getText("cancel_trip_no_reward_alert_no_button")}")

                                })
                                .setNegativeButton(LANG.getText("cancel_trip_no_reward_alert_yes_button"), { dialog, _ ->
                                    if (surveyLink.isNullOrEmpty() || isSurveyPopupVisible || !RFConstant.isAdHocTrip) {
                                        // Both flags are set before endTrip, so it sees a dialog
                                        // cancellation that was not auto-closed.
                                        RFConstant.cancelTripOnDialog = true
                                        RFConstant.autoCloseTrip = false
                                        RFLog.d("MainPresenter", "tap ${LANG.getText("cancel_trip_no_reward_alert_yes_button")}")
                                        // A null incentive is passed, unlike the confirm path
                                        // above.
                                        endTrip(null, true)
                                    } else {
                                        // The last argument is false, unlike the other arguments,
                                        // which are text keys.
                                        showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
                                    }
                                    dialog.dismiss()
                                })
                                .setCancelable(false)
                                .create().show()
                    }
                }
                if (closeAdHocTripDialog != null && !closeAdHocTripDialog?.isShowing!!) {
                    closeAdHocTripDialog?.show()
                }
            }
            // Only case 4 shows the title. It has a single button, which just dismisses, so this
            // dialog starts and ends nothing.
            4 -> {
                val dialog = Dialog(activity!!)

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_custom_change_car)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setOnDismissListener { }
                val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                preferredVehicle?.let {
                    val tv_car_name = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                    tv_car_name.setTextColor(resHolder.colorTripStart.secondary)
                    tv_car_name.paintFlags = android.graphics.Paint.UNDERLINE_TEXT_FLAG;
                    tv_car_name.text = it.displayName
                } ?: run {
                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                }

                dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener(View.OnClickListener {
                    dialog.dismiss()
                    Log.d("MainPresenter", "updateCarName: 4.")
                    activity?.apply {
                        router?.push(CarFragment().updateCarName(4), RFRouterHolder.Animation.RIGHT_SLIDE)
                    }
                })


                val tv_title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                tv_title.setTextColor(resHolder.colorText.primary)
                tv_title.visibility = View.VISIBLE
                tv_title.text = LANG.getText("frag_main_ready_carpool_title")

                val tv_message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                tv_message.setTextColor(resHolder.colorText.primary)
                tv_message.text = LANG.getText("frag_main_ready_carpool_description")

                val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                btnPositive.text = LANG.getText("frag_main_ready_carpool_confirmation_yes")

                val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)
                // The neutral button is hidden here, so the positive button and the change-car row
                // are the only actions.
                btnNeutral.visibility = View.GONE

                dialog.findViewById<AppCompatTextView>(R.id.btn_negative).visibility = View.GONE

                btnPositive.setOnClickListener { _ ->
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

    }

    /**
     * Handles the main button. The checks run in this order:
     */
    override fun onMainAction() {
        RFLog.d(TAG, "onMainAction")
        // The button is disabled and processing shown before any check, so repeated taps cannot
        // start a second flow while a dialog or request is pending. The branches below restore
        // both when their dialog closes or the request ends.
        viewCtrl?.setMainAction(false)
        viewCtrl?.presentProcessing(true)

        // These log the values left by the previous tap, before they are overwritten just below.
        Log.d(TAG, "RFConstant.preferredVehicleId: " + RFConstant.preferredVehicleId)
        Log.d(TAG, "RFConstant.tvlStatus: " + RFConstant.tvlStatus)
        Log.d(TAG, "RFConstant.tvlAsOfFile: " + RFConstant.tvlAsOfFile)

        // `?.id.toString()` turns a missing preferred vehicle into the four-character string
        // "null", not Kotlin null. The same happens for tvlStatus and tvlAsOfFile. After these
        // lines the three RFConstant fields are never null, so a null check on them cannot detect
        // a missing vehicle; only a comparison with "null" does.
        RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
        RFConstant.tvlStatus = RFUserProvider.currentUser().preferredVehicle?.tvlStatus.toString()
        RFConstant.tvlAsOfFile = RFUserProvider.currentUser().preferredVehicle?.tvlAsOfFile.toString()

        // The in-range incentive is fetched once and reused by the HOV, hotspot and end-trip
        // checks. The running-trip branch fetches it again for its status.
        val incentiveInRange = interactor.getIncentiveInRange()
        val isInHOVZone = incentiveInRange != null && incentiveInRange.type == RFIncentive.TYPE_PARKING
        val isInHotspotZone = interactor.isIncentiveNotified(incentiveInRange)
        val isHovVerified = interactor.getIncentiveStatus(incentiveInRange) == RFIncentive.Status.GRANTED
        // true only when there is at least one permission and all of them are granted
        val isPermissionGranted = activity?.let { it.hasPermissions(interactor.getRequiredPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false
        // A null context counts as location disabled, which leads to the GPS dialog.
        val isLocationEnabled = context?.let { isLocationEnabled(it) } ?: false
        RFLog.d(TAG, "gpsEnabled: $isLocationEnabled")
        // cameraPermissions is passed to the permission instruction, while each grant check calls
        // getCameraPermissions() again.
        val requiredPermissions = interactor.getRequiredPermissions()
        val cameraPermissions = interactor.getCameraPermissions()


        // Permissions are checked before location services, so a user missing both sees only the
        // permission instruction on this tap.
        if (!isPermissionGranted) {
            showPermissionInstruction(requiredPermissions)
        } else if (!isLocationEnabled) {
            // The dismiss listener and the positive button both restore the button and hide
            // processing. Dismissing through the button also runs the listener.
            RxDialog.Builder(activity!!)
                .setTitle(RFAppConstant.LANG.getText("frag_no_gps_title"))
                .setMessage(RFAppConstant.LANG.getText("frag_no_gps_desc"))
                .setOnDismissListener {
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                .setPositiveButton(RFAppConstant.LANG.getText("frag_no_gps_positive")) { dialog, _ ->
                    dialog.dismiss()
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
                .create()
                .show()
        } else if (RFAppConstant.APP_CONFIG.tripStrategyLevel == 0 && interactor.isInMotion) {
            notifyMainButtonNotAvailable(incentiveInRange)
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
        } else if (RFAppConstant.APP_CONFIG.tripStrategyLevel == 1 && incentiveInRange != null && incentiveInRange.type == RFIncentive.TYPE_HOV) {
            notifyMainButtonNotAvailable(incentiveInRange)
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
        } else if (interactor.isTripExist && interactor.getTripOccupancy() != 0) {

            // In a verified type-2 zone the trip ends at once, with no confirmation. This passes
            // the hotspot flag from isIncentiveNotified, where the other paths pass true.
            if (isInHOVZone && isHovVerified) {
                // autoCloseTrip is cleared before every endTrip call made from this screen.
                RFConstant.autoCloseTrip = false
                endTrip(incentiveInRange, isInHotspotZone)
            } else {

                val closestIncentive = interactor.getIncentiveClosest()
                val inRangeIncentive = interactor.getIncentiveInRange()
                val inRangeIncentiveStatus = interactor.getIncentiveStatus(inRangeIncentive)
                val closestIncentiveStatus = interactor.getIncentiveStatus(closestIncentive)
                // The in-range incentive's status wins. The closest incentive's status is used
                // only when the in-range status is null.
                val status = inRangeIncentiveStatus ?: closestIncentiveStatus

                Log.d(TAG, "inRangeIncentiveStatus- granted: " + (inRangeIncentiveStatus == RFIncentive.Status.GRANTED).toString())
                Log.d(TAG, "closestIncentiveStatus- granted: " + (closestIncentiveStatus == RFIncentive.Status.GRANTED).toString())
                Log.d(TAG, "status- granted: " + (status == RFIncentive.Status.GRANTED).toString())


                val validPolygon = interactor.getIncentives()

                // With reverification required, three cases are checked in order:
                if (viewCtrl?.isReverificationRequired() == true) {
                    // A survey counts as pending when surveyLink is non-empty and no survey dialog
                    // is already up. The prompt in onComplete tests isAdHocTrip the opposite way,
                    // so for a given trip type only one of the two can fire.
                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip) {
                        showSurveyDialog(
                            "complete_survey_title",
                            "survey_cannot_create_trip",
                            "survey_cancel",
                            "survey_yes_button_title",
                            false
                        )
                    } else {

                        // getAuditCandidates(2) is called again for each log line, so it runs
                        // three times when the list is non-empty.
                        if (interactor.getAuditCandidates(2).isNotEmpty()) {
                            Log.d(
                                TAG,
                                "getAuditCandidates: " + interactor.getAuditCandidates(
                                    2
                                )
                            )
                            RFLog.d(
                                TAG,
                                "getAuditCandidates: " + interactor.getAuditCandidates(
                                    2
                                )
                            )
                            // This is cleared before the permission check, so it stays false even
                            // when only the permission instruction is shown and endTrip is not
                            // called.
                            RFConstant.autoCloseTrip = false

                            // Camera permissions follow the same all-granted rule. When they are
                            // missing, processing is hidden before the instruction is shown.
                            if (!(activity?.let { it.hasPermissions(interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false)) {
                                viewCtrl?.presentProcessing(false)
                                showPermissionInstruction(cameraPermissions)
                            } else {
                                endTrip(incentiveInRange, true)
                            }

                        } else {

                            // This custom dialog is shared with the non-reverification branch
                            // below. Yes ends the trip, No opens a cancel confirmation, and the
                            // car row opens CarFragment.
                            val dialog = Dialog(activity!!)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setCancelable(true)
                            dialog.setContentView(R.layout.dialog_custom_change_car)
                            val window: Window? = dialog.window
                            window?.setBackgroundDrawable(
                                ColorDrawable(Color.TRANSPARENT)
                            )

                            // Records whether this dialog closed through Yes. Any other close
                            // hides the processing indicator in the dismiss listener: back press,
                            // outside touch (the dialog is cancelable), the change-car row, or No.
                            // After Yes the indicator stays up because endTrip follows. The main
                            // action is re-enabled on every close.
                            var yesBtnTap = false

                            dialog.setOnDismissListener {
                                if (!yesBtnTap) {
                                    viewCtrl?.presentProcessing(false)
                                }
                                viewCtrl?.setMainAction(true)
                            }

                            // Without a preferred vehicle the change-car row is hidden. A GONE
                            // view receives no touches, so the click listener below fires only
                            // when a vehicle name is shown.
                            if (RFUserProvider.currentUser().preferredVehicle != null) {
                                val tvCarName: AppCompatTextView = dialog.findViewById(R.id.tv_car_name)
                                tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                                // for underline text
                                tvCarName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                                tvCarName.text = RFUserProvider.currentUser().preferredVehicle!!.displayName
                            } else {
                                val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                                rlChangeCar.visibility = View.GONE
                            }

                            val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                            rlChangeCar.setOnClickListener {
                                dialog.dismiss()
                                viewCtrl?.presentProcessing(false)
                                viewCtrl?.setMainAction(true)
                                // These end-trip dialogs pass updateCarName(3) to CarFragment. The
                                // vehicle-status dialogs further down pass 0.
                                activity?.router?.push(
                                    CarFragment().updateCarName(3) as Fragment,
                                    RFRouterHolder.Animation.RIGHT_SLIDE
                                )
                            }

                            val tvTitle: AppCompatTextView = dialog.findViewById(R.id.tv_title)
                            tvTitle.setTextColor(resHolder.colorText.primary)
                            // The message view carries the question, so the title view stays
                            // hidden.
                            tvTitle.visibility = View.GONE

                            val tvMsg: AppCompatTextView = dialog.findViewById(R.id.tv_message)
                            tvMsg.setTextColor(resHolder.colorText.primary)
                            tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")



                            val yesButton: AppCompatTextView = dialog.findViewById(R.id.btn_positive)
                            yesButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")

                            val noButton: AppCompatTextView = dialog.findViewById(R.id.btn_neutral)
                            noButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")

                            // Only two buttons are shown: btn_positive acts as Yes and btn_neutral
                            // as No.
                            val btnNegative: AppCompatTextView = dialog.findViewById(R.id.btn_negative)
                            btnNegative.visibility = View.GONE


                            //yes button tap
                            yesButton.setOnClickListener {
                                // This must be set before dismiss() so the dismiss listener sees
                                // it and leaves the processing indicator showing while the trip
                                // ends.
                                yesBtnTap = true
                                dialog.dismiss()
                                RFConstant.autoCloseTrip = false
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                                )
                                endTrip(incentiveInRange, true)
                            }

                            //no button tap
                            noButton.setOnClickListener {
                                // No closes the first dialog, whose listener re-enables the button
                                // and hides processing. It then asks again with a non-cancelable
                                // dialog, so only that dialog's two buttons can close it.
                                dialog.dismiss()
                                RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime)) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                    .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                    .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                    .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { cDialog, _ ->
                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        cDialog.dismiss()
                                        RFLog.d(
                                            TAG,
                                            "tap " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                        )
                                    }
                                    .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip) {
                                            // When a survey is pending for an ad hoc trip, the
                                            // survey dialog replaces the cancellation and endTrip
                                            // is not called. The confirmation still closes
                                            // afterwards.
                                            showSurveyDialog(
                                                "complete_survey_title",
                                                "survey_cannot_create_trip",
                                                "survey_cancel",
                                                "survey_yes_button_title",
                                                false
                                            )
                                        } else {
                                            // Both flags are set before endTrip. Here the
                                            // incentive is passed as null, while the no-reward
                                            // dialog further down passes incentiveInRange.
                                            RFConstant.cancelTripOnDialog = true
                                            RFConstant.autoCloseTrip = false
                                            RFLog.d(
                                                TAG,
                                                "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                            )
                                            endTrip(null, true)
                                        }
                                        dialog.dismiss()
                                    }
                                    .setCancelable(false)
                                    .create()
                                    .show()
                            }

                            dialog.show()

                        }

                    }

                } else {

                    // Outside the reverification path, the confirmation dialog appears only when
                    // the status is GRANTED and the current location lies outside every polygon
                    // from getIncentives(). Every other case gets the no-reward cancel dialog.
                    if ((status == RFIncentive.Status.GRANTED) && interactor.isLocationInsideAnyPolygon(validPolygon).not()) {

                        Log.d(
                            TAG,
                            "if vehicle outside polygon, and status is granted"
                        )

                        RFLog.d(
                            TAG,
                            "if vehicle outside polygon, and status is granted"
                        )

                        // This is the same dialog, with the same handlers, as in the
                        // reverification branch. A change to one needs the same change in the
                        // other for both paths to behave alike.
                        val dialog = Dialog(activity!!)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(true)
                        dialog.setContentView(R.layout.dialog_custom_change_car)
                        val window: Window? = dialog.window
                        window?.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )

                        var yesBtnTap = false

                        dialog.setOnDismissListener {
                            if (!yesBtnTap) {
                                viewCtrl?.presentProcessing(false)
                            }
                            viewCtrl?.setMainAction(true)
                        }

                        if (RFUserProvider.currentUser().preferredVehicle != null) {
                            val tvCarName: AppCompatTextView = dialog.findViewById(R.id.tv_car_name)
                            tvCarName.setTextColor(resHolder.colorTripStart.secondary)
                            // for underline text
                            tvCarName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                            tvCarName.text = RFUserProvider.currentUser().preferredVehicle!!.displayName
                        } else {
                            val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                            rlChangeCar.visibility = View.GONE
                        }

                        val rlChangeCar: RelativeLayout = dialog.findViewById(R.id.rlChangeCar)
                        rlChangeCar.setOnClickListener {
                            dialog.dismiss()
                            viewCtrl?.presentProcessing(false)
                            viewCtrl?.setMainAction(true)
                            activity?.router?.push(
                                CarFragment().updateCarName(3) as Fragment,
                                RFRouterHolder.Animation.RIGHT_SLIDE
                            )
                        }

                        val tvTitle: AppCompatTextView = dialog.findViewById(R.id.tv_title)
                        tvTitle.setTextColor(resHolder.colorText.primary)
                        tvTitle.visibility = View.GONE

                        val tvMsg: AppCompatTextView = dialog.findViewById(R.id.tv_message)
                        tvMsg.setTextColor(resHolder.colorText.primary)
                        tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")



                        val yesButton: AppCompatTextView = dialog.findViewById(R.id.btn_positive)
                        yesButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")

                        val noButton: AppCompatTextView = dialog.findViewById(R.id.btn_neutral)
                        noButton.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")

                        val btnNegative: AppCompatTextView = dialog.findViewById(R.id.btn_negative)
                        btnNegative.visibility = View.GONE


                        //yes button tap
                        yesButton.setOnClickListener {
                            yesBtnTap = true
                            dialog.dismiss()
                            RFConstant.autoCloseTrip = false
                            RFLog.d(
                                TAG,
                                "tap - " + RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                            )
                            endTrip(incentiveInRange, true)
                        }

                        //no button tap
                        noButton.setOnClickListener {
                            dialog.dismiss()
                            RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime)) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { cDialog, _ ->
                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)
                                    cDialog.dismiss()
                                    RFLog.d(
                                        TAG,
                                        "tap " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                    )
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip) {
                                        showSurveyDialog(
                                            "complete_survey_title",
                                            "survey_cannot_create_trip",
                                            "survey_cancel",
                                            "survey_yes_button_title",
                                            false
                                        )
                                    } else {
                                        RFConstant.cancelTripOnDialog = true
                                        RFConstant.autoCloseTrip = false
                                        RFLog.d(
                                            TAG,
                                            "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                        )
                                        endTrip(null, true)
                                    }
                                    dialog.dismiss()
                                }
                                .setCancelable(false)
                                .create()
                                .show()
                        }

                        dialog.show()
                    } else {
                        // The no-reward cancel dialog is non-cancelable, so only its buttons close
                        // it. Its Yes ends the trip with incentiveInRange rather than null.
                        RxDialog.Builder(activity!!, if ((activity != null) && (!activity!!.isDayTime)) R.style.DialogNightTheme else R.style.DialogDayTheme)
                            .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                            .setMessage(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_desc"))
                            .setPositiveButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")) { dialog, _ ->
                                viewCtrl?.setMainAction(true)
                                viewCtrl?.presentProcessing(false)
                                dialog.dismiss()
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button")
                                )
                            }
                            .setNegativeButton(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")) { dialog, _ ->
                                RFLog.d(
                                    TAG,
                                    "tap - " + RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button")
                                )
                                if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && RFConstant.isAdHocTrip) {
                                    showSurveyDialog(
                                        "complete_survey_title",
                                        "survey_cannot_create_trip",
                                        "survey_cancel",
                                        "survey_yes_button_title",
                                        false
                                    )
                                } else {
                                    // The survey check runs after the tap is logged. A pending
                                    // survey on an ad hoc trip keeps the trip running.
                                    RFConstant.cancelTripOnDialog = true
                                    RFConstant.autoCloseTrip = false
                                    endTrip(incentiveInRange, true)
                                }
                                dialog.dismiss()
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                }
            }
        } else {

            // The bypass-camera start below uses the closest incentive, while verifyHOV uses the
            // in-range one.
            val incentive = interactor.getIncentiveClosest()

            // The request runs on the io scheduler and its results are delivered on the Android
            // main thread, so every dialog in the observer is built there. Only terminal events
            // matter: onComplete runs the start checks and onError runs the offline path.
            checkSurveyStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    private var d: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        this.d = d
                    }

                    // The button is restored and processing hidden before any dialog, so no
                    // outcome below leaves the screen locked.
                    override fun onError(error: Throwable) {
                        RFLog.d(TAG, "checkSurveyStatus onError: $error")

                        // This local is read before the fallback below copies vehicles[0] into
                        // preferredVehicle. A user who has vehicles but no preferred vehicle
                        // therefore still has null here on this pass. Every tvlStatus test below
                        // fails, and the final else shows the status-0 dialog. The fallback only
                        // takes effect on the next tap.
                        val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        //record remaining offline trips
                        //show offline trip warning if it exceed the maximum offline trip configuration

                        val createdTrips: Array<File>? = context?.filesDir?.let { it.subDir("rf_offline")?.listFiles { f -> f.name.endsWith(".created") } }
                        val createdTripsMe = createdTrips ?: arrayOf()
                        Log.d(TAG, "checkSurveyStatus createdTrips: " + createdTripsMe.size)

                        //If there is vehicle get the first vehicle on the vehicle list
                        if (RFUserProvider.currentUser().preferredVehicle != null) {
                            RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        } else if (RFUserProvider.currentUser().vehicles.size > 0) {
                            RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                            RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()

                        }


                        // Only an IO failure, as judged by isIOException, is treated as offline
                        // and continues to the offline limit and vehicle checks. Any other error
                        // shows its message and goes no further.
                        if (error.isIOException()) {
                            val ctx = context
                            val isWifiConnected = ctx?.let { RFNetworkHolder(it).isWifiConnected } ?: false
                            val netTitle = RFAppConstant.LANG.getText(
                                if (isWifiConnected) "general_error_wifi_title" else "general_error_network_title"
                            )
                            val netMessage = RFAppConstant.LANG.getText(
                                if (isWifiConnected) "general_error_wifi_desc" else "general_error_network_desc"
                            )

                            //record remaining offline trips
                            val totalOfflineTripsAllowed: Int = RFAppConstant.APP_CONFIG.numberOfOfflineTripsAllowed
                            // The count of .created files is compared with >=, so the configured
                            // limit is the count at which starting stops. With a limit of 3, three
                            // pending offline trips already show the warning and no start flow
                            // runs. A limit of 0 always warns.
                            if(createdTripsMe.size >= totalOfflineTripsAllowed){
                                //show warning dialog
                                RFLog.d(TAG, "show dialog: " + RFAppConstant.LANG.getText("offline-trip-warning-body"))
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("offline-trip-warning-title"))
                                    .setMessage(RFAppConstant.LANG.getText("offline-trip-warning-body"))
                                    .setPositiveButton(RFAppConstant.LANG.getText("okay")) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else {
                                //If vehicle is empty
                                if(RFUserProvider.currentUser().vehicles.size == 0){
                                    Log.d(TAG, "vehicles is empty..")
                                    // Status chain, checked in this order after the no-vehicle
                                    // case:
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("main_fragment_no_vehicle_title"))
                                        .setMessage(RFAppConstant.LANG.getText("main_fragment_no_vehicle_message"))
                                        .setPositiveButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_positive")) { dialog, _ ->
                                            dialog.dismiss()
                                            activity?.router?.push(VehicleFragment() as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)

                                        }
                                        .setNeutralButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_neutral")) { dialog, _ ->

                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                }else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("0")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "main_fragment_no_vehicle_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                VehicleFragment() as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "main_fragment_no_vehicle_neutral"
                                            )
                                        ) { dialog, _ ->

                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("3")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_3_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_3_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("4")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_4_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_4_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("5")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_5_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_5_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("6")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_6_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_6_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("null")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                        .equals("none")
                                ) {
                                    //If the vehicle is inactive or deleted
                                    //If vehicle data is empty

                                    RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()
                                } else if (!preferredVehicle?.tvlStatus.isNullOrEmpty()) {
                                    // Reached only for a non-empty tvlStatus other than "0", "3",
                                    // "4", "5", "6", "null" and "none". Any such value is allowed
                                    // to start a trip.
                                    if (RFAppConstant.APP_CONFIG.bypassEntryCamera) {
                                        val dialog = RxDialog.Builder(activity!!).setCancelable(true).setTitle(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_title"))
                                            .setPositiveButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_yes")) { dialog, _ ->
                                                dialog.dismiss()
                                                // Both recovery locations are reset to empty arrays,
                                                // not null, before a fresh start.
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                startTripWithoutCamera(incentive, dummyCameraCaptureResult)
                                            }.setNegativeButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_no")) { dialog, _ -> dialog.dismiss() }.create()

                                        dialog.show()


                                    } else {
                                        // Without the bypass, the trip starts only through
                                        // verifyHOV and only after every camera permission is
                                        // granted.
                                        val isPermissionGranted = activity?.let { it.hasPermissions(interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false

                                        if (!isPermissionGranted) {
                                            showPermissionInstruction(cameraPermissions)
                                        } else {
                                            startLocationFromTripRecovery = DoubleArray(0)
                                            currentLocationFromTripRecovery = DoubleArray(0)
                                            // verifyHOV gets the in-range incentive, which may be
                                            // null outside every zone.
                                            verifyHOV(incentiveInRange)
                                        }
                                    }


                                } else {
                                    RFLog.d(TAG, "tvlStatus: isNullOrEmpty()")

                                    //RxDialog.Builder
                                    RxDialog.Builder(activity!!)
                                        .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                        .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_positive"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()
                                            //Call change car
                                            activity?.router?.push(
                                                CarFragment().updateCarName(0) as Fragment,
                                                RFRouterHolder.Animation.RIGHT_SLIDE
                                            )
                                        }
                                        .setNeutralButton(
                                            RFAppConstant.LANG.getText(
                                                "tvl_status_0_neutral"
                                            )
                                        ) { dialog, _ ->
                                            dialog.dismiss()

                                        }
                                        .create()
                                        .show()

                                }
                            }
                        } else {
                            //Show exception error
                            RxDialog.Builder(activity!!)
                                .setMessage(error.message)
                                .setPositiveButton(RFAppConstant.LANG.getText("general_error_dismiss")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                            // The message is spoken only when it is non-null. The dialog above is
                            // shown either way.
                            error.message?.let { TTSProvider.get().speak(it) }
                        }
                    }

                    // Only the first matching condition shows its dialog, and nothing further
                    // runs. The order is:
                    override fun onComplete() {
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                        // Same ordering as in onError: this is captured before the vehicles[0]
                        // fallback below. On this pass a user without a preferred vehicle gets the
                        // tvlStatus isNullOrEmpty dialog, even when a fallback vehicle exists.
                        val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

                        RFLog.d(TAG, "checkSurveyStatus onComplete")
                        Log.d(TAG, "onComplete - bypassEntryCamera: " +  RFAppConstant.APP_CONFIG.bypassEntryCamera)
                        RFLog.d(TAG, "onComplete - bypassEntryCamera: " +  RFAppConstant.APP_CONFIG.bypassEntryCamera)




                        //If there is vehicle get the first vehicle on the vehicle list
                        if (RFUserProvider.currentUser().preferredVehicle != null) {
                            RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()
                        } else if (RFUserProvider.currentUser().vehicles.size > 0) {
                            RFUserProvider.currentUser().preferredVehicle = RFUserProvider.currentUser().vehicles[0]
                            RFConstant.preferredVehicleId = RFUserProvider.currentUser().preferredVehicle?.id.toString()

                        }


                        if (isInactiveUser) {
                            RFLog.d(TAG, "isInactiveUser..")
                            // String.format puts APP_NAME into the first placeholder of the
                            // localized text. A text without a placeholder is shown as is.
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("inactive_user_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("inactive_user_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (!surveyLink.isNullOrEmpty() && !isInTrip && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
                            // This prompt uses surveyTitle and surveyBody as given, not
                            // localization keys. It requires that no trip is in progress, that no
                            // survey dialog is open, and that the trip is not ad hoc.
                            RFLog.d(TAG, "onMainAction !surveyLink.isNullOrEmpty")
                            showSurveyDialog(surveyTitle, surveyBody, "survey_not_now_title", "survey_yes_button_title")
                        } else if (isNextProgramSignedUp) {
                            // This is checked before promo and expiry, so a user already signed up
                            // for the next round is not offered the sign-up again on this tap.
                            RFLog.d(TAG, "isNextProgramSignedUp..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("next_round_signed_up_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("next_round_signed_up_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isPromoAchieved) {
                            RFLog.d(TAG, "Promo Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("promo_achieved_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("promo_achieved_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ ->
                                    dialog.dismiss()
                                    // Yes on the promo and expiry dialogs signs the user up for
                                    // the next round. No only closes the dialog.
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isProgramExpired) {
                            RFLog.d(TAG, "isProgramExpired..")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("program_expired_alert_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("program_expired_alert_desc"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("request_credit_answer_yes")) { dialog, _ ->
                                    dialog.dismiss()
                                    onSignUpUserForNextRound()
                                }
                                .setNegativeButton(RFAppConstant.LANG.getText("entry_audit_fail_answer_no")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (isDailyLimitAchieved) {
                            RFLog.d(TAG, "Daily Trip Limit Achieved")
                            RxDialog.Builder(activity!!)
                                .setCancelable(true)
                                .setTitle(RFAppConstant.LANG.getText("trip_limit_err_title"))
                                .setMessage(String.format(RFAppConstant.LANG.getText("trip_limit_err"), RFAppConstant.APP_NAME))
                                .setPositiveButton(RFAppConstant.LANG.getText("frag_congrats_done_button")) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()
                        } else if (RFUserProvider.currentUser().vehicles.size == 0) {
                            Log.d(TAG, "vehicles is empty..")
                            RxDialog.Builder(activity!!)
                                .setTitle(RFAppConstant.LANG.getText("main_fragment_no_vehicle_title"))
                                .setMessage(RFAppConstant.LANG.getText("main_fragment_no_vehicle_message"))
                                .setPositiveButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_positive")) { dialog, _ ->
                                    dialog.dismiss()
                                    activity?.router?.push(VehicleFragment() as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)

                                }
                                .setNeutralButton(RFAppConstant.LANG.getText("main_fragment_no_vehicle_neutral")) { dialog, _ ->

                                    dialog.dismiss()

                                }
                                .create()
                                .show()
                        } else if (!preferredVehicle?.tvlStatus.isNullOrEmpty()) {
                            // This is the same status chain as in onError, but entry requires a
                            // non-empty tvlStatus. A Kotlin null status therefore skips the chain
                            // and reaches the final else below, and the "null" branch here only
                            // matches the literal text "null".
                            if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("0")
                            ) {


                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "main_fragment_no_vehicle_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            VehicleFragment() as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "main_fragment_no_vehicle_neutral"
                                        )
                                    ) { dialog, _ ->

                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("3")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_3_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_3_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("4")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_4_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_4_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("5")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_5_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_5_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("6")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_6_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_6_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("null")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else if (preferredVehicle != null && preferredVehicle.tvlStatus.toString()
                                    .equals("none")
                            ) {
                                //If the vehicle is inactive or deleted
                                //If vehicle data is empty

                                RFLog.d(TAG, "tvlStatus: ${preferredVehicle.tvlStatus}")

                                //RxDialog.Builder
                                RxDialog.Builder(activity!!)
                                    .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                    .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                    .setPositiveButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_positive"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()
                                        //Call change car
                                        activity?.router?.push(
                                            CarFragment().updateCarName(0) as Fragment,
                                            RFRouterHolder.Animation.RIGHT_SLIDE
                                        )
                                    }
                                    .setNeutralButton(
                                        RFAppConstant.LANG.getText(
                                            "tvl_status_0_neutral"
                                        )
                                    ) { dialog, _ ->
                                        dialog.dismiss()

                                    }
                                    .create()
                                    .show()
                            } else {

                                if (RFAppConstant.APP_CONFIG.bypassEntryCamera) {

                                    // Unlike the onError path, this confirmation sets a timeout of
                                    // 20 on the RxDialog and has a recovery branch for isInTrip.
                                    // Starting without the camera uses the closest incentive and
                                    // dummyCameraCaptureResult instead of verifyHOV.
                                    val dialog = RxDialog.Builder(activity!!)
                                        .setCancelable(true)
                                        .setTimeout(20)
                                        .setTitle(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_title"))
                                        .setPositiveButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_yes")) { dialog, _ ->

                                            dialog.dismiss()

                                            //if trip is recovered
                                            if (isInTrip) {
                                                // Yes on a recovered trip restores it instead of
                                                // starting a new one. recoveryData is
                                                // dereferenced with !! three times and context once,
                                                // so both must be non-null whenever isInTrip is
                                                // true, or this handler throws. Trip state is
                                                // restored first, then the incentive records for the
                                                // same tripId, and then the warning dialog is shown.
                                                Log.d(TAG, "isInTripppp: $isInTrip - Recover trip")

                                                //recover trip
                                                RFTripProvider.fromRecovery(context!!, recoveryData!!)

                                                RFIncentiveProvider.fromRecovery(
                                                    recoveryData!!.tripId,
                                                    recoveryData!!.records
                                                )

                                                //show dialog warning
                                                RxDialog.Builder(
                                                    activity!!,
                                                    if ((activity != null) && (!activity!!.isDayTime)) R.style.DialogNightTheme else R.style.DialogDayTheme
                                                )
                                                    .setTitle(RFAppConstant.LANG.getText("recovered_from_another_device_title"))
                                                    .setMessage(
                                                        RFAppConstant.LANG.getText("recovered_from_another_device_desc")
                                                    )
                                                    .setPositiveButton(RFAppConstant.LANG.getText("confirm_understanding_action")) { rDialog, _ -> rDialog.dismiss() }
                                                    .create()
                                                    .show()
                                            } else {
                                                // Same reset as before every other fresh start, so
                                                // only the recovery branch above keeps recovered
                                                // locations.
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                startTripWithoutCamera(incentive, dummyCameraCaptureResult)

                                            }


                                        }.setNegativeButton(RFAppConstant.LANG.getText("start_trip_occupancy_confirmation_no")) { dialog, _ -> dialog.dismiss() }.create()

                                    dialog.show()

                                } else {

                                    // When the stored video-dialog flag is true, the video step is
                                    // skipped and the flow goes straight to the camera permission
                                    // check. When it is false, playVideo has to return true first.
                                    val isCameraPermissionEnabled = RFPreferenceProvider.loadVideoDialog(RFApplication.INSTANCE)

                                    // This is computed once, before any video plays. It uses the
                                    // same all-granted rule as the start of onMainAction, so an
                                    // empty or missing permission map counts as not granted.
                                    val isPermissionGranted = activity?.let { it.hasPermissions(interactor.getCameraPermissions())?.values?.reduceOrNull { acc, granted -> acc && granted } } ?: false

                                    if (isCameraPermissionEnabled) {
                                        if (!isPermissionGranted) {
                                            showPermissionInstruction(cameraPermissions)
                                        } else {
                                            startLocationFromTripRecovery = DoubleArray(0)
                                            currentLocationFromTripRecovery = DoubleArray(0)
                                            verifyHOV(incentiveInRange)
                                        }
                                    } else {
                                        // The result is compared with == true, so both false and
                                        // null stop the flow here, without a permission check or a
                                        // start. Only an explicit true continues to the camera
                                        // check.
                                        if (playVideo(incentiveInRange) == true) {
                                            if (!isPermissionGranted) {
                                                showPermissionInstruction(cameraPermissions)
                                            } else {
                                                startLocationFromTripRecovery = DoubleArray(0)
                                                currentLocationFromTripRecovery = DoubleArray(0)
                                                verifyHOV(incentiveInRange)
                                            }
                                        }
                                    }
                                }
                            }


                        } else {
                            // Reached when there is no preferred vehicle, or its tvlStatus is null
                            // or empty. This shows the status-0 texts and offers CarFragment.
                            RFLog.d(TAG, "tvlStatus: isNullOrEmpty()")
                            Log.d(TAG, "tvlStatus: isNullOrEmpty()")

                            //RxDialog.Builder
                            RxDialog.Builder(activity!!)
                                .setTitle(RFAppConstant.LANG.getText("tvl_status_0_title"))
                                .setMessage(RFAppConstant.LANG.getText("tvl_status_0_desc"))
                                .setPositiveButton(
                                    RFAppConstant.LANG.getText(
                                        "tvl_status_0_positive"
                                    )
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    //Call change car
                                    activity?.router?.push(
                                        CarFragment().updateCarName(0) as Fragment,
                                        RFRouterHolder.Animation.RIGHT_SLIDE
                                    )
                                }
                                .setNeutralButton(
                                    RFAppConstant.LANG.getText(
                                        "tvl_status_0_neutral"
                                    )
                                ) { dialog, _ ->
                                    dialog.dismiss()

                                }
                                .create()
                                .show()


                        }
                    }

                    // Values emitted by checkSurveyStatus are ignored. Only completion or error
                    // drives the flow.
                    override fun onNext(s: String) {

                    }
                })
        }

    }

    /**
     * Only surveyLink and isDailyLimitAchieved are cleared here. The other flags keep their
     * previous values whenever the response leaves them null.
     */
    private fun checkSurveyStatus(): Observable<String> {
        surveyLink = ""
        isDailyLimitAchieved = false
        RFLog.d(TAG, "checkSurveyStatus")
        val taskRequest = RFHttpsProvider.get()
            .checkSurveyStatus(RFUserProvider.currentUser().userId, RFAppConstant.REGION)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

        // This map runs on an io thread because of observeOn, so the presenter fields below are
        // written off the main thread.
        return taskRequest.map {
            if (it.isInactiveUser != null) {
                Log.d(TAG, "response isInactiveUser: ${it.isInactiveUser}")
                isInactiveUser = it.isInactiveUser!!
            }
            if (it.isPromoAchieved != null) {
                Log.d(TAG, "response isPromoAchieved: ${it.isPromoAchieved}")
                isPromoAchieved = it.isPromoAchieved!!
            }
            if (it.isDailyLimitAchieved != null) {
                Log.d(TAG, "response isDailyLimitAchieved: ${it.isDailyLimitAchieved}")
                isDailyLimitAchieved = it.isDailyLimitAchieved!!
            }
            if (it.isProgramExpired != null) {
                Log.d(TAG, "response isProgramExpired: ${it.isProgramExpired}")
                isProgramExpired = it.isProgramExpired!!
            }
            if (it.isNextProgramSignedUp != null) {
                Log.d(TAG, "response isNextProgramSignedUp: ${it.isNextProgramSignedUp}")
                isNextProgramSignedUp = it.isNextProgramSignedUp!!
            }
            // Body and title are copied only alongside a non-empty link, so an empty link keeps
            // the previous body and title.
            if (!it.surveyLink.isNullOrEmpty()) {
                Log.d(TAG, "response surveyLink: ${it.surveyLink}")
                surveyLink = it.surveyLink.toString()
                surveyBody = it.surveyBody.toString()
                surveyTitle = it.surveyTitle.toString()
            }

            // Unlike the flags above, these two are always overwritten. A response without a trip
            // sets recoveryData to null.
            isInTrip = it.isInTrip
            recoveryData = it.trip
            Log.d(TAG,"checkSurveyStatus: isInTrip - ${it.isInTrip}")
            it.toString()
        }
    }

    /**
     * Fields change only when the server reports an active trip. Otherwise earlier recovery values
     * stay.
     */
    private fun checkTripRecovery(): Observable<String> {

        val taskRequest = RFHttpsProvider.get()
            .recoveryTripCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

        return taskRequest.map {
            if (it.isInTrip) {
                // A missing trip gives "" and zero-length arrays rather than null.
                tripDateModifiedOn = it.trip?.lastModified ?: ""
                startLocationFromTripRecovery = it.trip?.startLocation ?: DoubleArray(0)
                currentLocationFromTripRecovery = it.trip?.currentLocation ?: DoubleArray(0)
                RFLog.d(TAG, "checkTripRecovery - isInTrip: ${it.isInTrip}")
            }
            it.toString()
        }
    }

    /**
     * deviceLanguageOnCheckProfile, lastDevice and faceSimilarityThreshold hold state from the most
     * recent profile check. They are set only by checkProfile's mapping step.
     */
    // Loads the user's profile, keeps the face threshold and language, writes the
    // region config file and copies the profile's config settings into the app config.
    private fun checkProfile(): Observable<Float> {

        RFLog.d("MainPresenter", "checkProfile for ${RFUserProvider.currentUser().userId}")
        // Both the request and the map body run on the io scheduler, so the file work stays off
        // the main thread. The fields below are written from that thread.
        return RFHttpsProvider
            .get()
            .getUserProfileCall(RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { response: ProfileHttp.Response.Download ->

                response.faceSimilarityThreshold?.let {
                    // This is updated only when the response carries a value. Otherwise the
                    // previous value, initially 0f, stays.
                    faceSimilarityThreshold = it
                    RFLog.d(
                        "MainPresenter",
                        "response.faceSimilarityThreshold: " + response.faceSimilarityThreshold
                    )
                }

                // This is overwritten on every call. It becomes null when deviceList is null or
                // empty, so an earlier device is not kept. With three devices, the third is taken.
                lastDevice = response.deviceList?.lastOrNull()

                if (lastDevice != null) {
                    Log.d(
                        "MainPresenter",
                        "lastDevice: ${lastDevice?.deviceId} - ${lastDevice?.lastLogin} - ${lastDevice?.model}"
                    )
                }

                Log.d("MainPresenter", "checkProfile - language: ${response.language}")
                // This can be set to null when the response has no language, replacing an earlier
                // value.
                deviceLanguageOnCheckProfile = response.language

                val regionConfigFile = File(activity?.cacheDir, "region_config.metadata")

                // Deleting and recreating means each call starts from an empty file, with no
                // content left over from a previous write.
                if (regionConfigFile.exists())
                    regionConfigFile.delete()

                regionConfigFile.createNewFile()

                val fos = FileOutputStream(regionConfigFile)
                val osw = OutputStreamWriter(fos)
                // APP_CONFIG is serialised here, before the block below copies in this response's
                // settings, so the file holds the config as it stood before this call. Moving the
                // write after the copy would change what the file contains.
                osw.append(Gson().toJson(RFAppConstant.APP_CONFIG))
                osw.close()
                RFLog.d("MainPresenter", "regionConfigFile- ${regionConfigFile.name}")
                Log.d("MainPresenter", "regionConfigFile- ${regionConfigFile.name}")
                val profileConfig = Gson().toJson(RFAppConstant.PROFILE_CONFIG).toString()

                RFLog.d("MainPresenter", "profileConfig: $profileConfig")
                RFLog.d("MainPresenter", "regionConfigFile- bypassEntryCamera: ${RFAppConstant.APP_CONFIG.bypassEntryCamera}")
                Log.d("MainPresenter", "regionConfigFile- bypassEntryCamera: ${RFAppConstant.APP_CONFIG.bypassEntryCamera}")

                // PROFILE_CONFIG is replaced as a whole, including any null fields. APP_CONFIG
                // fields are copied one by one, and only when non-null, so a setting missing from
                // this response keeps its earlier value.
                response.configSettings?.let { configurationSettings ->
                    RFAppConstant.PROFILE_CONFIG = configurationSettings

                    configurationSettings.version?.let { RFAppConstant.APP_CONFIG.version = it }
                    configurationSettings.proximityEnabled?.let { RFAppConstant.APP_CONFIG.proximityEnabled = it }
                    configurationSettings.facecountEnabled?.let { RFAppConstant.APP_CONFIG.facecountEnabled = it }
                    configurationSettings.liteVersionEnabled?.let { RFAppConstant.APP_CONFIG.liteVersionEnabled = it }
                    configurationSettings.transponderRequired?.let { RFAppConstant.APP_CONFIG.transponderRequired = it }
                    configurationSettings.licensePlateRequired?.let { RFAppConstant.APP_CONFIG.licensePlateRequired = it }
                    configurationSettings.isProfileEditable?.let { RFAppConstant.APP_CONFIG.isProfileEditable = it }
                    configurationSettings.tripTransponderUpdatable?.let { RFAppConstant.APP_CONFIG.tripTransponderUpdatable = it }
                    configurationSettings.scheduleWeeklyEnabled?.let { RFAppConstant.APP_CONFIG.scheduleWeeklyEnabled = it }
                    configurationSettings.scheduleOneTimeEnabled?.let { RFAppConstant.APP_CONFIG.scheduleOneTimeEnabled = it }
                    configurationSettings.editProfileVerification?.let { RFAppConstant.APP_CONFIG.editProfileVerification = it }
                    configurationSettings.profilePictureRequired?.let { RFAppConstant.APP_CONFIG.profilePictureRequired = it }
                    configurationSettings.enableSitNGo?.let { RFAppConstant.APP_CONFIG.enableSitNGo = it }
                    configurationSettings.maskDetectEnabled?.let { RFAppConstant.APP_CONFIG.maskDetectEnabled = it }
                    configurationSettings.sunglassesDetectEnabled?.let { RFAppConstant.APP_CONFIG.sunglassesDetectEnabled = it }
                    configurationSettings.forceGroupShotAtEnd?.let { RFAppConstant.APP_CONFIG.forceGroupShotAtEnd = it }
                    configurationSettings.allowRegistration?.let { RFAppConstant.APP_CONFIG.allowRegistration = it }
                    configurationSettings.touchInterceptDelay?.let { RFAppConstant.APP_CONFIG.touchInterceptDelay = it }
                    configurationSettings.faceExtremeThreshold?.let { RFAppConstant.APP_CONFIG.faceExtremeThreshold = it }
                    configurationSettings.faceWarningThreshold?.let { RFAppConstant.APP_CONFIG.faceWarningThreshold = it }
                    configurationSettings.faceDifferentiateThreshold?.let { RFAppConstant.APP_CONFIG.faceDifferentiateThreshold = it }
                    configurationSettings.faceSimilarityThreshold?.let { RFAppConstant.APP_CONFIG.faceSimilarityThreshold = it }
                    configurationSettings.faceGroupingThreshold?.let { RFAppConstant.APP_CONFIG.faceGroupingThreshold = it }
                    configurationSettings.faceSmilingThreshold?.let { RFAppConstant.APP_CONFIG.faceSmilingThreshold = it }
                    configurationSettings.realfaceMethod?.let { RFAppConstant.APP_CONFIG.realfaceMethod = it }
                    configurationSettings.displaySurveySideMenu?.let { RFAppConstant.APP_CONFIG.displaySurveySideMenu = it }
                    configurationSettings.blurFacesInGroupShot?.let { RFAppConstant.APP_CONFIG.blurFacesInGroupShot = it }
                    configurationSettings.bypassEntryCamera?.let { RFAppConstant.APP_CONFIG.bypassEntryCamera = it }
                    configurationSettings.sendLogFile?.let { RFAppConstant.APP_CONFIG.sendLogFile = it }
                    configurationSettings.sideMenuItems?.let { RFAppConstant.APP_CONFIG.sideMenuItems = it }
                    configurationSettings.verifyFailedCount?.let { RFAppConstant.APP_CONFIG.verifyFailedCount = it }
                    configurationSettings.sendCarpoolDistance?.let { RFAppConstant.APP_CONFIG.sendCarpoolDistance = it }
                    configurationSettings.tAndCUrl?.let { RFAppConstant.APP_CONFIG.tAndCUrl = it }
                    configurationSettings.privacyUrl?.let { RFAppConstant.APP_CONFIG.privacyUrl = it }
                    configurationSettings.helpCenterUrl?.let { RFAppConstant.APP_CONFIG.helpCenterUrl = it }
                    configurationSettings.faqUrl?.let { RFAppConstant.APP_CONFIG.faqUrl = it }
                    configurationSettings.contactUsUrl?.let { RFAppConstant.APP_CONFIG.contactUsUrl = it }
                    configurationSettings.externalAccountUrl?.let { RFAppConstant.APP_CONFIG.externalAccountUrl = it }
                    configurationSettings.inviteOnlyUrl?.let { RFAppConstant.APP_CONFIG.inviteOnlyUrl = it }
                    configurationSettings.passwordPatterns?.let { RFAppConstant.APP_CONFIG.passwordPatterns = it }
                    configurationSettings.transponderPatterns?.let { RFAppConstant.APP_CONFIG.transponderPatterns = it }
                    configurationSettings.licencePlatePatterns?.let { RFAppConstant.APP_CONFIG.licencePlatePatterns = it }
                    configurationSettings.transponderFormat?.let { RFAppConstant.APP_CONFIG.transponderFormat = it }
                    configurationSettings.noAuditAutoClose?.let { RFAppConstant.APP_CONFIG.noAuditAutoClose = it }
                    configurationSettings.imageless?.let { RFAppConstant.APP_CONFIG.imageless = it }
                    configurationSettings.sendSignature?.let { RFAppConstant.APP_CONFIG.sendSignature = it }
                    configurationSettings.realnessThreshold?.let { RFAppConstant.APP_CONFIG.realnessThreshold = it }
                    configurationSettings.realnessValidCount?.let { RFAppConstant.APP_CONFIG.realnessValidCount = it }
                    configurationSettings.realnessSampleTotal?.let { RFAppConstant.APP_CONFIG.realnessSampleTotal = it }
                    configurationSettings.tripStrategyLevel?.let { RFAppConstant.APP_CONFIG.tripStrategyLevel = it }
                    configurationSettings.faceMinPercentageEntry?.let { RFAppConstant.APP_CONFIG.faceMinPercentageEntry = it }
                    configurationSettings.faceMinPercentageExit?.let { RFAppConstant.APP_CONFIG.faceMinPercentageExit = it }
                    configurationSettings.faceLuminosityThreshold?.let { RFAppConstant.APP_CONFIG.faceLuminosityThreshold = it }
                    configurationSettings.cameraTimeoutBase?.let { RFAppConstant.APP_CONFIG.cameraTimeoutBase = it }
                    configurationSettings.cameraTimeoutFactor?.let { RFAppConstant.APP_CONFIG.cameraTimeoutFactor = it }
                    configurationSettings.entryRealnessControl?.let { RFAppConstant.APP_CONFIG.entryRealnessControl = it }
                    configurationSettings.trackingClass?.let { RFAppConstant.APP_CONFIG.trackingClass = it }
                    configurationSettings.sendGroupshotCtrl?.let { RFAppConstant.APP_CONFIG.sendGroupshotCtrl = it }
                    configurationSettings.maxDetectQuantity?.let { RFAppConstant.APP_CONFIG.maxDetectQuantity = it }
                    configurationSettings.appDisabledInMotion?.let { RFAppConstant.APP_CONFIG.appDisabledInMotion = it }
                    configurationSettings.allowRequestCredit?.let { RFAppConstant.APP_CONFIG.allowRequestCredit = it }
                    configurationSettings.adHocOnly?.let { RFAppConstant.APP_CONFIG.adHocOnly = it }
                    configurationSettings.allowOfflineTrip?.let { RFAppConstant.APP_CONFIG.allowOfflineTrip = it }
                    configurationSettings.reverifyRetryCount?.let { RFAppConstant.APP_CONFIG.reverifyRetryCount = it }
                    configurationSettings.isVehicleEditable?.let { RFAppConstant.APP_CONFIG.isVehicleEditable = it }
                    configurationSettings.enableTripLiveUpdate?.let { RFAppConstant.APP_CONFIG.enableTripLiveUpdate = it }
                    configurationSettings.tipsheetOnboarding?.let { RFAppConstant.APP_CONFIG.tipsheetOnboarding = it }
                    configurationSettings.tipsheetVerify?.let { RFAppConstant.APP_CONFIG.tipsheetVerify = it }
                    configurationSettings.tipsheetReverify?.let { RFAppConstant.APP_CONFIG.tipsheetReverify = it }
                    configurationSettings.realnessCurveBase?.let { RFAppConstant.APP_CONFIG.realnessCurveBase = it }
                    configurationSettings.realnessScoreShift?.let { RFAppConstant.APP_CONFIG.realnessScoreShift = it }
                    configurationSettings.realnessScoreShiftAndroid?.let { RFAppConstant.APP_CONFIG.realnessScoreShiftAndroid = it }
                    configurationSettings.offlineTripExpiryTimeLimit?.let { RFAppConstant.APP_CONFIG.offlineTripExpiryTimeLimit = it }
                    configurationSettings.numberOfOfflineTripsAllowed?.let { RFAppConstant.APP_CONFIG.numberOfOfflineTripsAllowed = it }
                    configurationSettings.endTripInactivityTimer?.let { RFAppConstant.APP_CONFIG.endTripInactivityTimer = it }
                    configurationSettings.endTripReminderPromptTimer?.let { RFAppConstant.APP_CONFIG.endTripReminderPromptTimer = it }
                    configurationSettings.helpMenuItems?.let { RFAppConstant.APP_CONFIG.helpMenuItems = it }
                }

                // Every successful response emits 0f, not the threshold just read. Callers get the
                // results through the fields and RFConstant, and must read them only after this
                // emission. An exception thrown above, such as a failed file write, ends the
                // stream with onError instead.
                return@map 0f
            }
    }

    /**
     * Emits true once the server accepts the call, so callers learn only success or failure.
     */
    private fun updateProfileLanguage(): Observable<Boolean> {
        RFLog.d(TAG, "updateProfileLanguage for ${RFUserProvider.currentUser().userId} to ${Locale.getDefault().language}")
        return RFHttpsProvider.get().updateProfileLanguageCall(RFUserProvider.currentUser().userId, Locale.getDefault().language).subscribeOn(
            Schedulers.io()).observeOn(Schedulers.io()).map { true }
    }

    private fun signUpUserNextRound(): Observable<Boolean> {
        RFLog.d(TAG, "signUpUserNextRound for ${RFUserProvider.currentUser().userId}")
        return RFHttpsProvider.get().signUpUserNextRound(RFUserProvider.currentUser().userId).subscribeOn(
            Schedulers.io()).observeOn(Schedulers.io()).map { true }
    }

    /**
     * Loads the vehicles cached in vehicles.rfv into the current user first, so they are available
     * before the network reply. A missing or unreadable file raises an IOException, which is
     * logged and skipped.
     */
    private fun checkVehicles(): Observable<ArrayList<VehicleInfo>> {
        RFLog.d(TAG, "checkVehicles")
        val dir = context!!.filesDir
        val file = File(dir, "vehicles.rfv")
        try {
            val fileIn = FileInputStream(file)
            val `in` = ObjectInputStream(fileIn)
            // A TypeToken keeps the generic element type, which would otherwise be lost to
            // erasure, so Gson builds VehicleInfo items.
            val type = object: TypeToken<ArrayList<VehicleInfo?>?>(){}.type
            val vehicleList = Gson().fromJson<ArrayList<VehicleInfo>>(`in`.readObject() as String, type)
            `in`.close()
            fileIn.close()
            RFUserProvider.currentUser().vehicles = vehicleList
        } catch (i: IOException) {
            RFLog.d(TAG, "vehicleList : ${i.printStackTrace()}")
            i.printStackTrace()
        }

        // The network list replaces the cached one in memory and on disk. Null vehicles are stored
        // and emitted as an empty list.
        return RFHttpsProvider.get().getUserVehicleCall(RFUserProvider.currentUser().userId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map { vehicleListResponse ->
                RFUserProvider.currentUser().vehicles = vehicleListResponse.vehicles?:ArrayList()
                // The file holds the Gson JSON as one serialized String, the same format that is
                // read back when the cache is loaded.
                val gson = Gson().toJson(vehicleListResponse.vehicles?:ArrayList<VehicleInfo>())
                val dir = context!!.filesDir
                val file = File(dir, "vehicles.rfv")
                try {
                    val fileOut = FileOutputStream(file)
                    val out = ObjectOutputStream(fileOut)
                    out.writeObject(gson)
                    out.close()
                    fileOut.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                vehicleListResponse.vehicles?:ArrayList()
            }
    }

    /**
     * Without an activity this emits nothing and reports true, so the caller's chain can go on.
     * Only popups whose trigger equals where and whose type is "text" count.
     */
    private fun checkDeliverMsg(where:String): Observable<Boolean> {
        if(activity == null) {
            return Observable.just(true)
        }

        return Observable.create<Boolean> { emitter ->
            RFLog.d(TAG, "check delivery message")
            val matching = RFUserProvider.currentUser().deliverPopups.filter { it.trigger==where }
            val filteredTextTypes = matching.filter { it.type == "text"}
            if (filteredTextTypes.isNotEmpty()) {
                RFLog.d(TAG, "display delivery message")

                val onDismissListener = object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        signUpUserNextRound().subscribe(object : Observer<Boolean> {
                            override fun onSubscribe(d: Disposable) {/*Not Used*/
                            }

                            override fun onError(e: Throwable) {
                                RFLog.e(
                                    TAG,
                                    "failed to sign up to the program"
                                )
                            }

                            override fun onNext(t: Boolean) {
                                // A successful sign-up runs this check again for the "SIGNUP"
                                // trigger, so popups tied to signing up follow in a chain.
                                if (t) {
                                    checkDeliverMsg("SIGNUP").subscribe(
                                        object : Observer<Boolean> {
                                            override fun onSubscribe(d: Disposable) {/*Not Used*/
                                            }

                                            override fun onError(e: Throwable) {
                                                RFLog.e(
                                                    TAG,
                                                    "failed to sign up to the program"
                                                )
                                            }

                                            override fun onNext(t: Boolean) {/*Not Used*/
                                            }

                                            override fun onComplete() {/*Not Used*/
                                            }
                                        })
                                }
                            }

                            override fun onComplete() {/*Not Used*/
                            }
                        })
                    }
                }

                // The dismiss handler is called right away with a null dialog, so the sign-up
                // request starts as soon as a matching text popup is found.
                onDismissListener.onDismiss(null)
            } else {
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
    }

    /**
     * An empty list shows a prompt to add a vehicle and fails with DataDoNotExistException. One
     * vehicle is emitted with no dialog. Several vehicles open a non-cancelable picker, so the
     * stream completes only after a pick.
     */
    private fun selectVehicle(): Observable<VehicleInfo> {
        return interactor.getVehicles()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).flatMap {
                    vehicles ->
                when {
                    vehicles.isEmpty() -> {
                        RxDialog.Builder(activity!!)
                            .setMessage(RFAppConstant.LANG.getText("frag_main_verify_hov_missing_vehicle"))
                            .setPositiveButton(RFAppConstant.LANG.getText("frag_main_verify_hov_missing_vehicle_proceed")) { dialogInterface: DialogInterface, _: Int ->
                                activity?.router?.push(VehicleFragment())
                                dialogInterface.dismiss()
                            }
                            .setNegativeButton(RFAppConstant.LANG.getText("frag_main_verify_hov_missing_vehicle_cancel")) { dialogInterface: DialogInterface, _: Int ->
                                dialogInterface.dismiss()
                            }.create().show()
                        return@flatMap Observable.error(DataDoNotExistException("no vehicle"))
                    }
                    vehicles.size == 1 -> return@flatMap Observable.just(vehicles.first())
                    else -> return@flatMap Observable.create { emitter: ObservableEmitter<VehicleInfo> ->
                            val context = this.activity ?: run {
                                emitter.onNext(vehicles.first())
                                emitter.onComplete()
                                return@create
                            }

                            // A reference lets the row click handler (VehicleRenderer) reach the
                            // dialog that the same expression is still building.
                            val selectVehicleDialog = Ref.ObjectRef<RxDialog>()
                            selectVehicleDialog.element = RxDialog.Builder(context)
                                .setTitle(RFAppConstant.LANG.getText("frag_main_list_start_select_vehicle_title"))
                                .setView(SimpleListView(context)
                                    .attachData(vehicles, VehicleRenderer(context, selectVehicleDialog, emitter)))
                                .setCancelable(false)
                                .create()
                            selectVehicleDialog.element.show()
                        }
                }
            }
    }

    /**
     * Progress arrives as a Pair of Longs and is only logged. Errors are logged and not passed on.
     */
    private fun uploadFileToS3(file: File, tripId:String, fileName:String) {
        Log.d(TAG, "S3UploadLogs - uploadFileToS3 called... ")
        AWSProvider.get(context!!).uploadEntryAuditFailFileObservable(this.context!!, tripId, file, fileName)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<Long,Long>> {
                override fun onSubscribe(d: Disposable) {/*Not Used*/
                }

                override fun onNext(upProgress: Pair<Long,Long>) {
                    Log.d(TAG, "S3UploadLogs - onNext - $upProgress")
                }

                override fun onError(e: Throwable) {
                    Log.d(TAG, "S3UploadLogs - onError - ${e.message}")
                }

                override fun onComplete() {
                    Log.d(TAG, "S3UploadLogs - onComplete. ")
                }
            })
    }

    /**
     * Shows the first-run video. Once it is dismissed, VideoDismissListener saves that it was
     * seen and goes on to the camera permission check and verifyHOV.
     */
    private fun playVideo(incentive: RFIncentive?):Boolean {
        val shouldShowRate2hr = Ref.BooleanRef()
        val videoDialog = VideoDialogFragment()
        videoDialog.show(activity!!.supportFragmentManager, "VideoDialogFragment")
        videoDialog.setDismissListener(VideoDismissListener(shouldShowRate2hr, this, incentive))
        return shouldShowRate2hr.element
    }

    /**
     * Splits on commas and trims each part, so "1.5, 2 ,3" gives [1.5, 2.0, 3.0]. An empty string
     * or a non-numeric part throws NumberFormatException.
     */
    fun stringToFloatArray(input: String): FloatArray {
        return input.split(",").map { it.trim().toFloat() }.toFloatArray()
    }

    fun verifyHOV(incentive: RFIncentive?) {
        val vehicle = when (RFUserProvider.currentUser().preferredVehicle) {
            // With no preferred vehicle the first registered vehicle is used, so this path needs
            // at least one entry in the user's vehicle list.
            null -> RFUserProvider.currentUser().vehicles[0]
            else -> RFUserProvider.currentUser().preferredVehicle
        }
        Log.d("MainPresenter", "verifyHOV getPreferredVehicleId: " + vehicle?.id +
                " model: " + vehicle?.model +"name: " + vehicle?.nickName + " plate: " + vehicle?.plateNumber)
        // Without GPS the flow stops before any trip state is reset, and the main action is
        // enabled again so the user can retry.
        if (!interactor.validGPSStatus()) { // gps isn't enabled
            val activity = activity ?: return
            // The night theme is used only when the activity reports it is not daytime. An unknown
            // result falls back to the day theme.
            RxDialog.Builder(activity as Context, if(activity?.isDayTime == false)R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create().show()
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }
        viewCtrl?.presentProcessing(true)
        // Per-trip flags are cleared and the current user's details are copied into shared state
        // before a new trip starts.
        RFConstant.autoCloseTrip = false
        RFConstant.eyeTestPassed = false
        RFConstant.isPolygonExited = false
        // This clears the previous trip's log. It throws if no context is available.
        RFLog.purgeTripLog(context!!)
        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false
        RFLog.d("MainPresenter", "verify_hov select vehicle")
        // The vehicle is picked on the main thread, the occupancy check runs on the IO scheduler,
        // and the trip-started message goes back on the main thread. The map keeps the occupancy
        // result instead of the message result.
        val disposable =
            this.selectVehicle()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap<Boolean>({ vehicle ->
                    interactor.verifyOccupancySDK(activity!! as AppCompatActivity, vehicle)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap<Boolean>({ passed ->
                    checkDeliverMsg("trip_started").map { _ ->
                        passed
                    }
                })
                .subscribe({
                        // On success the status view is refreshed from the interactor before the
                        // main action is enabled again.
                        val hovClosest = interactor.getIncentiveClosest()
                        val hovInRange = interactor.getIncentiveInRange()
                        viewCtrl?.presentStatus(
                            interactor.isTripExist,
                            interactor.getTripOccupancy(),
                            interactor.getAuditCandidates(2), hovClosest,
                            interactor.getIncentiveStatus(hovClosest),
                            hovInRange,
                            interactor.getIncentiveStatus(hovInRange)

                        )
                        viewCtrl?.setMainAction(true)
                        viewCtrl?.presentProcessing(false)
                }, { e ->
                    // handle these exception globally
                    if (e.isIOException()) {
                        viewCtrl?.presentProcessing(false)


                        // Without a context the error is treated as a non-Wi-Fi network error.
                        val isWifi = context?.let {
                            RFNetworkHolder(it).isWifiConnected()
                        } ?: false

                        val title = when (isWifi) {
                            true -> LANG.getText("general_error_wifi_title")
                            else -> LANG.getText("general_error_network_title")
                        }

                        val message = when (isWifi) {
                            true -> LANG.getText("general_error_wifi_desc")
                            else -> LANG.getText("general_error_network_desc")
                        }

                        val tr = RxDialog.Builder(activity!! as Context)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(
                                LANG.getText("general_error_network_retry")
                            ) { dialog, _ ->
                                dialog.dismiss()

                                // reduceOrNull returns null for an empty permission map, which
                                // falls back to false, so an empty permission set counts as not
                                // permitted, the same as a missing activity.
                                val cameraPermissions = interactor.getCameraPermissions()
                                // all requested camera permissions must be granted
                                val isPermitted = activity?.hasPermissions(cameraPermissions)?.values
                                    ?.reduceOrNull { acc, hasPermission -> acc && hasPermission } ?: false

                                if (!isPermitted) {
                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)

                                    showPermissionInstruction(cameraPermissions)
                                } else {
                                    // Retry reruns the whole flow with the same incentive,
                                    // including the GPS check and state reset, and adds a new
                                    // disposable.
                                    verifyHOV(incentive)
                                }
                            }
                            .setNeutralButton(
                                LANG.getText("general_error_network_dismiss")
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .create()
                        tr.show()
                        // The dialog message is also spoken aloud.
                        TTSProvider.get().speak(message)
                    }else if(!e.message.isNullOrBlank()){
                        RFLog.d("MainPresenter", "error message: ${e.message}")
                        viewCtrl?.presentProcessing(false)
                        // The survey dialog replaces the plain error dialog only when the stored
                        // trip-creation message matches and no survey popup is already shown.
                        if( RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible ){
                            showSurveyDialog(
                                "complete_survey_title",
                                "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title"
                            )
                            val speakText = LANG.getText("survey_cannot_create_trip")
                            TTSProvider.get().speak(speakText)
                        }else {
                            val tr = RxDialog.Builder(activity!! as Context)
                                .setMessage(e.message)
                                .setPositiveButton(
                                    LANG.getText("general_error_dismiss")
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .create()
                            tr.show()
                            e.message?.let { TTSProvider.get().speak(it) }
                        }
                    }

                    // This runs for every error, including non-IO errors with a blank message that
                    // show no dialog, so the status view and main action are always restored.
                    RFLog.e("MainPresenter", "onMainAction", e)
                    val hovClosest = interactor.getIncentiveClosest()
                    val hovInRange = interactor.getIncentiveInRange()
                    viewCtrl?.presentStatus(
                        interactor.isTripExist,
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2), hovClosest,
                        interactor.getIncentiveStatus(hovClosest),
                        hovInRange,
                        interactor.getIncentiveStatus(hovInRange)
                    )
                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                })
        // The subscription is kept with the presenter's other disposables. gcDisposable must be
        // initialised before this method is called.
        gcDisposable.add(disposable)
    }

    // Runs the occupancy check and, when an entry audit failure was answered,
    // uploads the day's log and a device metadata file for the current trip.
    private fun verifyHOVNow(incentive: RFIncentive?, captureResult: CaptureResult) {
        // Without valid GPS the check is skipped, and the main action is re-enabled so the user
        // can try again.
        if (!interactor.validGPSStatus()) {
            val currentActivity = activity ?: return
            // The night theme is used only when isDayTime returns false.
            RxDialog.Builder(currentActivity, if (activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create()
                .show()
            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }

        viewCtrl?.presentProcessing(true)

        RFLog.purgeTripLog(context!!)

        // The current user's fields are copied into RFConstant before the occupancy check is
        // subscribed.
        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false

        var selectedVehicle: VehicleInfo? = null
        // With no preferred vehicle, the first registered vehicle is used, so the user must have
        // at least one vehicle.
        selectedVehicle = if (RFUserProvider.currentUser().preferredVehicle == null) {
            RFUserProvider.currentUser().vehicles[0]
        } else {
            RFUserProvider.currentUser().preferredVehicle
        }
        Log.d("MainPresenter", "verifyHOVNow getPreferredVehicleId: " + selectedVehicle?.id + " model: " + selectedVehicle?.model + "name: " + selectedVehicle?.nickName + " plate: " + selectedVehicle?.plateNumber)


        // activity must be an AppCompatActivity here. Both subscribing and delivery run on the
        // main thread, so the callbacks can touch views directly.
        val d = interactor.verifyOccupancySDKNow(activity as AppCompatActivity, selectedVehicle!!, captureResult)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                // The status refresh runs on both success and failure, so the screen always shows
                // the latest trip and incentive state.
                viewCtrl?.presentStatus(interactor.isTripExist, interactor.getTripOccupancy(), interactor.getAuditCandidates(2), incentiveClosest, interactor.getIncentiveStatus(incentiveClosest), incentiveInRange, interactor.getIncentiveStatus(incentiveInRange))

                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)

                Log.d("MainPresenter", "S3UploadLogs - entryAuditFailAnswerStatus: " + RFConstant.entryAuditFailAnswerStatus + " entryAuditFailAnswerId: " +  RFConstant.entryAuditFailAnswerId)

                // The log and metadata uploads happen only after a successful check in which an
                // entry audit failure was answered.
                if (RFConstant.entryAuditFailAnswerStatus) {
                    Log.d("MainPresenter", "tripId: "+RFTripProvider.currentTrip()?.tripId)

                    val formatter = DateTimeFormatter.ofPattern("yyyy_MM_dd")
                    val formatted = LocalDateTime.now().format(formatter)
                    val tripId = RFTripProvider.currentTrip()?.tripId
                    // Dividing by 1073741824 (1024³) turns bytes into GiB, so 64424509440 bytes
                    // becomes 60.0.
                    val totalSpace: Double = (activity?.filesDir?.absoluteFile?.let { File(it.toString()).totalSpace }?.toDouble()!!/1073741824)
                    val free: Double = (activity?.filesDir?.absoluteFile?.let { File(it.toString()).freeSpace }?.toDouble()!!/1073741824)
                    val df = DecimalFormat("#.###")
                    // With "#.###" and CEILING, 12.3451 is written as "12.346", so the reported
                    // storage is rounded up, never down.
                    df.roundingMode = RoundingMode.CEILING
                    Log.d("MainPresenter", "S3UploadLogs -  formatted: " + formatted)
                    // Only the log named after today's date in yyyy_MM_dd form is kept. data[0]
                    // below needs that file to exist.
                    val data: List<File> = RFLog.loadSavedLog(activity!!).filter { it.name == formatted + ".log" }
                    Log.d("MainPresenter", "S3UploadLogs -  logFile: " + data)
                    Log.d("MainPresenter", "S3UploadLogs -  tripId: : " + RFTripProvider.currentTrip()?.tripId)

                    val gson = Gson()
                    val cacheDir: File = activity?.cacheDir!!
                    val metaDataFile = File(cacheDir, "phone_info.metadata")
                    // The file is deleted and recreated so it holds only this run's JSON, not text
                    // left from an earlier upload.
                    if (metaDataFile.exists()){
                        metaDataFile.delete()
                    }
                    metaDataFile.createNewFile()

                    val sdkInt: Int = Build.VERSION.SDK_INT
                    val manufacture: String? = Build.MANUFACTURER
                    val brand: String? = Build.BRAND
                    val model: String? = Build.MODEL
                    val osWriter = OutputStreamWriter(metaDataFile.outputStream())
                    osWriter.append(
                        gson.toJson(
                            mapOf(
                                "app_version" to RFConstant.APP_VERSION_NAME,
                                "app_version_code" to RFConstant.APP_VERSION_CODE,
                                "region_code" to RFConstant.REGION,
                                "environment" to "production",
                                "android_sdk" to sdkInt,
                                "manufacture" to  manufacture,
                                "brand" to brand,
                                "model" to model,
                                "available storage" to df.format(free) + "GB",
                                "total storage" to df.format(totalSpace) + "GB"
                            )
                        )
                    )
                    osWriter.close()
                    Log.d("MainPresenter", "S3UploadLogs -  metaDataFile: " + metaDataFile)
                    // Both uploads are named from the current trip id, e.g. id T gives "T_log.log"
                    // and "T_metadata.txt". tripId must be non-null here.
                    uploadFileToS3(data[0], tripId!!, tripId + "_log.log")
                    uploadFileToS3(metaDataFile, tripId, tripId + "_metadata.txt")
                }

            }, {
                if (it.isIOException()) {
                    viewCtrl?.presentProcessing(false)
                    // With no context, wifi counts as disconnected, so the general network error
                    // texts are shown.
                    val wifiConnected = context?.let { RFNetworkHolder(it) }?.isWifiConnected() ?: false
                    val title = RFAppConstant.LANG.getText(if (wifiConnected) "general_error_wifi_title" else "general_error_network_title")
                    val message = RFAppConstant.LANG.getText(if (wifiConnected) "general_error_wifi_desc" else "general_error_network_desc")
                    RxDialog.Builder(activity!!)
                        .setIcon(R.drawable.ic_offline)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(RFAppConstant.LANG.getText("general_error_network_retry")) { dialog, which ->
                            dialog.dismiss()
                            val permissions = interactor.getCameraPermissions()
                            // When the permission map is empty, reduceOrNull gives null, which
                            // counts as not granted, so no retry starts.
                            val hasPermissions = activity?.let { currentActivity -> currentActivity.hasPermissions(permissions) }?.values?.reduceOrNull { acc, b -> acc and b } ?: false
                            if (!hasPermissions) {
                                viewCtrl?.setMainAction(true)
                                viewCtrl?.presentProcessing(false)
                                showPermissionInstruction(permissions)
                            } else {
                                // The retry starts over through verifyHOV, and only after every
                                // camera permission has been granted.
                                verifyHOV(incentive)
                            }
                        }
                        .setNeutralButton(RFAppConstant.LANG.getText("general_error_network_dismiss")) { dialog, which ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                    TTSProvider.get().speak(message)
                } else {
                    val message = it.message
                    // A blank or null error message shows no dialog. The error is still logged and
                    // the status refreshed below.
                    if (!message.isNullOrBlank()) {
                        viewCtrl?.presentProcessing(false)
                        // The survey dialog is shown only if one is not already visible. Otherwise
                        // the error message is shown and spoken.
                        if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible) {
                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title")
                            TTSProvider.get().speak(RFAppConstant.LANG.getText("survey_cannot_create_trip"))
                        } else {
                            RxDialog.Builder(activity!!)
                                .setMessage(it.message)
                                .setPositiveButton(RFAppConstant.LANG.getText("general_error_dismiss")) { dialog, which ->
                                    dialog.dismiss()
                                }
                                .create()
                                .show()

                            // If createTripMsg is not survey_cannot_create_trip for popup then TTS
                            val msg = it.message
                            if (msg != null) {
                                TTSProvider.get().speak(msg)
                            }

                        }
                    }

                }

                RFLog.e("MainPresenter", "onMainAction", it)


                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                viewCtrl?.presentStatus(interactor.isTripExist, interactor.getTripOccupancy(), interactor.getAuditCandidates(2), incentiveClosest, interactor.getIncentiveStatus(incentiveClosest), incentiveInRange, interactor.getIncentiveStatus(incentiveInRange))

                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
            })

        // Kept in gcDisposable so this subscription can be disposed together with the presenter's
        // others.
        gcDisposable.add(d)
        // The stored capture is cleared once the check is subscribed, because it has already been
        // passed in as captureResult.
        RFConstant.cameraCaptureResult = null
    }

    private fun startAdHocTrip(incentive: RFIncentive?, captureResult: CaptureResult) {
        this.startAdHocTrip = true
        RFConstant.isAdHocTrip = true
        RFPreferenceProvider.saveAdHocState(context!!, true)
        Log.d("MainPresenter", "AdHocTrip: startAdHocTrip..")

        RFLog.d(
            "MainPresenter",
            "startAdHocTrip.. isTripExist: ${interactor.isTripExist} - Status- ${RFTripProvider.STATUS}"
        )

        RFConstant.reverificationStarted = false

        if (RFUserProvider.currentUser().vehicles.size != 0) {
            RFConstant.vehicleInfo = RFUserProvider.currentUser().vehicles[0]
        }

        if (enterPolygonDialog != null) {
            if (enterPolygonDialog!!.isShowing) {
                enterPolygonDialog!!.dismiss()
            }
        }

        if (!interactor.validGPSStatus()) {
            RxDialog.Builder(
                this.activity ?: return,
                if (activity != null && !activity!!.isDayTime)
                    R.style.DialogNightTheme
                else
                    R.style.DialogDayTheme
            )
                .setMessage("GPS not available")
                .create()
                .show()

            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        } else {

            viewCtrl?.presentProcessing(true)

            RFLog.purgeTripLog(context!!)

            RFConstant.name = "${RFUserProvider.currentUser().name}"
            RFConstant.email = "${RFUserProvider.currentUser().email}"
            RFConstant.phone = "${RFUserProvider.currentUser().phone}"
            RFConstant.userId = RFUserProvider.currentUser().userId

            RFConstant.hideHovPopup = false

            interactor.getIncentiveClosest()?.offers?.first()?.occReq

            val highestOccupancy = interactor.getAllIncentives()
                .flatMap { it.offers }
                .map { offer -> offer.occReq }
                .maxOrNull()

            RFLog.d("MainPresenter", "highestOccupancy:- $highestOccupancy")

            // For three-person offers, a placeholder capture with three blank images and empty audits is used
            val adhocTripResult = when {
                highestOccupancy == 3 -> {
                    CaptureResult(
                        listOf(
                            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        ),
                        emptyMap(),
                        mapOf(
                            0 to listOf(BioIdentityModel(0, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                            1 to listOf(BioIdentityModel(1, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                            2 to listOf(BioIdentityModel(2, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f))
                        ),
                        mapOf(
                            0 to tempSignature,
                            1 to tempSignature2,
                            2 to tempSignature3
                        ),
                        0,
                        true,
                        false,
                        null,
                        0.56f
                    )
                }
                else -> captureResult
            }

            val disp = interactor.verifyOccupancySDKNow(this.activity!! as AppCompatActivity, RFConstant.vehicleInfo!!, adhocTripResult)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val closest = interactor.getIncentiveClosest()
                    val inRange =interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(
                        interactor.isTripExist,
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        closest,
                        interactor.getIncentiveStatus(closest),
                        inRange,
                        interactor.getIncentiveStatus(inRange)
                    )

                    viewCtrl?.setMainAction(true)

                    viewCtrl?.presentProcessing(false)

                    val rfIncentiveProvider = RFIncentiveProvider.get()
                    rfIncentiveProvider.claimIncentive(
                        incentive!!,
                        RFTripProvider.currentTrip()!!,
                        RFConstant.rfLocation!!,
                        context!!,
                        0
                    )

                    RFTripProvider.currentTrip()?.onEvent(
                        "enter_reward_trigger_polygon",
                        incentive.name
                    )
                    Log.d("MainPresenter", "enter_reward_trigger_polygon: ${incentive.name}")


                    RFLog.d("MainPresenter", "incentivePopup- INCENTIVE_TRIGGERED")

                    val incentiveStatus = interactor.getIncentiveStatus(incentive)
                    val serviceMsg =
                        RFIncentiveProvider.get().getServiceMsg(incentive.id)
                    incentivePopupAvailable(incentive, incentiveStatus!!, serviceMsg)
                }, { e: Throwable ->
                    if (e.isIOException()) {
                        viewCtrl?.presentProcessing(false)

                        val isWifiConnected = context?.let { holder ->
                            RFNetworkHolder(holder).isWifiConnected
                        } ?: false

                        val title = LANG.getText(
                            if (isWifiConnected)
                                "general_error_wifi_title"
                            else
                                "general_error_network_title"
                        )

                        val message = LANG.getText(
                            if (isWifiConnected)
                                "general_error_wifi_desc"
                            else
                                "general_error_network_desc"
                        )

                        RxDialog.Builder(activity!!)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(LANG.getText("general_error_network_retry")) { d, _ ->
                                d.dismiss()
                                if (incentive != null && !startAdHocTrip && incentive.adhocEnabled) {
                                    startAdHocTrip(
                                        incentive,
                                        dummyCameraCaptureResult
                                    )
                                }
                            }
                            .setNeutralButton(LANG.getText("general_error_network_dismiss")) { d, _ -> d.dismiss() }
                            .create()
                            .show()

                        TTSProvider.get().speak(message)
                    } else {
                        if (e.message.isNullOrBlank().not()) {
                            viewCtrl?.presentProcessing(false)

                            if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
                                showSurveyDialog(
                                    "complete_survey_title",
                                    "survey_cannot_create_trip",
                                    "survey_cancel",
                                    "survey_yes_button_title")

                                var voiceMessage = LANG.getText("survey_cannot_create_trip")

                                TTSProvider.get().speak(voiceMessage)

                            } else {
                                if (activity!!.isRunning) {
                                    RxDialog.Builder(activity!!)
                                            .setMessage(e.message)
                                            .setPositiveButton(LANG.getText("general_error_dismiss")) { d, _ -> d.dismiss() }
                                            .create()
                                            .show()

                                    e.message?.let { msgVoice -> TTSProvider.get().speak(msgVoice) }
                                }
                            }
                        }
                    }

                    RFLog.e("MainPresenter", "onMainAction", e)

                    startAdHocTrip = false

                    val closest = interactor.getIncentiveClosest()
                    val inRange =interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(
                        interactor.isTripExist,
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        closest,
                        interactor.getIncentiveStatus(closest),
                        inRange,
                        interactor.getIncentiveStatus(inRange)
                    )

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                })
            gcDisposable.add(disp)

            RFConstant.cameraCaptureResult = null
        }
    }

    // This part starts a trip without the camera:
    // it checks GPS and occupancy, shows the ready-to-carpool dialog and handles errors from the start.
    private fun startTripWithoutCamera(incentive: RFIncentive?, cameraCaptureResult: CaptureResult) {
        RFLog.d(TAG, "startTripWithoutCamera..")
        Log.d(TAG, "startTripWithoutCamera..")

        RFConstant.reverificationStarted = false
        RFConstant.isPolygonExited = false

        if(RFUserProvider.currentUser().vehicles.isNotEmpty())
                RFConstant.vehicleInfo = RFUserProvider.currentUser().vehicles[0]


        enterPolygonDialog?.takeIf { it.isShowing }?.dismiss()

        if (!interactor.validGPSStatus()) {
            val context = activity ?: return
            RxDialog.Builder(context,
                if (activity?.isDayTime == false) R.style.DialogNightTheme else R.style.DialogDayTheme)
                .setMessage("GPS not available")
                .create()
                .show()

            viewCtrl?.setMainAction(true)
            viewCtrl?.presentProcessing(false)
            return
        }

        viewCtrl?.presentProcessing(true)
        RFLog.purgeTripLog(context!!)

        RFConstant.name = RFUserProvider.currentUser().name.toString()
        RFConstant.email = RFUserProvider.currentUser().email.toString()
        RFConstant.phone = RFUserProvider.currentUser().phone.toString()
        RFConstant.userId = RFUserProvider.currentUser().userId
        RFConstant.hideHovPopup = false

        val incentiveClosest = interactor.getIncentiveClosest()
        val occupancy = incentiveClosest?.offers?.first()?.occReq

        val highestOccupancy = interactor.getAllIncentives().flatMap { it.offers.map { it.occReq } }.maxOrNull()

        RFLog.d(TAG, "highestOccupancy: $highestOccupancy")

        // Placeholder capture with three occupants when an incentive asks for three riders
        val dummyCameraCaptureResult = if (highestOccupancy == 3) {
            CaptureResult(
                listOf(
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ),
                emptyMap(),
                mapOf(
                    0 to listOf(BioIdentityModel(0, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                    1 to listOf(BioIdentityModel(1, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f)),
                    2 to listOf(BioIdentityModel(2, Rect(0, 0, 0, 0), 0f, 0f, 0f, 0f, 0f, 0f))
                ),
                mapOf(
                    0 to tempSignature,
                    1 to tempSignature2,
                    2 to tempSignature3
                ),
                0,
                true,
                false,
                Pair(
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ),
                0.56f
            )
        } else {
            cameraCaptureResult
        }

        val vehicle = if (RFUserProvider.currentUser().preferredVehicle == null) {
            RFUserProvider.currentUser().vehicles[0]
        } else {
            RFUserProvider.currentUser().preferredVehicle!!
        }

        interactor.verifyOccupancySDKNow(
            activity!! as AppCompatActivity,
            vehicle,
            dummyCameraCaptureResult
        )

            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { statusCode ->
                    val incentiveClosest = interactor.getIncentiveClosest()
                    val allIncentive = interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(interactor.isTripExist,
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        incentiveClosest,
                        interactor.getIncentiveStatus(incentiveClosest),
                        allIncentive,
                        interactor.getIncentiveStatus(allIncentive))

                    viewCtrl?.setMainAction(true)

                    viewCtrl?.presentProcessing(false)
                    val dialog = Dialog(activity!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.dialog_custom_change_car)

                    val window: Window? = dialog.window

                    window?.setBackgroundDrawable(
                        ColorDrawable(
                            Color.TRANSPARENT
                        )
                    )

                    dialog.setOnDismissListener {

                    }

                    val preferredVehicle = RFUserProvider.currentUser().preferredVehicle
                    if (preferredVehicle != null) {
                        val textChange = dialog.findViewById<AppCompatTextView>(R.id.tv_car_name)
                        textChange.setTextColor(resHolder.colorTripStart.secondary)
                        textChange.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                        textChange.text = preferredVehicle.displayName
                    } else {
                        dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
                    }

                    dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
                        // Handle button click in Dialog
                        dialog.dismiss()
                        Log.d(TAG, "updateCarName: 1")
                        activity?.let {
                            it.router?.push(
                                CarFragment().updateCarName(
                                    4
                                ),
                                RFRouterHolder.Animation.RIGHT_SLIDE
                            )
                        }
                    }

                    val title = dialog.findViewById<AppCompatTextView>(R.id.tv_title)
                    title.setTextColor(resHolder.colorText.primary)
                    title.text = LANG.getText("frag_main_ready_carpool_title")

                    val message = dialog.findViewById<AppCompatTextView>(R.id.tv_message)
                    message.setTextColor(resHolder.colorText.primary)
                    message.text = LANG.getText("frag_main_ready_carpool_description")

                    val btnPositive = dialog.findViewById<AppCompatTextView>(R.id.btn_positive)
                    btnPositive.text = LANG.getText("frag_main_ready_carpool_confirmation_yes")

                    val btnNeutral = dialog.findViewById<AppCompatTextView>(R.id.btn_neutral)

                    val btnNegative = dialog.findViewById<AppCompatTextView>(R.id.btn_negative)

                    btnPositive.setOnClickListener {
                        dialog.dismiss()
                    }
                    btnNeutral.setOnClickListener {
                        dialog.dismiss()
                    }
                    btnNeutral.visibility = View.GONE
                    btnNegative.visibility = View.GONE
                    val timer = Timer()
                    timer.schedule(
                        object : TimerTask() {
                            override fun run() {
                                if (dialog.isShowing) dialog.dismiss()
                                timer.cancel()
                            }
                        }, CONFIRM_TRIP_TIMEOUT
                    )

                    dialog.show()
                },
                { error ->

                    if (error.isIOException()) {
                        viewCtrl?.presentProcessing(false)
                        val hasWifi = context?.let { RFNetworkHolder(it).isWifiConnected } ?: false

                        val errorTitle = LANG.getText(
                            if (hasWifi) "general_error_wifi_title" else "general_error_network_title"
                        )

                        val errorMessage = LANG.getText(
                            if (hasWifi) "general_error_wifi_desc" else "general_error_network_desc"
                        )

                        RxDialog.Builder(activity!!)
                            .setIcon(R.drawable.ic_offline)
                            .setTitle(errorTitle)
                            .setMessage(errorMessage)
                            .setPositiveButton(
                                LANG.getText("general_error_network_retry")
                            ) { dialog, _ ->
                                dialog.dismiss()
                                startTripWithoutCamera(
                                    incentiveClosest,
                                    dummyCameraCaptureResult
                                )
                            }
                            .setNeutralButton(
                                LANG.getText("general_error_network_dismiss")
                            ) { dialog, _ -> dialog.dismiss() }
                            .create()
                            .show()
                        TTSProvider.get().speak(errorMessage)
                    } else if (error.message.isNullOrBlank().not()) {
                        viewCtrl?.presentProcessing(false)
                        if (RFConstant.createTripMsg == "survey_cannot_create_trip" && !isSurveyPopupVisible && !RFConstant.isAdHocTrip) {
                            showSurveyDialog(
                                "complete_survey_title",
                                "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title"
                            )

                            val message =
                                LANG.getText("survey_cannot_create_trip")

                            TTSProvider.get().speak(message)
                        } else if (activity!!.isRunning) {
                            RxDialog.Builder(activity!!)
                                .setMessage(error.message)
                                .setPositiveButton(
                                    LANG.getText("general_error_dismiss")
                                ) { dialog, _ -> dialog.dismiss() }
                                .create()
                                .show()


                            error.message?.let { it1 ->
                                TTSProvider.get().speak(it1)
                            }
                        }
                    }
                    RFLog.e(TAG, "onMainAction", error)

                    val incentiveClosest = interactor.getIncentiveClosest()
                    val allIncentive = interactor.getIncentiveInRange()

                    viewCtrl?.presentStatus(interactor.isTripExist,
                        interactor.getTripOccupancy(),
                        interactor.getAuditCandidates(2),
                        incentiveClosest,
                        interactor.getIncentiveStatus(incentiveClosest),
                        allIncentive,
                        interactor.getIncentiveStatus(allIncentive))

                    viewCtrl?.setMainAction(true)
                    viewCtrl?.presentProcessing(false)
                }
            )
            .let(gcDisposable::add)

        RFConstant.cameraCaptureResult = null
    }

    /**
     * Shows a non-cancelable prompt that closes when a button or the change-car row is tapped, or
     * by itself after ten seconds.
     */
    internal fun readyToCarpool() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_custom_change_car)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnDismissListener {

        }
        // The change-car row is shown only when the user has a preferred vehicle. Otherwise it is
        // hidden, so its click handler at the row listener cannot fire.
        RFUserProvider.currentUser().preferredVehicle?.let {

            dialog.findViewById<AppCompatTextView>(R.id.tv_car_name).apply {
                setTextColor(resHolder.colorTripStart.secondary)
                paintFlags = Paint.UNDERLINE_TEXT_FLAG
                text = it.displayName
            }
        } ?: run {
            dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).visibility = View.GONE
        }


        // The dialog is dismissed before the car screen is pushed, so it does not stay over the
        // new page.
        dialog.findViewById<RelativeLayout>(R.id.rlChangeCar).setOnClickListener {
            dialog.dismiss()
            Log.d("MainPresenter", "updateCarName: 1")

            activity?.let { activity ->
                activity.let { activity -> activity.router }
                    ?.push(CarFragment().updateCarName(4) as Fragment, RFRouterHolder.Animation.RIGHT_SLIDE)
            }
        }

        dialog.findViewById<AppCompatTextView>(R.id.tv_title).apply {
            setTextColor(resHolder.colorText.primary)
            text = AppConstant.LANG.getText("frag_main_ready_carpool_title")
        }

        dialog.findViewById<AppCompatTextView>(R.id.tv_message).apply {
            setTextColor(resHolder.colorText.primary)
            text = AppConstant.LANG.getText("frag_main_ready_carpool_description")
        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_positive).apply {
            text = AppConstant.LANG.getText("frag_main_ready_carpool_confirmation_yes")
            setOnClickListener {
                dialog.dismiss()
            }

        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_neutral).apply {
            visibility = View.GONE
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.findViewById<AppCompatTextView>(R.id.btn_negative).apply {
            visibility = View.GONE
        }

        val timer = Timer()
        // Closes the dialog on its own after ten seconds
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (dialog.isShowing) dialog.dismiss()
                // The timer fires once. Cancelling it here ends its background thread, which would
                // otherwise stay alive.
                timer.cancel()
            }
        }, 10000)
        dialog.show()

    }

    /**
     * Clears the polygon, ad-hoc and survey flags, closes the trip through the interactor, then
     * refreshes the status whether the close succeeds or fails.
     */
    private fun endTrip(incentive: RFIncentive?, closeTripAfterAudit: Boolean) {
        RFLog.d(
            "MainPresenter",
            "endTrip - closeTripAfterAudit: $closeTripAfterAudit "
        )
        RFConstant.isPolygonEntered = false
        startAdHocTrip = false
        RFConstant.adHocWebSurveyCompleted = false
        isStatusCheckedOnAdHoc = false
        viewCtrl?.presentProcessing(true)
        // timeDistanceTimer stays null until onResume starts it, so it is cancelled with a safe
        // call.
        if (RFConstant.isAdHocTrip) {
            isTimeDistanceTimerRunning = false
            timeDistanceTimer?.cancel()
        }

        RxDialog.Builder(activity!!)
            .setMessage(AppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
        viewCtrl?.setMainAction(true)
        // Without an activity the trip is not closed, and the main action is left disabled.
        val activity = activity ?: run {
            viewCtrl?.setMainAction(false)
            return
        }
        // Closing and validation run off the main thread. Results come back on the main thread
        // because they update views.
        interactor.closeTripSDK(activity, closeTripAfterAudit)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // Trips closed after the audit wait for the validation of the trip
                if (closeTripAfterAudit) EndTripAuditMapper(closeTripAfterAudit, this@MainPresenter)(it)
                else Observable.just(Triple(true, "", Pair(0, 0)))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The same status refresh runs in the error branch, so the screen reflects
                // whatever trip state remains after either outcome.
                with(interactor) {
                    val incentiveClosest = getIncentiveClosest()
                    val incentiveInRange = getIncentiveInRange()
                    RFConstant.isPolygonExited = false
                    viewCtrl?.presentStatus(
                        isTripExist, getTripOccupancy(), getAuditCandidates(2),
                        incentiveClosest, getIncentiveStatus(incentiveClosest),
                        incentiveInRange, getIncentiveStatus(incentiveInRange)
                    )
                }

                // Relies on showingDialog being non-null whenever isDialogShowing is true.
                if (isDialogShowing) showingDialog!!.dismiss()

                // The dialog is dismissed and the flag is reset together, so later checks see no
                // end-trip dialog open.
                if (closeAdHocTripDialog != null && closeAdHocTripDialog?.isShowing == true) {
                    closeAdHocTripDialog?.dismiss()
                    isEndAdHocTripDialogShowing = false
                }

                RFConstant.adHocWebSurveyCompleted = false
                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
                //Saving 'is-ad-hoc-trip' fields to preferences
                RFConstant.isAdHocTrip = false
                // The preference is cleared as well, so a later launch does not restore the trip
                // as ad hoc.
                RFPreferenceProvider.saveAdHocState(context!!, false)

                // The survey and end-trip popups appear only for trips closed after the audit. The
                // survey is skipped when no survey URL is set or one is already visible.
                if (closeTripAfterAudit) {
                    if (AppConstant.surveyUrl.isNotEmpty() && !isSurveyPopupVisible) {
                        showSurveyDialog(
                            "survey_resp_required_title", "complete_survey_end_trip",
                            "survey_remind_later_title", "survey_yes_button_title"
                        )
                    }
                    if (!RFConstant.hideHovPopup) {
                        RFLog.d("MainPresenter", "endTripPopup - triple.first : ${it.first} ")
                        viewCtrl?.presentProcessing(false)
                        endTripPopup(it.first, it.second, it.third)
                        startAdHocTrip = false
                    }
                }
            }, {
                // Only a missing-pylon failure and network or timeout failures get a dialog. All
                // other errors are only logged before the status refresh below.
                when (it) {
                    is NotEnoughPylonException -> {
                        val theme = when {
                            activity?.isDayTime == false -> R.style.DialogNightTheme
                            else -> R.style.DialogDayTheme

                        }

                        RxDialog.Builder(activity!!, theme).setTitle("Camera could not verify")
                            .setMessage(it.message).setNeutralButton("Dismiss") { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                    }
                    is InterruptedIOException, is UnknownHostException, is SocketTimeoutException,
                    is ConnectException, is TimeoutException -> {
                        // With no context, the device is treated as not on Wi-Fi and the general
                        // network text is used.
                        val connected = context?.let { RFNetworkHolder(it).isWifiConnected() } ?: false
                        val title = AppConstant.LANG.getText(if (connected) "general_error_wifi_title" else "general_error_network_title")
                        val message = AppConstant.LANG.getText(if (connected) "general_error_wifi_desc" else "general_error_network_desc")

                        // Retry calls endTrip again with the same arguments, so the flags are
                        // reset again and a new close request is sent.
                        RxDialog.Builder(
                            activity!!, if (activity?.isDayTime == false) R.style.DialogNightTheme
                            else R.style.DialogDayTheme
                        ).setTitle(title).setMessage(message).setIcon(R.drawable.ic_offline)
                            .setPositiveButton(AppConstant.LANG.getText("general_error_network_retry")) { dialog, _ ->
                                dialog.dismiss(); endTrip(incentive, closeTripAfterAudit)
                            }
                            .setNeutralButton(AppConstant.LANG.getText("general_error_network_dismiss")) { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                        // The same message is also spoken aloud.
                        TTSProvider.get().speak(message)
                    }
                }
                RFLog.e("MainPresenter", "onMainAction", it)
                with(interactor) {
                    val incentiveClosest = getIncentiveClosest()
                    val incentiveInRange = getIncentiveInRange()
                    RFConstant.isPolygonExited = false
                    viewCtrl?.presentStatus(
                        isTripExist, getTripOccupancy(), getAuditCandidates(2),
                        incentiveClosest, getIncentiveStatus(incentiveClosest),
                        incentiveInRange, getIncentiveStatus(incentiveInRange)
                    )
                }
                // Re-enables the main action and hides the progress indicator, so the user can try
                // again after a failure.
                viewCtrl?.setMainAction(true)
                viewCtrl?.presentProcessing(false)
            }).apply { gcDisposable.add(this) }
    }

    // ============
    // Touch Intercept Handling
    // ============

    override fun onTouchInterceptor(): (ev: MotionEvent) -> Boolean {

        val now = System.currentTimeMillis()
        // setOf collapses the case where the closest incentive is also the one in range, and
        // filterNotNull drops whichever one is absent.
        val tollRoadIncentives = setOf(interactor.getIncentiveClosest(), interactor.getIncentiveInRange()).filterNotNull()

        // Returning true consumes the touch; returning false lets it reach the views below.
        return { ev ->

            if (warningDialog == null || warningDialog?.isShowing == false) {

                //do not send multiple intercepts in the same periods of time
                if (now - lastTouchEpoc < RFAppConstant.APP_CONFIG.touchInterceptDelay * 1000L) {
                    // Inside the delay window the touch passes through and the window restarts.
                    // touchInterceptDelay is in seconds, so 3 gives a 3000 ms window.
                    lastTouchEpoc = now
                    false
                    //in route and not-highway trip/not highway
                } else if (interactor.isInMotion && !interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "isInMotion && !isInHOVPolygon")

                    interactor.isAppDisabledInMotion
                    val message = RFAppConstant.LANG.getText("frag_main_not_touch_block")
                    // Keeping the dialog in warningDialog makes later touches get consumed while
                    // it is showing.
                    warningDialog = RxDialog.Builder(
                        activity!!, if (
                            activity?.isDayTime == false
                        ) R.style.DialogNightTheme else R.style.DialogDayTheme
                    )
                        .setMessage(message)
                        .setCancelable(true)
                        .setTimeout(10, -2) {
                            // Clearing the field when the timeout fires lets the next touch raise
                            // a fresh warning.
                            warningDialog = null
                        }
                        .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                    //in route and in highway inside polygon
                } else if (interactor.isInMotion && interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "isInMotion && isInHOVPolygon")

                    interactor.isAppDisabledInMotion
                    val message = RFAppConstant.LANG.getText("frag_main_not_touch_block")
                    warningDialog = RxDialog.Builder(
                        activity!!, if (
                                activity?.isDayTime == false
                            ) R.style.DialogNightTheme else R.style.DialogDayTheme
                        )
                            .setMessage(message)
                            .setCancelable(true)
                            .setTimeout(10, -2) {
                                warningDialog = null
                            }
                            .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                    //not in motion and inside polygon
                } else if (!interactor.isInMotion && interactor.isLocationInsideAnyPolygon(tollRoadIncentives)) {

                    RFLog.d("MainPresenter", "!isInMotion && isInHOVPolygon")

                    interactor.isAppDisabledInMotion
                    val message = RFAppConstant.LANG.getText("dashboard_app_disabled_on_highway_warning")
                    warningDialog = RxDialog.Builder(
                            activity!!, if (
                                activity?.isDayTime == false
                            ) R.style.DialogNightTheme else R.style.DialogDayTheme
                        )
                            .setMessage(message)
                            .setCancelable(true)
                            .setTitle(RFAppConstant.LANG.getText("dashboard_vehicle_on_highway_title"))
                            .setTimeout(5)
                            .create()
                    warningDialog?.show()
                    TTSProvider.get().speak(message)
                    true
                } else {
                    // If the device is not in motion and outside every polygon, the touch passes
                    // through.
                    false
                }

            } else {
                // a warning is already showing: keep consuming the touch
                true
            }

        }
    }

    // ============
    // Speech Recognizer Handling
    // ============

    override fun speechRecognizerResult(data: String?) {

        RFLog.d("MainPresenter", "speechRecognizer Result data: $data")
        Log.d("MainPresenter", "speechRecognizer Result data: $data")

        val closest = interactor.getIncentiveClosest()

        val affirmatives = listOf("yes", "yeah", "sure", "okay", "ok", "affirmative")
        // Word boundaries make "yes please" match but not "eyes" or "token".
        val regex = Regex("\\b(?:${affirmatives.joinToString("|")})\\b")

        // A null result becomes the text "null", which matches no affirmative. Only a closest
        // incentive of type 1 starts an ad-hoc trip.
        if (regex.containsMatchIn(data.toString()) && closest != null &&  closest.type == RFIncentive.TYPE_HOV) {
            RFLog.d("MainPresenter", "activityResult - speechRecognizer starting ad-hoc trip..")
            Log.d("MainPresenter", "activityResult - speechRecognizer starting ad-hoc trip..")
            startAdHocTrip(closest, dummyCameraCaptureResult)
        }

    }

    // =============
    // Convenience Methods
    // =============

    private fun notifyMainButtonNotAvailable(incentive: RFIncentive?) {

        val title: String
        val message: String

        // The has-trip texts need both a trip and an occupancy above zero. A trip with zero
        // occupancy falls through to the no-trip texts.
        if (interactor.isTripExist && interactor.getTripOccupancy() > 0) {
            title = RFAppConstant.LANG.getText("frag_main_action_main_na_has_trip_title")
            message =
                if (interactor.getAuditCandidates(2).isNotEmpty()) {
                    RFAppConstant.LANG.getText("frag_main_action_main_na_has_trip_with_audit_desc")
                } else {
                    RFAppConstant.LANG.getText("frag_main_action_main_na_has_trip_desc")
                }
        } else {

            // Type 1 selects the hw_trip texts, and a null incentive takes the generic ones.
            if (incentive != null && incentive.type == RFIncentive.TYPE_HOV) {
                title = RFAppConstant.LANG.getText("frag_main_action_main_na_no_trip_hw_trip_title")
                message =
                    RFAppConstant.LANG.getText("frag_main_action_main_na_no_trip_hw_trip_desc")
            } else {
                title = RFAppConstant.LANG.getText("frag_main_action_main_na_no_trip_title")
                message =
                    RFAppConstant.LANG.getText("frag_main_action_main_na_no_trip_desc")
            }
        }

        // Without an activity no dialog is shown, even though the texts were already looked up.
        val context: Context = activity ?: return

        RxDialog.Builder(
            context, if (
                activity?.isDayTime == false
            ) R.style.DialogNightTheme else R.style.DialogDayTheme
        )
            .setTitle(title)
            .setMessage(message)
            .setTimeout(10)
            .create()
            .show()
    }

    /**
     * Shows the inactivity dialog. Closing leads to one of three flows chosen by reverification
     * and incentive status. Dismiss only closes the dialog. If nothing is tapped, the timeout ends
     * the trip automatically.
     */
    private fun notifyNotMoving() {
        RFLog.d("MainPresenter", "notifyNotMoving: 20 minutes inactivity dialog")
        // The else-if chain dismisses at most one earlier close-trip dialog, checked in this
        // order, before the inactivity dialog is shown.
        if (closeAdHocTripDialog?.isShowing==true){
            closeAdHocTripDialog?.dismiss()
        }else if (closeAdHocConfirmTripDialog?.isShowing==true) {
            closeAdHocConfirmTripDialog?.dismiss()
        }else if (confirmCloseTripDialog?.isShowing==true) {
            confirmCloseTripDialog?.dismiss()
        }

        val message = RFAppConstant.LANG.getText("frag_main_list_not_moving")
        // With no activity nothing is shown, but any dismissal above has already happened.
        val activity = activity ?: return
        val context = activity as Context
        // The night theme is used only when isDayTime returns false; a null activity or true
        // gives the day theme.
        val theme = if (activity?.isDayTime == false) {
            R.style.DialogNightTheme
        } else {
            R.style.DialogDayTheme
        }

        RxDialog.Builder(context, theme)
            .setMessage(message)
            .setCancelable(false)
            .setTimeout(300L) { _ ->
                CoreRFConstant.autoCloseTrip = true
                android.util.Log.d("MainPresenter","notifyNotMoving::-- autoclose=true")
                RFLog.d("MainPresenter","notifyNotMoving::-- autoclose=true")

                // Errors become false, so the subscriber never reaches its error branch. The
                // result is not used either way.
                val d = interactor.terminateTrip()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe({
                    }) { error ->
                    }
                // The subscription is tracked here so it can be disposed together with the
                // presenter's other work.
                gcDisposable.add(d)
            }
            .setPositiveButton(
                RFAppConstant.LANG.getText("frag_main_list_not_moving_close_trip"),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    RFLog.d("MainPresenter","tap: "+RFAppConstant.LANG.getText("frag_main_list_not_moving_close_trip"))

                    // Read once, and it is the incentive later handed to endTrip on the "yes"
                    // paths.
                    val incentiveInRange = interactor.getIncentiveInRange()
                    val incentiveClosest = interactor.getIncentiveClosest()
                    val incentiveStatus = interactor.getIncentiveStatus(interactor.getIncentiveInRange())
                    val incentiveStatus1 = interactor.getIncentiveStatus(incentiveClosest)
                    // The in-range incentive's status wins. The closest incentive's status is used
                    // only when the in-range one yields null.
                    val status = incentiveStatus?: incentiveStatus1
                    val cameraPermissions = interactor.getCameraPermissions()

                    Log.d(
                        "MainPresenter",
                        "inRangeIncentiveStatus- granted: " + (incentiveStatus == RFIncentive.Status.GRANTED)
                    )
                    Log.d(
                        "MainPresenter",
                        "closestIncentiveStatus- granted: " + (incentiveStatus1 == RFIncentive.Status.GRANTED)
                    )
                    Log.d("MainPresenter", "status- granted: " + (status == RFIncentive.Status.GRANTED))
                    val incentives = interactor.getIncentives()
                    // Three outcomes. If reverification is required, the audit or occupancy flow
                    // runs. If the incentive is granted but the location is outside every
                    // incentive polygon, the occupancy prompt runs. Otherwise the no-reward cancel
                    // prompt is shown.
                    if (viewCtrl?.isReverificationRequired() == true){
                        // When a survey link is set, no survey popup is already up and the trip is
                        // ad hoc, the survey dialog replaces the close flow and the trip is left
                        // open.
                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible && CoreRFConstant.isAdHocTrip){  //check for adhoc trip
                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                "survey_cancel",
                                "survey_yes_button_title", false)
                        }else {
                            // Candidates present means endTrip runs at once, as long as the camera
                            // permissions are granted. Without them, instructions are shown
                            // instead and processing stops.
                            if (interactor.getAuditCandidates(2).isNotEmpty()){
                                Log.d("MainPresenter","getAuditCandidates: ${interactor.getAuditCandidates(2)}")
                                RFLog.d("MainPresenter","getAuditCandidates: ${interactor.getAuditCandidates(2)}")
                                // The user chose to close, so the close is no longer treated as
                                // automatic.
                                CoreRFConstant.autoCloseTrip = false
                                // true only if every camera permission is granted
                                val booleanValue = activity?.let { it.hasPermissions(interactor.getCameraPermissions())
                                    ?.values?.reduceOrNull { a, b -> a && b } } ?: false
                                // Also false when there is no activity, when hasPermissions
                                // returns null, or when the map is empty, because reduceOrNull
                                // gives null on no values.
                                if (booleanValue == false){
                                    viewCtrl?.presentProcessing(false)
                                    // The trip stays open; only the permission instructions are
                                    // shown.
                                    showPermissionInstruction(cameraPermissions)

                                }else {
                                    endTrip(incentiveInRange, true)
                                }
                            }else{

                                val mDialog = Dialog(activity!!)
                                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                mDialog.setCancelable(true)
                                mDialog.setContentView(R.layout.dialog_custom_change_car)
                                val window: Window? = mDialog.window
                                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                                // The dismiss listener runs on every close, so this flag tells
                                // them apart. After "yes" the processing indicator stays on
                                // because endTrip follows. Back, outside tap, "no" or change-car
                                // turn it off. setMainAction(true) runs in every case.
                                var yesBtnTap = false
                                mDialog.setOnDismissListener {
                                    if (!yesBtnTap) {
                                        viewCtrl?.presentProcessing(false)
                                    }
                                    viewCtrl?.setMainAction(true)
                                }


                                // When the user has a preferred vehicle, its name is shown as an
                                // underlined link. Otherwise the change-car row is hidden.
                                val currentUser = RFUserProvider.currentUser()
                                val preferredVehicle = currentUser.getPreferredVehicle()

                                if (preferredVehicle != null) {
                                    val tvChangeCar = mDialog.findViewById(R.id.tv_car_name) as AppCompatTextView

                                    tvChangeCar.setTextColor(resHolder.colorTripStart.secondary)
                                    tvChangeCar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    tvChangeCar.text = preferredVehicle!!.displayName
                                }else{
                                    val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                                    rlChangeCar.visibility= View.GONE
                                }

                                // The listener is attached even when the row was hidden above; a
                                // GONE view gets no clicks, so it only fires when a preferred
                                // vehicle exists.
                                val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                                // Closes the prompt and resets the view state before opening
                                // CarFragment, so the trip stays open while the car is changed.
                                rlChangeCar.setOnClickListener {
                                    mDialog.dismiss()
                                    viewCtrl?.presentProcessing(false)
                                    viewCtrl?.setMainAction(true)
                                    activity?.router?.push(
                                        CarFragment().updateCarName(3),
                                        RFRouterHolder.Animation.RIGHT_SLIDE)
                                }

                                val tvTitle = mDialog.findViewById(R.id.tv_title) as AppCompatTextView

                                tvTitle.setTextColor(resHolder.colorText.primary)
                                // The title is hidden, so the message carries the whole question.
                                tvTitle.visibility= View.GONE

                                val tvMsg = mDialog.findViewById(R.id.tv_message) as AppCompatTextView

                                tvMsg.setTextColor(resHolder.colorText.primary)
                                tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")

                                val btnPositive = mDialog.findViewById(R.id.btn_positive) as AppCompatTextView
                                btnPositive.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                                val btnNutural = mDialog.findViewById(R.id.btn_neutral) as AppCompatTextView
                                btnNutural.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")
                                val btnNegative = mDialog.findViewById(R.id.btn_negative) as AppCompatTextView
                                // Only "yes" and "no" are offered; the third button is hidden.
                                btnNegative.visibility= View.GONE

                                // Sets yesBtnTap before dismiss() so the dismiss listener sees it
                                // and keeps processing on.
                                btnPositive.setOnClickListener {
                                    yesBtnTap = true
                                    mDialog.dismiss()
                                    CoreRFConstant.autoCloseTrip = false
                                    RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes"))
                                    endTrip(incentiveInRange,true)
                                }

                                // "No" opens a second, non-cancelable confirmation. Only its
                                // cancel button ends the trip.
                                btnNutural.setOnClickListener {
                                    mDialog.dismiss()

                                    val theme = if (activity?.isDayTime == false) {
                                        R.style.DialogNightTheme
                                    } else {
                                        R.style.DialogDayTheme
                                    }

                                    RxDialog.Builder(activity!!, theme)
                                        .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                        .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                        .setPositiveButton(
                                            RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                            DialogInterface.OnClickListener { dialog, which ->

                                                viewCtrl?.setMainAction(true)
                                                // Keeping the trip re-enables the main action and
                                                // stops processing.
                                                viewCtrl?.presentProcessing(false)
                                                dialog.dismiss()
                                                RFLog.d("MainPresenter","tap "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))

                                            })
                                        .setNegativeButton(
                                            RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                            DialogInterface.OnClickListener { dialog, which ->
                                                if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                                    && CoreRFConstant.isAdHocTrip){  //check for adhoc trip
                                                    showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                                        "survey_cancel", "survey_yes_button_title", false)
                                                }else {
                                                    // The cancel flag is set and auto-close cleared
                                                    // before endTrip, and the call passes no incentive.
                                                    CoreRFConstant.cancelTripOnDialog = true
                                                    CoreRFConstant.autoCloseTrip = false
                                                    RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                                    endTrip(null,true)
                                                }
                                                // Runs on both paths, including after the survey
                                                // dialog was opened.
                                                dialog.dismiss()
                                            })
                                        .setCancelable(false)
                                        .create().show()
                                }

                                mDialog.show()
                            }
                        }
                    } else if (status == RFIncentive.Status.GRANTED && !interactor.isLocationInsideAnyPolygon(incentives)){
                        // Reached only when reverification isn't required, the status is granted,
                        // and the location is outside every incentive polygon.
                        Log.d("MainPresenter","if vehicle outside polygon, and status is granted")
                        RFLog.d("MainPresenter","if vehicle outside polygon, and status is granted")
                        var yesBtnTap = false

                        val mDialog = Dialog(activity!!)
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        mDialog.setCancelable(true)
                        mDialog.setContentView(R.layout.dialog_custom_change_car)
                        val window: Window? = mDialog.window
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        // Same dismiss rule as the other occupancy dialog: the processing
                        // indicator stays on only when "yes" was tapped, and the main action is
                        // always re-enabled.
                        mDialog.setOnDismissListener {
                            if (!yesBtnTap) {
                                viewCtrl?.presentProcessing(false)
                            }
                            viewCtrl?.setMainAction(true)
                        }


                        val currentUser = RFUserProvider.currentUser()
                        val preferredVehicle = currentUser.getPreferredVehicle()

                        if (preferredVehicle != null) {
                            val tvChangeCar = mDialog.findViewById(R.id.tv_car_name) as AppCompatTextView

                            tvChangeCar.setTextColor(resHolder.colorTripStart.secondary)
                            tvChangeCar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                            tvChangeCar.text = preferredVehicle!!.displayName
                        }else{
                            val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                            rlChangeCar.visibility= View.GONE
                        }

                        val rlChangeCar = mDialog.findViewById(R.id.rlChangeCar) as RelativeLayout
                        rlChangeCar.setOnClickListener {
                            mDialog.dismiss()
                            viewCtrl?.presentProcessing(false)
                            viewCtrl?.setMainAction(true)
                            activity?.router?.push(
                                CarFragment().updateCarName(3),
                                RFRouterHolder.Animation.RIGHT_SLIDE)
                        }

                        val tvTitle = mDialog.findViewById(R.id.tv_title) as AppCompatTextView

                        tvTitle.setTextColor(resHolder.colorText.primary)
                        tvTitle.visibility= View.GONE

                        val tvMsg = mDialog.findViewById(R.id.tv_message) as AppCompatTextView

                        tvMsg.setTextColor(resHolder.colorText.primary)
                        tvMsg.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_title")

                        val btnPositive = mDialog.findViewById(R.id.btn_positive) as AppCompatTextView
                        btnPositive.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes")
                        val btnNutural = mDialog.findViewById(R.id.btn_neutral) as AppCompatTextView
                        btnNutural.text = RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_no")
                        val btnNegative = mDialog.findViewById(R.id.btn_negative) as AppCompatTextView
                        btnNegative.visibility= View.GONE

                        btnPositive.setOnClickListener {
                            yesBtnTap = true
                            mDialog.dismiss()
                            CoreRFConstant.autoCloseTrip = false
                            RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("end_trip_occupancy_confirmation_yes"))
                            endTrip(incentiveInRange,true)
                        }

                        btnNutural.setOnClickListener {
                            mDialog.dismiss()

                            val theme = if (activity?.isDayTime == false) {
                                R.style.DialogNightTheme
                            } else {
                                R.style.DialogDayTheme
                            }

                            RxDialog.Builder(activity!!, theme)
                                .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                                .setMessage(RFAppConstant.LANG.getText("cancel_trip_with_reward_alert_desc"))
                                .setPositiveButton(
                                    RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                    DialogInterface.OnClickListener { dialog, which ->

                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        dialog.dismiss()
                                        RFLog.d("MainPresenter","tap "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))

                                    })
                                .setNegativeButton(
                                    RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                    DialogInterface.OnClickListener { dialog, which ->
                                        if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                            && CoreRFConstant.isAdHocTrip){  //check for adhoc trip
                                            showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                                "survey_cancel", "survey_yes_button_title",false)
                                        }else {
                                            CoreRFConstant.cancelTripOnDialog = true
                                            CoreRFConstant.autoCloseTrip = false
                                            RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                            endTrip(null,true)
                                        }
                                        dialog.dismiss()
                                    })
                                .setCancelable(false)
                                .create().show()
                        }

                        mDialog.show()
                    }
                    else {

                        // Fallback for every other case: no reward applies, and the user can only
                        // keep the trip or cancel it.
                        val theme = if (activity?.isDayTime == false) {
                            R.style.DialogNightTheme
                        } else {
                            R.style.DialogDayTheme
                        }

                        RxDialog.Builder(activity!!, theme)
                            .setTitle(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_title"))
                            .setMessage(RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_desc"))
                            .setPositiveButton(
                                RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"),
                                DialogInterface.OnClickListener { dialog, which ->

                                    viewCtrl?.setMainAction(true)
                                    viewCtrl?.presentProcessing(false)
                                    dialog.dismiss()

                                    RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_no_button"))
                                })
                            .setNegativeButton(
                                RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"),
                                DialogInterface.OnClickListener { dialog, which ->
                                    RFLog.d("MainPresenter","tap - "+RFAppConstant.LANG.getText("cancel_trip_no_reward_alert_yes_button"))
                                    // Same survey rule as the other cancel buttons. Only without
                                    // it is the trip ended with the in-range incentive.
                                    if (!surveyLink.isNullOrEmpty() && !isSurveyPopupVisible
                                        && CoreRFConstant.isAdHocTrip){  //check for adhoc trip
                                        showSurveyDialog("complete_survey_title", "survey_cannot_create_trip",
                                            "survey_cancel", "survey_yes_button_title",false)
                                    }else {
                                        CoreRFConstant.cancelTripOnDialog = true
                                        CoreRFConstant.autoCloseTrip = false
                                        endTrip(incentiveInRange,true)
                                    }
                                    dialog.dismiss()
                                })
                            .setCancelable(false)
                            .create().show()
                    }
                })
            .setNegativeButton(
                RFAppConstant.LANG.getText("frag_main_list_not_moving_dismiss"),
                DialogInterface.OnClickListener { dialog, which ->
                    RFLog.d("MainPresenter","tap: "+RFAppConstant.LANG.getText("frag_main_list_not_moving_dismiss"))
                    dialog.dismiss()
                })
            .create().show()
    }

    /**
     * Only logs.
     */
    private fun notifyTripMovingAdHoc() {
        Log.d("MainPresenter","notifyTripMovingAdHoc-----")
    }

	// This part holds the ad-hoc trip flow that
	// asks the driver whether the trip should end, shows the confirm and survey dialogs,
	// and handles their buttons.
	/***
	 * This section is for ad-hoc end trip confirmation
	 */
	private fun notifyNotMovingAdHoc() {
		Log.d(TAG, "notifyNotMovingAdHoc() - isEndAdHocTripDialogShowing: $isEndAdHocTripDialogShowing")
		var msg = LANG.getText("ad-hoc-verify-alert")

		// Read once when the prompt is built. Every button handler below ends the trip or stores
		// this same snapshot, not a value read at click time.
		val minTripItems = interactor.getIncentiveClosest()

		// Any one of these skips the prompt: another trip dialog is already up, reverification is
		// running, the activity is going away, or the car is in the HOV polygon. The two timing
		// checks form a cooldown. Without snooze, the prompt waits 30000 ms (30 s) after the last
		// dismiss. With snooze, it waits 300000 ms (5 min).
		if (closeAdHocTripDialog?.isShowing == true ||
				closeAdHocConfirmTripDialog?.isShowing == true ||
				confirmCloseTripDialog?.isShowing == true ||
				RFConstant.reverificationStarted ||
				activity?.isFinishing  == true ||
				(activity?.isDestroyed == true) ||
				(!enableDialogSnooze && (System.currentTimeMillis() - lastDismissTimeCloseDialog < 30000)) ||
				(enableDialogSnooze && (System.currentTimeMillis() - lastDismissTimeForSnoozeDialog < 300000)) ||
				interactor.isInHOVPolygon) {
			return
		}

		// && binds tighter than ||, so this reads as (app timer 0 and no profile timer) or
		// (profile timer set to 0). A profile value, when present, decides the branch over the app
		// value.
		if (APP_CONFIG.endTripReminderPromptTimer == 0 &&
				PROFILE_CONFIG.endTripReminderPromptTimer == null ||
				PROFILE_CONFIG.endTripReminderPromptTimer != null && PROFILE_CONFIG.endTripReminderPromptTimer == 0) {
			Log.d(TAG, "endTripReminderPromptTimer == 0")
			TTSProvider.get().speak(msg)

			isEndAdHocTripDialogShowing = true

			// Both dialogs are rebuilt on each prompt. setCancelable(false) means back or an
			// outside tap cannot close them, so only the buttons dismiss them.
			closeAdHocTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
				// This branch runs no countdown, so the timer view stays hidden.
				findViewById<AppCompatTextView>(R.id.tv_timer).apply {
					visibility = View.GONE
				}
			}
			closeAdHocConfirmTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
				findViewById<AppCompatTextView>(R.id.tv_timer).apply {
					visibility = View.GONE
				}
			}

			// Any dismiss restarts the 30 s cooldown checked above.
			closeAdHocTripDialog!!.setOnDismissListener {
				lastDismissTimeCloseDialog = System.currentTimeMillis()
				RFLog.d(TAG, "cancel ad hoc timer..")
			}

			val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
			tvTitle.setTextColor(resHolder.colorText.primary)
			tvTitle.text = LANG.getText("ad_hoc_text_title")
			tvTitle.visibility = View.GONE

			val rlChangeCar = closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
			rlChangeCar.visibility=View.GONE

			val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
			tvMessage.setTextColor(resHolder.colorText.primary)
			tvMessage.text = LANG.getText("ad_hoc_text_message")

			val btnPositive = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
			btnPositive.text = LANG.getText("frag_main_delivery_msg_confirm")

			val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
			btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")
			btnNeutral.visibility = View.GONE

			val btnNegative = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
			btnNegative.visibility = View.GONE

			btnPositive.setOnClickListener {
				val surveyLinkTemp = RFConstant.surveyLink
				if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
					RFLog.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
					val webUrlPattern: Pattern = Patterns.WEB_URL
					// Presence is tested on surveyLink, but the format check runs on surveyUrl. On
					// a mismatch the dialog stays open and only a toast is shown.
					if (webUrlPattern.matcher(surveyUrl).matches()) {
						closeAdHocTripDialog!!.dismiss()
						isEndAdHocTripDialogShowing = false

						lastDismissTimeCloseDialog = System.currentTimeMillis()
						RFLog.d(TAG, "showSurveyDialog")

						RFConstant.adHocIncentive = minTripItems
						showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
					} else {
						RFLog.d(TAG,"Invalid survey url: $surveyUrl")
						Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
					}
				} else {
						isEndAdHocTripDialogShowing = false
						// Snooze every 5 mins if close trip modal displayed just for reminder
						lastDismissTimeCloseDialog = System.currentTimeMillis()
						lastDismissTimeForSnoozeDialog = System.currentTimeMillis()
						enableDialogSnooze = true
						closeAdHocTripDialog!!.dismiss()
				}
			}

			btnNeutral.setOnClickListener {
				isEndAdHocTripDialogShowing = false
				closeAdHocTripDialog!!.dismiss()
			}
			Log.d(TAG, "show closeAdHocTripDialog - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			Log.d(TAG, "show closeAdHocTripDialog - if - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			RFLog.d(TAG, "show closeAdHocTripDialog dialog")
			Log.d(TAG, "show closeAdHocTripDialog dialog")
			closeAdHocTripDialog!!.show()
			// The dialog is not visible while the app is in the background, so a notification is
			// shown as well.
			if (isAppInBackground()) {
				showNotification(LANG.getText("ad_hoc_text_title"))
			}

		} else {
			TTSProvider.get().speak(msg)

			isEndAdHocTripDialogShowing = true
			closeAdHocTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			}
			closeAdHocConfirmTripDialog = Dialog(activity!!).apply {
				requestWindowFeature(Window.FEATURE_NO_TITLE)
				setCancelable(false)
				setContentView(R.layout.dialog_custom)
				window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			}

			val endTripReminderPromptTimer = APP_CONFIG.endTripReminderPromptTimer

			val tvTimer = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_timer).apply {
				setTextColor(resHolder.colorText.primary)
			}
			val tvTimerConfirm = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_timer).apply {
				setTextColor(resHolder.colorText.primary)
			}

			// Seconds still left on the first countdown, carried over to the confirm countdown
			val secondsLeft = Ref.IntRef()

			// The config value is in seconds and the timer takes milliseconds, e.g. 60 becomes
			// 60000.
			val countDownTimer = AdHocCountDownTimer(secondsLeft, tvTimer, this, endTripReminderPromptTimer * 1000L)
			countDownTimer.start()

			// Cancelling here keeps the countdown from firing after the dialog is gone.
			// secondsLeft keeps whatever it held at this moment.
			closeAdHocTripDialog!!.setOnDismissListener { dialog ->
				countDownTimer.cancel()
				lastDismissTimeCloseDialog = System.currentTimeMillis()
				RFLog.d(TAG, "cancel ad hoc timer..")
			}

			val tvTitle = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
			tvTitle.setTextColor(resHolder.colorText.primary)
			tvTitle.text = LANG.getText("ad_hoc_text_title")

			val tvMessage = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
			tvMessage.setTextColor(resHolder.colorText.primary)
			tvMessage.text = LANG.getText("ad_hoc_text_message")

			val btnPositive = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
			btnPositive.text = LANG.getText("ad_hoc_text_positive_btn")

			val btnNeutral = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
			btnNeutral.text = LANG.getText("ad_hoc_text_neutral_btn")

			val btnNegative = closeAdHocTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
			btnNegative.visibility = View.GONE
			val rlChangeCar = closeAdHocTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
			rlChangeCar.visibility = View.GONE

			btnPositive.setOnClickListener {
				val surveyLinkTemp = RFConstant.surveyLink
				if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
					Log.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
					val webUrlPattern: Pattern = Patterns.WEB_URL
					if (webUrlPattern.matcher(surveyUrl).matches()) {
						closeAdHocTripDialog!!.dismiss()

						isEndAdHocTripDialogShowing = false

						lastDismissTimeCloseDialog = System.currentTimeMillis()
						Log.d(TAG, "adHocSurvey: else if surveyLink: open webfragment")

						RFConstant.adHocIncentive = minTripItems
						showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
					}else{
						Log.d(TAG,"adHocSurvey: else else invalid surveyLink:")
						RFLog.d(TAG,"Invalid survey url: $surveyUrl")
						Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
					}
				} else {
					// No survey is configured, so the trip ends right away with
					// closeTripAfterAudit set to true.
					Log.d(TAG, "adHocSurvey: if surveyLink: ${RFConstant.surveyLink}")
					closeAdHocTripDialog!!.dismiss()
					isEndAdHocTripDialogShowing = false
					lastDismissTimeCloseDialog = System.currentTimeMillis()
					// autoCloseTrip is cleared before endTrip so the trip is closed as a user
					// choice.
					RFConstant.autoCloseTrip = false
					endTrip(minTripItems, true)
					isEndAdHocTripDialogShowing = false
				}
			}
			// Dismissing the first dialog runs its listener, which stops the first countdown. The
			// confirm countdown then resumes from the seconds left, e.g. 25 left gives 25000 ms.
			btnNeutral.setOnClickListener {
				closeAdHocTripDialog!!.dismiss()

				// Created inside the click so each confirm dialog gets its own countdown starting
				// from the current secondsLeft.
				val countDownTimerConfirm = ConfirmTripCountDownTimer(tvTimerConfirm, this, secondsLeft.element * 1000L)
				countDownTimerConfirm.start()

				closeAdHocConfirmTripDialog!!.apply {

					val tvTitle = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_title)
					tvTitle.setTextColor(resHolder.colorText.primary)
					tvTitle.text = LANG.getText("ad_hoc_text_confirm_title")

					val tvMessage = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.tv_message)
					tvMessage.setTextColor(resHolder.colorText.primary)
					tvMessage.text = LANG.getText("ad_hoc_text_confirm_message")

					val btnPositive = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_positive)
					btnPositive.text = LANG.getText("ad_hoc_text_confirm_positive_btn")

					val btnNeutral = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_neutral)
					btnNeutral.visibility = View.GONE

					val btnNegative = closeAdHocConfirmTripDialog!!.findViewById<AppCompatTextView>(R.id.btn_negative)
					btnNegative.text = LANG.getText("ad_hoc_text_confirm_negative_btn")

					val rlChangeCar = closeAdHocConfirmTripDialog!!.findViewById<RelativeLayout>(R.id.rlChangeCar)
					rlChangeCar.visibility = View.GONE

					btnPositive.setOnClickListener {
						val surveyLinkTemp = RFConstant.surveyLink
						if (surveyLinkTemp != null && surveyLinkTemp.isNotEmpty()) {
							Log.d(TAG,"adHocSurvey: else surveyLink: ${RFConstant.surveyLink}")
							val webUrlPattern: Pattern = Patterns.WEB_URL
							if (webUrlPattern.matcher(surveyUrl).matches()) {
								this.dismiss()
								countDownTimerConfirm.cancel()

								lastDismissTimeCloseDialog = System.currentTimeMillis()
								// showingDialog is dismissed only when isDialogShowing is set.
								if(isDialogShowing){
									showingDialog!!.dismiss()
								}
								timerIncentiveAvailable?.cancel()
								RFConstant.adHocIncentive = minTripItems
								showSurveyDialog("complete_survey_title", "survey_cannot_create_trip", "survey_cancel", "survey_yes_button_title", false)
							}else{
								Log.d(TAG,"adHocSurvey: else else invalid surveyLink:")
								RFLog.d(TAG,"Invalid survey url: $surveyUrl")
								Toast.makeText(context, "Invalid survey url", Toast.LENGTH_LONG).show()
							}
						} else {
							this.dismiss()
							countDownTimerConfirm.cancel()

							lastDismissTimeCloseDialog = System.currentTimeMillis()
							if(isDialogShowing){
								showingDialog!!.dismiss()
							}
							// timerIncentiveAvailable stays null until it is assigned, so it is
							// cancelled with a safe call.
							timerIncentiveAvailable?.cancel()

							isEndAdHocTripDialogShowing = false
							// Marks that the trip was ended from this dialog before endTrip runs.
							RFConstant.cancelTripOnDialog = true
							RFConstant.autoCloseTrip = false

							endTrip(minTripItems, true)
						}
					}

					btnNegative.setOnClickListener( {
						this.dismiss()
						isEndAdHocTripDialogShowing = false
						RFConstant.autoCloseTrip = false
						Log.d(TAG, "notifyNotMoving adhoc: autoclose=false")
						// terminateTrip runs on the io scheduler and its result is handled on the
						// main thread. onErrorReturnItem(false) turns an upstream error into
						// false, so a failure leaves the flags unchanged and does not reach the
						// error callback.
						val d = interactor.terminateTrip()
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.onErrorReturnItem(false)
								.subscribe({
									if (it){
										countDownTimerConfirm.cancel()
										isEndAdHocTripDialogShowing = false
										RFConstant.cancelTripOnDialog = true
									}
								},{
									it.printStackTrace()
								})
						// Stored in gcDisposable so this subscription can be disposed together
						// with the presenter's other subscriptions.
						gcDisposable.add(d)
					})


					// Every way of closing the confirm dialog stops its countdown, restarts the 30
					// s cooldown and cuts off any speech still playing.
					setOnDismissListener {
						countDownTimerConfirm.cancel()
						lastDismissTimeCloseDialog = System.currentTimeMillis()
						TTSProvider.get().stop()
						RFLog.d(TAG, "confirm cancel ad hoc timer..")
					}

					show()
				}
			}

			Log.d(TAG, "show closeAdHocTripDialog - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			Log.d(TAG, "show closeAdHocTripDialog - if - current time: ${System.currentTimeMillis()} - lastDismissTimeCloseDialog: $lastDismissTimeCloseDialog = ${System.currentTimeMillis()-lastDismissTimeCloseDialog}")
			RFLog.d(TAG, "show closeAdHocTripDialog dialog..")
			Log.d(TAG, "show closeAdHocTripDialog dialog..")
			closeAdHocTripDialog!!.show()
		}
	}

    private fun showNotification(description: String) {
        RFLog.d("MainPresenter", "showNotification: $description")
        // Android 12+ requires an explicit mutability flag. FLAG_UPDATE_CURRENT with request code
        // 0 updates any existing PendingIntent for the same intent rather than adding a new one.
        val tripPendingIntent = PendingIntent.getActivity(activity, 0,
            Intent(activity, MainActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            ),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builderNotification = activity?.let {
            // On Android 8+ the notification only appears if a channel with this id is registered.
            NotificationCompat
            .Builder(it, "lanteTix_channel_prior")
            .setSmallIcon(R.drawable.peach_pass_notification)
            .setContentTitle(RFAppConstant.APP_NAME)
            .setContentText(description)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(tripPendingIntent)
            .apply {
                // The notification is removed once the user taps it.
                setAutoCancel(true)
            }
        }
        val notificationManager = (activity?.getSystemService(Application.NOTIFICATION_SERVICE)) as NotificationManager
        // The fixed id 1 means each call replaces the previous notification instead of adding
        // another.
        builderNotification?.build()?.let { notificationManager.notify(1, it) }
    }

    override fun endTripPopup(isValid: Boolean, message: String, outOf: Pair<Int, Int>?) {
        RFLog.d("MainPresenter", "show endTripPopup")
        RFLog.d("MainPresenter", "isValid: $isValid")
        RFLog.d("MainPresenter", "isRequestCreditPageShown: ${RFConstant.isRequestCreditPageShown}")
        RFLog.d("MainPresenter", "isRequestCreditPageSubmitted: ${RFConstant.isRequestCreditPageSubmitted}")
        // Without an activity this returns before the credit flags at the end are reset, so they
        // carry over to the next call.
        val activity = activity ?: return
        val resPack = RFRegionProvider.getResPack(activity)
        // A trip whose credit request page was shown and submitted is treated as valid too.
        val isValid = when {
            !isValid && RFConstant.isRequestCreditPageShown && RFConstant.isRequestCreditPageSubmitted ->{

                true
            }
            isValid && !RFConstant.isRequestCreditPageShown && !RFConstant.isRequestCreditPageSubmitted -> {

                true
            }
            else ->{

                isValid
            }
        }

        if (isValid) {
            val layoutDialog = LinearLayoutCompat(activity)
            layoutDialog.orientation = LinearLayoutCompat.VERTICAL
            val imageViewDialog = AppCompatImageView(activity)
            val textViewTitle = AppCompatTextView(activity)
            val textViewPlateNumberLine1 = AppCompatTextView(activity)
            val textViewPlateNumberLine2 = AppCompatTextView(activity)
            val textViewTail = AppCompatTextView(activity)
            layoutDialog.setPadding(
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs)
            )
            val layoutParamsIcon = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsIcon.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsIcon.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsIcon.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            val layoutParamsText = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsText.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsText.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsText.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)

            // isValid is true in this branch, so the checkmark is shown.
            imageViewDialog.visibility = if (isValid) View.VISIBLE else View.GONE
            imageViewDialog.setImageResource(R.drawable.ic_checkmark_in_circle)
            imageViewDialog.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageViewDialog.adjustViewBounds = true

            val preferredVehicle = RFUserProvider.currentUser().preferredVehicle

            // A valid trip still gets the offline title when there is no connection.
            textViewTitle.text =
                if(
                    isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ) {
                    RFAppConstant.LANG.getText("frag_main_benefit_granted_to")
                }else {
                    RFAppConstant.LANG.getText("trip_msg_trip_end_offline")
                }
            textViewTitle.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            // This only takes the default typeface of a fresh view, made bold. It does not depend
            // on textViewPlateNumberLine2's later setup.
            textViewTitle.setTypeface(
                (textViewPlateNumberLine2).typeface,
                Typeface.BOLD
            )
            textViewTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_22)
            )
            textViewTitle.setTextColor(resPack.colorRegularText.primary)

            textViewPlateNumberLine2.text = preferredVehicle?.displayName
            textViewPlateNumberLine2.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewPlateNumberLine2.setTypeface(
                (textViewPlateNumberLine2).typeface,
                Typeface.BOLD
            )
            textViewPlateNumberLine2.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_30)
            )
            textViewPlateNumberLine2.setTextColor(resPack.colorRegularText.primary)
            if(RFConstant.APP_CONFIG.promoEnabled) {
                Log.d("MainPresenter", "trips completed: ${outOf?.first}/${outOf?.second}")
                // outOf is shown as "done/total", for example "3/5".
                textViewPlateNumberLine1.text = "${outOf?.first}/${outOf?.second}"
                textViewPlateNumberLine1.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                textViewPlateNumberLine1.setTypeface(
                    (textViewPlateNumberLine2).typeface,
                    Typeface.BOLD
                )
                textViewPlateNumberLine1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    activity.resources.getDimension(R.dimen.text_laf)
                )
                textViewPlateNumberLine1.setTextColor(resPack.colorBrand.primary)
            }
            val tail =
                if (
                    isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ){
                    RFAppConstant.LANG.getText("frag_main_end_trip_granted_tail")
                }else{
                    // isConnected() is compared with true and false explicitly. A null result
                    // matches neither, so it gets the rejected tail and no scheduled notification.
                    if (layoutDialog.context
                            .let { RFNetworkHolder(it).isConnected() == false})
                    {
                        // The reminder is only scheduled on API 33 and below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                            val notificationMgr = RFNotificationScheduler()
                            notificationMgr.scheduleNotification(layoutDialog.context)
                        }

                        RFAppConstant.LANG.getText("frag_main_end_trip_offline_msg")
                    }
                    else{
                        RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")
                    }
                }
            textViewTail.text =
                tail

            textViewTail.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewTail.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_m)
            )
            textViewTail.setTextColor(resPack.colorText.primary)

            layoutDialog.addView(imageViewDialog, layoutParamsIcon)
            layoutDialog.addView(textViewTitle, layoutParamsText)
            layoutDialog.addView(textViewPlateNumberLine2, layoutParamsText)
            // The count line is only added when outOf is present. Otherwise its text would read
            // "null/null".
            if (outOf!= null && RFConstant.APP_CONFIG.promoEnabled) layoutDialog.addView(textViewPlateNumberLine1, layoutParamsText)
            layoutDialog.addView(textViewTail, layoutParamsText)
            // Shorter timeout while online.
            val timing = context?.let {
                    // With no context it falls back to the offline 10 s.
                    if (RFNetworkHolder(it).isConnected() == true) 5L  else 10L
            }?: 10L

            val dialog = RxDialog.Builder(activity)
                .setView(layoutDialog)
                .setTimeout(timing)
                .setOnDismissListener {
                    // A missing outOf compares 0 >= 1, so congrats never opens without counts.
                    // With 5/5 it opens and with 4/5 it does not. It also requires a connection at
                    // dismiss time, not just when the dialog was built.
                    if(RFConstant.APP_CONFIG.promoEnabled && RFNetworkHolder(activity).isConnected() == true && (outOf?.first ?: 0) >= (outOf?.second ?: 1)) {
                        RFLog.d("MainPresenter", "Trips ${outOf?.first}==${outOf?.second}. Show congrats page.")
                        activity.router.push(CongratsActivity::class.java)
                    }
                }.create()

            dialog.show()
        }else {
            val layoutDialog = LinearLayoutCompat(activity)
            layoutDialog.orientation = LinearLayoutCompat.VERTICAL
            val imageViewDialog = AppCompatImageView(activity)
            val textViewTitle = AppCompatTextView(activity)
            val textViewPlateNumberLine1 = AppCompatTextView(activity)
            val textViewPlateNumberLine2 = AppCompatTextView(activity)
            layoutDialog.setPadding(
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs),
                activity.getDimensionPixel(R.dimen.edge_xs)
            )
            val layoutParamsIcon = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsIcon.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsIcon.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsIcon.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            val layoutParamsText = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsText.gravity = Gravity.CENTER_HORIZONTAL
            layoutParamsText.topMargin = activity.getDimensionPixel(R.dimen.edge_xs)
            layoutParamsText.bottomMargin = activity.getDimensionPixel(R.dimen.edge_xs)

            // isValid is false here, so the checkmark is GONE and takes no space.
            imageViewDialog.visibility = if (isValid) View.VISIBLE else View.GONE
            imageViewDialog.setImageResource(R.drawable.ic_checkmark_in_circle)
            imageViewDialog.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageViewDialog.adjustViewBounds = true
            textViewTitle.text = RFAppConstant.LANG.getText("sdk_trip_ctrl_close_trip_cancelled")
            textViewTitle.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewTitle.setTypeface(
                (textViewTitle).typeface,
                Typeface.BOLD
            )
            textViewTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_title_l)
            )
            textViewTitle.setTextColor(resPack.colorRegularText.primary)
            if(RFConstant.APP_CONFIG.promoEnabled) {
                // display the user's promo status
                textViewPlateNumberLine2.setTextColor(resPack.colorBrand.primary)
                textViewPlateNumberLine2.text = "${outOf?.first}/${outOf?.second}"
                textViewPlateNumberLine2.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                textViewPlateNumberLine2.setTypeface(
                    (textViewTitle).typeface,
                    Typeface.BOLD
                )
                textViewPlateNumberLine2.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    activity.resources.getDimension(R.dimen.text_laf)
                )
                textViewPlateNumberLine2.setTextColor(resPack.colorBrand.primary)
            }
            // isValid is false in this branch, so every path yields the rejected tail.
            val tail =
                if (isValid
                    && (layoutDialog.context
                        .let { RFNetworkHolder(it).isConnected() == true })
                ) {
                    RFAppConstant.LANG.getText("frag_main_end_trip_granted_tail")
                } else if (layoutDialog.context
                    .let { RFNetworkHolder(it).isConnected() == false }
                ) {
                    RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")

                } else {
                    RFAppConstant.LANG.getText("frag_main_end_trip_rejected_tail")
                }
            textViewPlateNumberLine1.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textViewPlateNumberLine1.text =
                "$tail"
            textViewPlateNumberLine1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.resources.getDimension(R.dimen.text_m)
            )
            textViewPlateNumberLine1.setTextColor(resPack.colorText.primary)

            layoutDialog.addView(imageViewDialog, layoutParamsIcon)
            layoutDialog.addView(textViewTitle, layoutParamsText)

            // Same rule as the valid dialog: with no outOf the "null/null" count line is never
            // attached.
            if (outOf != null && RFConstant.APP_CONFIG.promoEnabled) layoutDialog.addView(textViewPlateNumberLine2, layoutParamsText)

            layoutDialog.addView(textViewPlateNumberLine1, layoutParamsText)

            // The rejected dialog closes after a fixed 5 s, whatever the connection state, and
            // does nothing on dismiss.
            RxDialog.Builder(activity)
                .setView(layoutDialog)
                .setTimeout(5)
                .setOnDismissListener {
                }.create()
                .show()

        }

        // The flags are cleared only after isValid has been computed from them. Clearing them
        // earlier would drop the credit-request override.
        RFConstant.isRequestCreditPageShown = false
        RFConstant.isRequestCreditPageSubmitted = false
        // reset in/out zone flag
        RFConstant.isPolygonExited = false
    }

    override fun showPermissionInstruction(permissions: List<String>) {
        RFLog.d("MainPresenter", "showPermissionInstruction..")
        val instructions = DisplayFragment.newInstance()
        val activity = activity ?: return
        val resPack = RFRegionProvider.getResPack(activity)
        val displaySize = activity.displayDimension()
        // The oval is wider than the screen. At width 1080 this gives 1526 px.
        val imageStrokeSize = (displaySize.width * 1.413f).roundToInt()
        instructions
            .setVisuals(
                // Section #1 - Visual
                DisplayContract.Visual(AppCompatImageView::class.java,
                    ImageViewFactory::invoke, CenteredWrapLayout::invoke, PermissionImageSetter::invoke
                ),
                // Section #1 - Text
                DisplayContract.Visual(AppCompatTextView::class.java,
                    TextViewFactory::invoke, FullWidthLayout::invoke, ShowPermissionInstructionTextStyler(activity)
                )
            )
            .also {
                val shapes = arrayOf(
                    ColorDrawable(resPack.colorBackground.primary),
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(imageStrokeSize, imageStrokeSize)
                        setColor(resPack.colorBrand.primaryAlpha(0.4))
                    }
                )
                val offsetX = (imageStrokeSize - displaySize.width) / 2
                // Worked example for a 1080 x 2340 display: stroke 1526, offsetX 223, offsetY 458.
                // The insets are -223, -458, -223, 1272, so the oval becomes a 1526 px circle
                // centred horizontally with 30% of it above the top edge.
                val offsetY = (imageStrokeSize * 0.3) .roundToInt()
                it.setBackground(LayerDrawable(shapes).apply {
                    // Index 1 is the oval. Layer 0 is left uninset so the background colour fills
                    // the whole view.
                    setLayerInset(1,
                        -offsetX,
                        -offsetY,
                        -(imageStrokeSize-displaySize.width-offsetX),
                        displaySize.height-imageStrokeSize+offsetY
                    )
                })
            }
            .setTopLeftBtn(RFAppConstant.LANG.getText("frag_main_permission_exit_btn")) {
                RFLog.d("MainPresenter", "setTopLeftBtn: frag_main_permission_exit_btn")
                // Leaving the instructions pops back without requesting any permission.
                activity.router.pop()
            }
            .setCompleteBtn(RFAppConstant.LANG.getText("frag_main_permission_btn"))
            .setNextStep {
                // Results come back to the activity's onRequestPermissionsResult with request code
                // 0.
                ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 0)
            }
        // The page is pushed after all setup so the visuals, background and buttons are in place
        // when it is shown.
        activity.router.push(instructions)
    }

    // Does nothing unless the activity is running. activity must not be null here, or the !!
    // throws before the check.
    private fun showSurveyDialog(title: String, msg: String, negativeBtn: String, positiveBtn: String, resetSurveyOnDismiss: Boolean = false) {
        if (activity!!.isRunning) {
            isSurveyPopupVisible = true
            RFLog.d("MainPresenter", "showSurveyDialog")
            RxDialog.Builder(activity!! as Context)
                    .setCancelable(false)
                    .setTitle(AppConstant.LANG.getText(title))
                    .setMessage(String.format(AppConstant.LANG.getText(msg), AppConstant.APP_NAME))
                    .setNegativeButton(AppConstant.LANG.getText(negativeBtn)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Only when resetSurveyOnDismiss is set does declining clear the stored
                        // survey URL. Otherwise the URL stays for a later prompt.
                        if (resetSurveyOnDismiss) {
                            AppConstant.surveyUrl = ""
                        }
                        isSurveyPopupVisible = false
                        viewCtrl?.presentProcessing(false)
                    }
                    .setPositiveButton(AppConstant.LANG.getText(positiveBtn)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        isSurveyPopupVisible = false
                        // The web page opens only for a well-formed web URL. Otherwise accepting
                        // just closes the dialog.
                        if (Patterns.WEB_URL.matcher(AppConstant.surveyUrl).matches()) {
                            // WebActivity receives title and url nested inside a "bundle" extra,
                            // not as top-level extras.
                            val bundle = Bundle()
                            bundle.putString("title", AppConstant.surveyTitle)
                            bundle.putString("url", AppConstant.surveyUrl)
                            activity!!.router.push(WebActivity::class.java, Bundle().apply { putBundle("bundle", bundle) })
                        }
                    }
                    .create()
                    .show()
        }
    }

    // API 28 and above ask LocationManager directly. Older versions read the secure LOCATION_MODE
    // setting, which is treated as off when it is absent.
    private fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.isLocationEnabled
        } else {
            val mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    //--> events from interactor <--
    internal fun interactorConsumer(event: EmitableEvent) {
        when (event.type) {
            // While a trip is changing state, the main action is disabled and suppressed so a
            // second start or stop cannot be sent.
            EventTypes.TRIP_TERMINATING,
            EventTypes.TRIP_CREATING,
            EventTypes.TRIP_RECOVERING -> {
                //mangage updating status
                viewCtrl?.setMainAction(false)
                viewCtrl?.suppressMainAction(true)

            }

            EventTypes.TRIP_TERMINATED,
            EventTypes.TRIP_ON_GOING,
            EventTypes.TRIP_RECOVERED -> run {
                // The screen stays awake while a trip is ongoing or recovered and is released only
                // when it terminates.
                if (event.type == EventTypes.TRIP_TERMINATED){
                    activity?.window?.clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                }else{
                    activity?.window?.addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                }
                exitAuditNotified = false
                //>>> enabling start trip <<<
                //situation:
                //* trip has exited.
                //* this is triggering switching status.
                val processing = interactor.isInMotion && AppConstant.APP_CONFIG.tripStrategyLevel < 1

                //IMPORTANT!!! - a case that trip has exited yet on_moving
                viewCtrl?.setMainAction(!processing)
                viewCtrl?.suppressMainAction(processing)

                //trigger update UI
                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                // The last four arguments are positional: closest incentive, its status, in-range
                // incentive, its status. Reordering them swaps what the view shows.
                viewCtrl?.presentStatus(
                    interactor.isTripExist,
                    interactor.getTripOccupancy(),
                    interactor.getAuditCandidates(2),
                    incentiveClosest,
                    interactor.getIncentiveStatus(incentiveClosest),

                    incentiveInRange,
                    interactor.getIncentiveStatus(incentiveInRange)
                )
            }

            EventTypes.LOCATION_UPDATED -> {
                //>>> enabling start trip <<<
                //situation:
                //* trip has exited.
                //* this is triggering switching status.
                val processing = interactor.isInMotion && AppConstant.APP_CONFIG.tripStrategyLevel < 1

                //IMPORTANT!!! - a case that trip has exited yet on_moving
                viewCtrl?.setMainAction(!processing)
                viewCtrl?.suppressMainAction(processing)

                //get current location
                val currentLocation = RFTripProvider.currentTrip()?.lastLocation

                // Add current location to the queue
                if (locations.size >= 2) {
                    // The oldest fix is evicted before the add, so the list never exceeds two. A
                    // null location still evicts, leaving one entry, which skips the distance
                    // check until the next fix.
                    locations.removeAt(0)
                }
                if (currentLocation != null) {
                    locations.add(currentLocation)
                }

                val incentiveInRange = interactor.getIncentiveInRange()
                // No reward search runs once the incentive currently in range is already granted.
                val isRewardClaimed = interactor.getIncentiveStatus(incentiveInRange) == RFIncentive.Status.GRANTED

                // Print the queue for debugging purposes
                Log.d("MainPresenter", "Current Locations Queue: ${locations.map { "${it.latitude}, ${it.longitude}" }}")

                // Calculate distance and time difference only when there are exactly 2 locations
                if (locations.size >= 2 && interactor.isTripExist && !isRewardClaimed) {



                    var distanceAmongTwoLocations = 0f
                    // Calculate distance between last and previous locations if more than 1 location is present
                        distanceAmongTwoLocations = locations[0].distanceTo(locations[1])
                        Log.d("MainPresenter", "locations -  distanceAmongTwoLocations: $distanceAmongTwoLocations m")

                    // Calculate time difference between last and previous locations
                    val timeDiff = locations[1].time - locations[0].time
                    Log.d("MainPresenter", "locations -  timeDiff: $timeDiff ms")


                    val incentives = interactor.getIncentives()

                    // A route lookup runs only after a jump of more than 1000 m with a gap longer
                    // than 1000 * 60 * 10 = 600000 ms (10 minutes). Closer or quicker pairs are
                    // left alone.
                    if ((distanceAmongTwoLocations> 1000 && timeDiff > (1000 * 60 * 10))) {
                        graphHopperRoute("${locations[0].latitude},${locations[0].longitude}", "${locations[1].latitude},${locations[1].longitude}")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<List<LatLng>> {
                                    private var d: Disposable? = null
                                    override fun onSubscribe(d: Disposable) {
                                        this.d = d
                                    }

                                    // If routing fails, the straight-line check between the stored
                                    // fixes is used instead, and the main action is re-enabled.
                                    override fun onError(t: Throwable) {
                                        RFLog.d("MainPresenter", "getGraphHopperRoute: onError: $t")
//                      processing controller
                                        findPotentialReward(incentives, locations[0], locations[1])
                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        when {
                                            t.isIOException() -> {
                                                val isWifiConnected = context?.let { RFNetworkHolder(it) }?.isWifiConnected()
                                                AppConstant.LANG.getText(
                                                    if (isWifiConnected == true)
                                                        "general_error_wifi_title"
                                                    else
                                                        "general_error_network_title"
                                                )
                                                AppConstant.LANG.getText(
                                                    if (isWifiConnected == true)
                                                        "general_error_wifi_desc"
                                                    else
                                                        "general_error_network_desc"
                                                )
                                            }
                                            t.isNullPointerException() -> RFLog.d("MainPresenter", "onCheckProfile - isNullPointerException: ${t.message}")
                                            else -> {
                                                Log.d("MainPresenter", "getGraphHopperRoute: elsee")
                                            }
                                        }
                                    }

                                    override fun onComplete() {
                                        RFLog.d("MainPresenter", "getGraphHopperRoute: onComplete")
                                        // Incentives are matched against the routed path rather
                                        // than the straight line between the two fixes.
                                        val incentive = findPotentialRewardFromRoute(incentives, polyPath)
                                        val isRewardClaimed = (interactor.getIncentiveStatus(incentive) == RFIncentive.Status.GRANTED)
                                        if (incentive != null) {
                                            // Perform action based on incentive type
                                            if (incentive.type == RFIncentive.TYPE_HOV && !isRewardClaimed) {
                                                // Both the current trip and RFConstant.rfLocation
                                                // must be set here. A null in either throws.
                                                val tripProvider = RFTripProvider.currentTrip()!!
                                                val location = RFConstant.rfLocation!!
                                                RFIncentiveProvider.get().claimIncentive(incentive, tripProvider, location, context!!, 1)
                                                RFLog.d("MainPresenter", "findPotentialRewardFromRoute: claim reward")
                                            }
                                        } else {
                                            // If no incentive lies on the route, the straight-line
                                            // check between the two fixes is used.
                                            findPotentialReward(incentives, locations[0], locations[1])
                                        }
                                    }

                                    override fun onNext(polyPath: List<LatLng>) {
                                    }
                                })
                    }
                }

                // Motion during an ad hoc trip, or on a trip that skips the entry camera or has
                // tripAuditReq 3, closes any open end-trip dialogs and clears their showing flag.
                if (interactor.isInMotion && RFConstant.isAdHocTrip) {
                    Log.d("MainPresenter", "LOCATION_UPDATED - app in motion..")


                    closeAdHocTripDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            isEndAdHocTripDialogShowing = false
                        }
                    }

                    closeAdHocConfirmTripDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            isEndAdHocTripDialogShowing = false
                        }
                    }

                } else if (interactor.isInMotion && (AppConstant.APP_CONFIG.bypassEntryCamera || RFTripProvider.currentTrip()?.tripAuditReq == 3)) {
                    Log.d("MainPresenter", "LOCATION_UPDATED - app in motion..")

                    closeAdHocTripDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            isEndAdHocTripDialogShowing = false
                        }
                    }

                    closeAdHocConfirmTripDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            isEndAdHocTripDialogShowing = false
                        }
                    }

                }
            }

            EventTypes.TRIP_OCC_UPDATE -> {
                //trigger update UI
                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                viewCtrl?.presentStatus(
                    interactor.isTripExist,
                    interactor.getTripOccupancy(),
                    interactor.getAuditCandidates(2),
                    incentiveClosest,
                    interactor.getIncentiveStatus(incentiveClosest),

                    incentiveInRange,
                    interactor.getIncentiveStatus(incentiveInRange)
                )

            }

            // Auto-close disables the main action but does not suppress it, unlike the transition
            // states.
            EventTypes.TRIP_AUTO_CLOSE -> {
                viewCtrl?.setMainAction(false)
            }

            EventTypes.TRIP_NOT_MOVING -> {
                notifyNotMoving()
            }

            EventTypes.TRIP_NOT_MOVING_AD_HOC -> {
                val incentiveInRange = interactor.getIncentiveInRange()
                LanteTix.get().tripStatus
                // The ad hoc not-moving prompt needs all of these: a trip, no incentive in range,
                // and audit candidates left. It also needs an ad hoc trip whose reverification has
                // not started.
                if (interactor.isTripExist && incentiveInRange == null && interactor.getAuditCandidates(2).isNotEmpty()) {
                    if (RFConstant.isAdHocTrip) {
                        if (!RFConstant.reverificationStarted) {
                            notifyNotMovingAdHoc()
                        }
                    }
                }
            }

            EventTypes.TRIP_MOVING_AD_HOC -> {
                val incentiveInRange = interactor.getIncentiveInRange()
                // The moving prompt uses the same trip, range and audit conditions, but has no ad
                // hoc or reverification check.
                if (interactor.isTripExist && incentiveInRange == null && interactor.getAuditCandidates(2).isNotEmpty()) {
                    notifyTripMovingAdHoc()
                }
            }

            EventTypes.INCENTIVE_UPDATE -> {
                //trigger update UI
                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                viewCtrl?.presentStatus(
                    interactor.isTripExist,
                    interactor.getTripOccupancy(),
                    interactor.getAuditCandidates(2),
                    incentiveClosest,
                    interactor.getIncentiveStatus(incentiveClosest),

                    incentiveInRange,
                    interactor.getIncentiveStatus(incentiveInRange)
                )

                // Leaving every incentive range with audits still pending is announced by voice
                // once, until the next trip state change resets the flag.
                if (interactor.isTripExist && !exitAuditNotified && incentiveInRange == null && interactor.getAuditCandidates(2).isNotEmpty()) {
                    exitAuditNotified = true
                    TTSProvider.get().speak(AppConstant.LANG.getText("frag_main_action_main_reverify_msg"))
                }
            }

            EventTypes.INCENTIVE_TRIGGERED -> {
                //trigger update UI
                val incentiveClosest = interactor.getIncentiveClosest()
                val incentiveInRange = interactor.getIncentiveInRange()

                viewCtrl?.presentStatus(
                    interactor.isTripExist,
                    interactor.getTripOccupancy(),
                    interactor.getAuditCandidates(2),
                    incentiveClosest,
                    interactor.getIncentiveStatus(incentiveClosest),
                    incentiveInRange,
                    interactor.getIncentiveStatus(incentiveInRange)
                )
            }

            else -> {
            }
        }
    }

    /**
     * Returns the first incentive, in collection order, that is not granted and has any path point
     * inside its trigger polygon. Empty input returns null.
     */
    private fun findPotentialRewardFromRoute(incentives: Collection<RFIncentive>, polyPath: List<LatLng>): RFIncentive? {

        RFLog.d("MainPresenter", "findPotentialRewardFromRoute")

        var incentive: RFIncentive? = null
        incentives.forEach { incentive = it
            polyPath.forEach {

                // The status is fetched again for every path point, not once per incentive.
                if (interactor.getIncentiveStatus(incentive!!) != RFIncentive.Status.GRANTED) {
                    if(incentive!!.isLatLonInTriggerPolygon(it.latitude, it.longitude)) {
                        Log.d("MainPresenter", "findPotentialRewardFromRoute found incentive: ${incentive!!.name} inside polygon")
                        return incentive
                    }
                }
            }
        }
        return null
    }

    private fun findPotentialReward(
        incentives: Collection<RFIncentive>, lastLocation: RFLocation,
        currentLocation: RFLocation
    ): RFIncentive? {
        RFLog.d("MainPresenter", "findPotentialReward ...")
        incentives.forEach loop@{
            val ht = calculateHeight(it, lastLocation, currentLocation)
            // calculateHeight can return exactly 1000, but the strict comparison here rejects that
            // value.
            if (ht != null && ht < 1000) {
                RFLog.d("MainPresenter", "findPotentialReward - incentive: ${it.id}")
                val granted = interactor.getIncentiveStatus(it) == RFIncentive.Status.GRANTED
                // Only type 1 incentives are claimed here. A granted or other-type incentive is
                // still returned, so callers see a match without a claim.
                if (it.type == RFIncentive.TYPE_HOV && !granted) {
                    // The !! operators throw if there is no current trip, no stored location or no
                    // context.
                    RFIncentiveProvider.get().claimIncentive(
                        it, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!,
                        context!!, 2)
                    RFLog.d("MainPresenter", "findPotentialReward: claiming the reward")
                }
                return it
            }
        }
        RFLog.d("MainPresenter", "findPotentialReward: No reward found")
        return null
    }

    private fun findPotentialRewardFromLatLon(
        incentives: Collection<RFIncentive>, lastLat: Double, lastLon: Double,
        currentLocation: RFLocation
    ): RFIncentive? {
        RFLog.d("MainPresenter", "findPotentialRewardFromLatLon ...")
        Log.d("MainPresenter", "findPotentialRewardFromLatLon ...")
        incentives.forEach loop@{
            val ht = calculateHeightFromLatLon(it, lastLat, lastLon, currentLocation)
            if (ht != null && ht < 1000) {
                RFLog.d("MainPresenter", "findPotentialRewardFromLatLon - incentive: ${it.id}")
                Log.d("MainPresenter", "findPotentialRewardFromLatLon - incentive: ${it.id}")
                val granted = interactor.getIncentiveStatus(it) == RFIncentive.Status.GRANTED
                if (it.type == RFIncentive.TYPE_HOV && !granted) {
                    RFIncentiveProvider.get().claimIncentive(
                        it, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!,
                        context!!, 2)
                    RFLog.d("MainPresenter", "findPotentialRewardFromLatLon: claiming the reward")
                }
                return it
            }
        }
        RFLog.d("MainPresenter", "findPotentialRewardFromLatLon: No reward found")
        return null
    }

    /**
     * Returns the first bound point whose height is at most 1000, so the result depends on the
     * order of triggerBounds, not on which point is nearest.
     */
    private fun calculateHeight(incentive: RFIncentive, lastLocation: RFLocation,
                                currentLocation: RFLocation): Double? {
        // height of the triangle (last, current, bound point) over the side last -> current,
        // using Heron's formula for the area
        incentive.triggerBounds.forEach {
            it.forEach {
                val a = lastLocation.distanceTo(it.latitude, it.longitude)
                val b = currentLocation.distanceTo(it.latitude, it.longitude)
                val c = lastLocation.distanceTo(
                    currentLocation.latitude,
                    currentLocation.longitude)
                val s = (a+b+c) * 0.5
                // Example: a = 5, b = 5, c = 6 gives s = 8, area = sqrt(8*3*3*2) = 12, height =
                // 2*12/6 = 4. When last and current coincide, c = 0 and the area is 0, so 0/0
                // gives NaN and the point is skipped.
                val height = 2 * sqrt(s * (s-a) * (s-b) * (s-c)) / c
                // This is the distance to the whole line through last and current, not the
                // segment, so a bound point far beyond either end can still pass.
                if (!height.isNaN() && height <= 1000) {
                    Log.d("MainPresenter", "calculateHeight: $height")
                    return height
                }
            }
        }
        Log.d("MainPresenter", "calculateHeight: is null")
        return null
    }

    private fun calculateHeightFromLatLon(incentive: RFIncentive, lastLat: Double, lastLon: Double,
                                          currentLocation: RFLocation): Double? {

        incentive.triggerBounds.forEach {
            Log.d("MainPresenter", "calculateHeightFromLatLon - triggerBound size: ${it.size}" +
                    " incentive: ${incentive.name} (${incentive.id})")
            it.forEach {
                RFGeoPoint(lastLat, lastLon)
                val b = RFGeoPoint(currentLocation.latitude, currentLocation.longitude)
                RFGeoPoint(it.latitude, it.longitude)
                var a2b = FloatArray(1)
                // distanceBetween writes the result in meters into element 0 of the array.
                Location.distanceBetween(it.latitude, it.longitude, lastLat, lastLon, a2b)
                val distanceToA = a2b[0]

                a2b = FloatArray(1)
                Location.distanceBetween(b.latitude, b.longitude, it.latitude, it.longitude, a2b)
                val distanceToB = a2b[0]

                a2b = FloatArray(1)
                Location.distanceBetween(lastLat, lastLon, b.latitude, b.longitude, a2b)
                val distanceToC = a2b[0]

                val s = (distanceToA + distanceToB + distanceToC) * 0.5
                // Same Heron height as in calculateHeight. A zero-length step (distanceToC = 0)
                // yields NaN and is skipped by the check below.
                val ht = 2 * sqrt(s * (s - distanceToA) * (s - distanceToB) *
                        (s - distanceToC)) / distanceToC
                Log.d("MainPresenter", "calculateHeightFromLatLon - ht: $ht")
                if (!ht.isNaN() && ht <= 1000) {
                    Log.d("MainPresenter", "calculateHeight: $ht")
                    return ht
                }
            }
        }
        Log.d("MainPresenter", "calculateHeight: is null")
        return null
    }

    private fun incentivePopupAvailable(incentive: RFIncentive, status: RFIncentive.Status,
                                        serverMsg: String?) {
        timerIncentiveAvailable = Timer()
        // First run after 100 ms, then every 45 s. TimerTask runs on the timer thread, so view
        // work is posted to the UI thread.
        timerIncentiveAvailable!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread {
                    if (!RFConstant.reverificationStarted) {
                        // isDialogShowing stays true until the dismiss listener clears it, so
                        // ticks during an open dialog do nothing. After a dismissal the next tick
                        // shows the popup again.
                        if (!isDialogShowing && RFConstant.isAdHocTrip && interactor.isTripExist) {
                            if (activity != null) {
                                if (activity!!.isRunning) {
                                    RFLog.d("MapPresenter", "incentivePopupAvailable: ${serverMsg ?: incentive.offers.first().desc}")
                                    val popupView = incentivePopupViewAvailable(incentive, status, serverMsg)
                                    // activity may have been cleared since the check above. In
                                    // that case nothing is shown and isDialogShowing stays false.
                                    val dialogContext: Context = activity ?: return@runOnUiThread
                                    showingDialog = RxDialog.Builder(dialogContext, if (activity != null && !activity!!.isDayTime) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                        .setOnDismissListener { isDialogShowing = false }
                                        .setView(popupView!!)
                                        .create()
                                    showingDialog!!.show()
                                    isDialogShowing = true
                                }
                            }
                        }
                    }
                }
            }
        }, 100, 45000)
    }

    private fun incentivePopupViewAvailable(incentive: RFIncentive, status: RFIncentive.Status,
                                            serverMsg: String?): View? {
        // Returns null when there is no activity.
        val activity = activity ?: return null
        val context = activity as Context
        val resPack = RFRegionProvider.getResPack(context)

        //region Modal Content UI
        val modalContentContainer = LinearLayoutCompat(context)
        modalContentContainer.gravity = Gravity.CENTER_HORIZONTAL
        modalContentContainer.orientation = LinearLayoutCompat.VERTICAL

        //region Top Icon
        AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            when(status) {
                // Rejected incentives get a fixed warning icon. Every other status loads the
                // incentive icon asynchronously.
                RFIncentive.Status.REJECTED -> setImageResource(R.drawable.ic_warning)
                else -> incentive.getIconObservable(context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Bitmap> {
                        override fun onSubscribe(d: Disposable) {}

                        // show the incentive icon once it is loaded
                        override fun onNext(icon: Bitmap) {
                            setImageBitmap(icon)
                        }

                        // Load errors are ignored, leaving the image view empty.
                        override fun onError(e: Throwable) {}

                        override fun onComplete() {}
                    })
            }
            // The icon slot is square, using the same dimension for width and height.
            modalContentContainer.addView(this, LinearLayoutCompat.LayoutParams(
                activity.resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon),
                activity.resources.getDimensionPixelSize(R.dimen.len_map_reward_modal_icon)))
        }
        //endregion

        //region Title
        AppCompatTextView(context).apply {
            text = com.lantetix.rf.utils.RFConstant.LANG.getText("carpool_credit_available_title")
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(resPack.colorText.primary)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
            modalContentContainer.addView(this, LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
        //endregion

        //region Message
        AppCompatTextView(context).apply {
            this.text = com.lantetix.rf.utils.RFConstant.LANG.getText("carpool_credit_available_message")
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(resPack.colorText.primary)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            modalContentContainer.addView(this, LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        //endregion

        return modalContentContainer
    }

    private fun closeApp() {
        // Disposes subscriptions before finishing, because exitProcess never returns and nothing
        // after it runs.
        gcDisposable.dispose()
        activity?.finish()
        exitProcess(0)
    }
}
