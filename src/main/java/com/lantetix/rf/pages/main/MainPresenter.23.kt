package com.lantetix.rf.pages.main

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.WindowManager
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.LanteTix
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.services.holders.RFNetworkHolder
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant as AppConstant
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MainPresenter(
        application: Application,      //context
        private val interactor: MainContract.Interactor                   //interact for business process
) : AndroidViewModel(application),  MainContract.Presenter    //base
{
    //--> view controller <--
    private var viewCtrl: MainContract.ViewCtrl? = null

    // Sliding window of the two most recent trip fixes, oldest first. Index 0 is the earlier fix
    // and index 1 the newer one.
    private val locations = mutableListOf<RFLocation>()
    // Makes the reverify announcement speak once. It is set in INCENTIVE_UPDATE and cleared
    // whenever a trip settles into terminated, ongoing or recovered.
    private var exitAuditNotified = false

    private var isSurveyPopupVisible = false

    // Does nothing unless the activity is running. getActivity() must not be null here, or the !!
    // throws before the check.
    private fun showSurveyDialog(title: String, msg: String, negativeBtn: String, positiveBtn: String, resetSurveyOnDismiss: Boolean) {
        if (getActivity()!!.isRunning()) {
            isSurveyPopupVisible = true
            RFLog.d("MainPresenter", "showSurveyDialog")
            RxDialog.Builder(getActivity()!! as Context)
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
                            getActivity()!!.router.push(WebActivity::class.java, Bundle().apply { putBundle("bundle", bundle) })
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

    // These dialog references are kept so a location update can dismiss them once the vehicle is
    // moving again.
    private var closeAdHocTripDialog: Dialog? = null
    private var closeAdHocConfirmTripDialog: Dialog? = null
    private var isEndAdHocTripDialogShowing: Boolean = false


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
                    getActivity()?.window?.clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    )
                }else{
                    getActivity()?.window?.addFlags(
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
                    tripExist = interactor.isTripExist,
                    tripOccupancy = interactor.getTripOccupancy(),
                    auditIncentives = interactor.getAuditCandidates(2),
                    incentiveClosest,
                    interactor.getIncentiveStatus(incentiveClosest),

                    incentiveInRange,
                    interactor.getIncentiveStatus(incentiveInRange)
                )
            }

            EventTypes.LOCATION_UPDATED -> run {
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
                                        findPotentialReward(incentives, getLocations()[0], getLocations()[1])
                                        viewCtrl?.setMainAction(true)
                                        viewCtrl?.presentProcessing(false)
                                        when {
                                            t.isIOException() -> {
                                                val isWifiConnected = getContext()?.let { RFNetworkHolder(it) }?.isWifiConnected()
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
                                        val incentive = findPotentialRewardFromRoute(incentives, getPolyPath())
                                        val isRewardClaimed = (interactor.getIncentiveStatus(incentive) == RFIncentive.Status.GRANTED)
                                        if (incentive != null) {
                                            // Perform action based on incentive type
                                            if (incentive.type == 1 && !isRewardClaimed) {
                                                // Both the current trip and RFConstant.rfLocation
                                                // must be set here. A null in either throws.
                                                val tripProvider = RFTripProvider.currentTrip()!!
                                                val location = RFConstant.rfLocation!!
                                                RFIncentiveProvider.get().claimIncentive(incentive, tripProvider, location, getContext()!!, 1)
                                                RFLog.d("MainPresenter", "findPotentialRewardFromRoute: claim reward")
                                            }
                                        } else {
                                            // If no incentive lies on the route, the straight-line
                                            // check between the two fixes is used.
                                            findPotentialReward(incentives, getLocations()[0], getLocations()[1])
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
                    tripExist = interactor.isTripExist,
                    tripOccupancy = interactor.getTripOccupancy(),
                    auditIncentives = interactor.getAuditCandidates(2),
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
                    tripExist = interactor.isTripExist,
                    tripOccupancy = interactor.getTripOccupancy(),
                    auditIncentives = interactor.getAuditCandidates(2),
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
                    tripExist = interactor.isTripExist,
                    tripOccupancy = interactor.getTripOccupancy(),
                    auditIncentives = interactor.getAuditCandidates(2),
                    closeIncentive = incentiveClosest,
                    nearIncentiveStatus = interactor.getIncentiveStatus(incentiveClosest),
                    watchedIncentive = incentiveInRange,
                    watchedIncentiveStatus = interactor.getIncentiveStatus(incentiveInRange)
                )
            }

            else -> {
            }
        }
    }

}// end of class
