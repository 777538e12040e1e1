package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFGeoPoint
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isIOException
import com.lantetix.core.utils.isJsonSyntaxException
import com.lantetix.core.utils.isNullPointerException
import com.lantetix.rf.services.holders.RFNetworkHolder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/**
 * A ViewModel presenter for the main page. It handles trip recovery and checks for incentives that
 * may have been passed while the trip was not being tracked.
 */
class MainPresenter(application: Application, private val interactor: MainContract.Interactor)
    : AndroidViewModel(application), MainContract.Presenter {

    private var enterPolygonDialog: RxDialog? = null
    private var isAdHocDialogShowing = false
    var viewCtrl: MainContract.ViewCtrl? = null
    private val gcDisposable = CompositeDisposable()

    /**
     * Holds the trip's last modification time. It stays empty until recovery sets it.
     */
    private var tripDateModifiedOn: String = ""
    /**
     * Empty until recovery fills it. Index 0 is latitude and index 1 is longitude.
     */
    private var startLocationFromTripRecovery: DoubleArray = DoubleArray(0)
    private var currentLocationFromTripRecovery: DoubleArray = DoubleArray(0)
    private var oldLocation: RFLocation? = null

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
                        if (isIOException(error)) {
                            val context: Context? = getContext()
                            val wifiOn = if (context != null) RFNetworkHolder(context).isWifiConnected() else false
                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_title" else "general_error_network_title")
                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_desc" else "general_error_network_desc")
                        } else if (isNullPointerException(error)) {
                            RFLog.d(TAG, "onTripRecovery - isNullPointerException: ${error.message}")
                        } else if (isJsonSyntaxException(error)) {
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
                        RFConstant.polygonExited = true
                        this@MainPresenter.viewCtrl?.presentStatus(
                                tripExist = interactor.isTripExist(),
                                tripOccupancy = interactor.getTripOccupancy(),
                                auditCandidates = interactor.getAuditCandidates(2),
                                incentiveCollectionOld = incentiveCollectionOld,
                                incentiveCollectionOldStatus = interactor.getIncentiveStatus(incentiveCollectionOld),
                                incentiveCollectionNew = null,
                                incentiveCollectionNewStatus = interactor.getIncentiveStatus(incentiveCollectionNew))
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
                                        if (isIOException(error)) {
                                            val context: Context? = getContext()
                                            val wifiOn = if (context != null) RFNetworkHolder(context).isWifiConnected() else false
                                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_title" else "general_error_network_title")
                                            com.lantetix.rf.utils.RFConstant.LANG.getText(if (wifiOn) "general_error_wifi_desc" else "general_error_network_desc")
                                        } else if (isNullPointerException(error)) {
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
                                            if (incentive.type == 1 && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, getContext()!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.polygonExited = true
                                            }
                                        }
                                        if (incentive2 != null) {
                                            val granted = interactor.getIncentiveStatus(incentive2) == RFIncentive.Status.GRANTED
                                            if (incentive2.type == 1 && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive2, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, getContext()!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward2")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.polygonExited = true
                                            }
                                        }
                                        if (incentive3 != null) {
                                            val granted = interactor.getIncentiveStatus(incentive3) == RFIncentive.Status.GRANTED
                                            if (incentive3.type == 1 && !granted) {
                                                RFIncentiveProvider.get().claimIncentive(incentive3, RFTripProvider.currentTrip()!!, RFConstant.rfLocation!!, getContext()!!, 1)
                                                RFLog.d(TAG, "findPotentialRewardFromRoute: claim reward3")
                                                val incentiveCollectionOld = interactor.getIncentiveClosest()
                                                val incentiveCollectionNew = interactor.getIncentiveInRange()

                                                RFConstant.polygonExited = true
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
}
