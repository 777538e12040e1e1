package com.lantetix.rf.pages.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.services.holders.RFNetworkHolder
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.rf.R
import com.lantetix.rf.entities.OnboardingAsset
import com.lantetix.rf.pages.entry.onboardassets.OnBoardAssetsFragment
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.services.providers.TTSProvider
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.util.ConcurrentModificationException
import java.util.Timer
import java.util.TimerTask
import com.lantetix.rf.utils.RFConstant as RFAppConstant

private const val TAG = "MainPresenter"

// Presenter of the main page. The resume handling refreshes the status, shows the warning
// dialogs, starts the location and connectivity timers and opens the ad hoc trip flow.
class MainPresenter(application: Application) : AndroidViewModel(application), MainContract.Presenter {

    var viewCtrl : MainContract.ViewCtrl? = null
    lateinit var interactor: MainContract.Interactor
    val gcDisposable: CompositeDisposable = CompositeDisposable()

    var timeDistanceTimer: Timer? = null

    var isTimeDistanceTimerRunning: Boolean = false
    private var isConnectivityTimerRunning: Boolean = false
    private var connectivityTimer: Timer? = null

    var isAdHocDialogShowing: Boolean = false
    private var enterPolygonDialog: RxDialog? = null
    var lastDismissTimeCloseDialog: Long = 0L
    var startAdHocTrip: Boolean = false

    private var isSurveyPopupVisible: Boolean = false
    private var showSurveyPopup: Boolean = false
    // ===================================================================================================================//
    //                                                MainContract.Presenter overrides   //
    // ===================================================================================================================//
    override fun onResume() {
        interactor.onResume()
        // Resets the reference time for the close dialog on every resume.
        lastDismissTimeCloseDialog = System.currentTimeMillis()
        val closestIncentive: RFIncentive? = interactor.incentiveClosest
        val inRangeIncentive: RFIncentive? = interactor.incentiveInRange

        RFLog.d(TAG, "candidates : " + interactor.getAuditCandidates(2).count())

        viewCtrl?.presentStatus(interactor.isTripExist, interactor.tripOccupancy,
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
            downloadProfileObservable(context)
            onCheckProfile()
            onCheckVehicles()
            checkStatusOnOpen()
            RFConstant.isFirstOpen = false
            RFJISPresenter.boundFCMToken(context, RFAuthProvider.getCurrentUserId())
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

                                val closestIncentive = interactor.incentiveClosest
                                val inRangeIncentive = interactor.incentiveInRange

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
                            Log.d("MainPresenter", "connectivityUpdate - connectivity: ${context?.let { RFNetworkHolder(it).isConnected() }}")


                            // With no context, both comparisons fail and the final else branch
                            // only logs.
                            if(context?.let { RFNetworkHolder(it).isConnected() } == false){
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

            // This polls every 5 s using closestIncentive as read at the start of onResume, not a
            // fresh value per tick.
            Timer().scheduleAtFixedRate(object : TimerTask() {
                override fun run() {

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
                                                val isTTSSpeaking = TTSProvider.get().isSpeaking()
                                                val isASRListening = viewCtrl?.isSpeechRecognizerActive
                                                Log.d(TAG, "isTTSSpeaking: $isTTSSpeaking - isASRListening: $isASRListening")
                                                if(isTTSSpeaking == false && !RFConstant.isOnSurvey){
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
                                                if (closestIncentive.type == 1 && !startAdHocTrip && closestIncentive.adhocEnabled) {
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
                                if (closestIncentive.type == 1 && RFAppConstant.isAppInBackground) {
                                    val appStatus = LanteTix.get().tripStatus
                                    Log.d(TAG, "AdHocTrip: if isAppInBackground: ${RFAppConstant.isAppInBackground} tripStatus: ${appStatus}")

                                    if (!interactor.isTripExist) {
                                        RFLog.d(TAG, "isAppInBackground: ${RFAppConstant.isAppInBackground} - isTripExist(): ${interactor.isTripExist} - Status: ${RFTripProvider.STATUS}")
                                        checkStatusOnAdHoc(closestIncentive, dummyCameraCaptureResult)
                                    }
                                } else if (!interactor.isTripExist && closestIncentive.type == 1 && !RFAppConstant.isAppInBackground && activity!!.isRunning) {
                                    val appStatus = LanteTix.get().tripStatus
                                    Log.d(TAG, "AdHocTrip: else if isAppInBackground: ${RFAppConstant.isAppInBackground} tripStatus: ${appStatus}")

                                    val createdTrips : Array<File> =
                                        context?.filesDir?.subDir("rf_offline")
                                            ?.listFiles { _, name -> name.endsWith(".created") }
                                            ?: arrayOf()
                                    val internet = context?.let { RFNetworkHolder(it).isConnected() } ?: false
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
            val inRangeIncentive = interactor.incentiveInRange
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

}
