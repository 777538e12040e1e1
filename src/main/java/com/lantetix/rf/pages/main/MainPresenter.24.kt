package com.lantetix.rf.pages.main

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.location.Location
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.AndroidViewModel
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.android.gms.maps.model.LatLng
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFGeoPoint
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.math.sqrt
import kotlin.system.exitProcess

class MainPresenter(application: Application, interactor: MainContract.Interactor) :
    AndroidViewModel(application), MainContract.Presenter {

    private val interactor: MainContract.Interactor = interactor

    /**
     * Guards against stacking a new dialog on every timer tick.
     */
    private var isDialogShowing = false
    private var showingDialog: RxDialog? = null
    private val gcDisposable = CompositeDisposable()
    private var timerIncentiveAvailable: Timer? = null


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
    private var polyPath: List<LatLng>? = null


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
                if (it.type == 1 && !granted) {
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
                if (it.type == 1 && !granted) {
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
                        if (!isDialogShowing && RFConstant.isAdHocTrip() && interactor.isTripExist()) {
                            if (activity != null) {
                                if (activity!!.isRunning) {
                                    RFLog.d("MapPresenter", "incentivePopupAvailable: ${serverMsg ?: incentive.offers.first().desc}")
                                    val popupView = incentivePopupViewAvailable(incentive, status, serverMsg)
                                    // activity may have been cleared since the check above. In
                                    // that case nothing is shown and isDialogShowing stays false.
                                    val dialogContext: Context = activity ?: return@runOnUiThread
                                    showingDialog = RxDialog.Builder(dialogContext, if (activity != null && !activity!!.isDayTime) R.style.DialogNightTheme else R.style.DialogDayTheme)
                                        .setOnDismissListener { isDialogShowing = false }
                                        .setView(popupView)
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

    //region State

    companion object {

        /**
         * Any companion call before INSTANCE is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var INSTANCE: RFUserProvider

        @Synchronized @JvmStatic
        fun currentUser(): RFUserProvider {
            return INSTANCE
        }

        @Synchronized @JvmStatic
        fun signIn(context: Context?, userId: String): Observable<RFUserProvider> {
            // The user id is set when signIn is called, before anyone subscribes to the returned
            // Observable.
            INSTANCE.setUserId(userId)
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
            INSTANCE.setUserId(userId)
        }
    }

    //endregion

}
