/*
 * Runs a foreground location service that listens to the interactor's event stream on IO threads
 * and turns each event into speech, a system notification, a forwarded emission or a flag change.
 * The companion holds the single live instance, set in onCreate and cleared in onDestroy, so other
 * code can fetch, start or close it. onCreate must assign interactor before the lazy notifyHolder
 * is first read, because the holder captures it. Subscriptions go into gcDisposable and are
 * cleared on destroy, together with the not-moving timer. Most notifications are posted only while
 * RFApplication.onMainActivity is false.
 */
package com.lantetix.rf.services

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.ServiceCompat
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.EmitableEvent
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.EmitableService
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.services.holders.RFNotificationHolder
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.TTSProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

class RFServicePresenter : EmitableService(), RFServiceContract.Presenter {

    /**
     * Most recent location taken from a LOCATION_UPDATED event.
     */
    private var location: RFLocation? = null
    /**
     * Becomes true once an INCENTIVE_IN_RANGE event arrives with no detections, and is reset by
     * trip lifecycle events, so the reverify notice fires at most once between those resets.
     */
    private var auditNotified = false
    /**
     * Created on the first TRIP_NOT_MOVING event, reused for later tasks and cancelled in
     * onDestroy.
     */
    private var notMovingTimer: Timer? = null
    private lateinit var interactor: RFServiceContract.Interactor
    /**
     * Lazy because it needs the lateinit interactor; reading it before onCreate assigns interactor
     * throws UninitializedPropertyAccessException.
     */
    private val notifyHolder: RFNotificationHolder by lazy { RFNotificationHolder(this, interactor) }
    private val binder: IBinder by lazy { RFServiceBinder() }
    private val gcDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    companion object {

        /**
         * Null whenever no service is alive, so get() and close() must cope with null.
         */
        private var instance: RFServicePresenter? = null

        @Synchronized
        fun get(): RFServiceContract.Presenter? {
            return instance
        }

        @Synchronized
        fun close(): Unit = instance?.selfClose() ?: Unit

        @Synchronized
        fun start(context: Context?) {
            if (context == null) return
            // startForegroundService obliges the service to call startForeground soon, which
            // onCreate does.
            ActivityCompat.startForegroundService(context, Intent(context, RFServicePresenter::class.java))
        }

    }

    override fun onCreate() {

        RFLog.d(javaClass.simpleName, "onCreateService()")
        instance = this

        val interactor = RFServiceInteractor(this)
        // Events are observed on an IO thread, so preProcessEvent never runs on the main thread;
        // an error is logged and ends the subscription.
        val interactorDisp: Disposable = interactor.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ evt: EmitableEvent -> preProcessEvent(evt) }, { props ->
                    RFLog.e(interactor.javaClass.simpleName, "interactorDisp", props)
                })

        gcDisposable.add(interactorDisp)
        this.interactor = interactor

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the location foreground type is declared; both branches reuse
            // notification id 1.
            startForeground(1, notifyHolder.getForegroundNotify(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(1, notifyHolder.getForegroundNotify())
        }

    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        notifyHolder.apply {
            // Only intents with extras are forwarded; a missing notify_id reads as 0, the getInt
            // default.
            intent.extras?.let { onNotificationAction(it.getInt("notify_id"), intent) }
        }
        // After the system kills the service it is not recreated until start() is called again.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Stops only when no trip exists and at most one activity is counted.
        if (!LanteTix.get().isTripExist() && RFApplication.activityCount <= 1) {
            selfClose()
        }
    }

    override fun onDestroy() {

        RFLog.d(javaClass.simpleName, "onDestroy()")
        instance = null

        // Guards against lateinit access if onCreate never assigned interactor.
        if (::interactor.isInitialized) interactor.onDestroy()

        // clear() disposes every subscription but leaves the container usable.
        gcDisposable.clear()
        notMovingTimer?.cancel()
        notifyHolder.onDestroy()

        super.onDestroy()

    }

    override fun toSubscribe(): Observable<EmitableEvent> {
        return toObservable()
    }

    override fun retrievePendings() {

        notifyHolder.getPendings()
        RFPreferenceProvider.hasRedoProfileNotify(this)

    }

    override fun keepGpsOn(keptOn: Boolean) {
        interactor.keepGpsOn(keptOn)
    }

    private fun selfClose() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf()

    }

    /**
     * Failing casts below throw inside the subscriber's onNext, which routes to the error handler
     * and ends the interactor subscription.
     */
    private fun preProcessEvent(event: EmitableEvent) {
        when (event.type) {

            EventTypes.TRIP_NOT_MOVING_AD_HOC -> {
                // if activity is off: notify
                if (!RFApplication.onMainActivity) {
                    notifyHolder.notifyTripNotMovingAdHoc()
                }
            }

            EventTypes.TRIP_MOVING_AD_HOC -> {
                // if activity is off: notify
                if (!RFApplication.onMainActivity) {
                    notifyHolder.notifyTripMovingAdHoc()
                }
            }

            EventTypes.LOCATION_UPDATED -> {

                location = event.value as RFLocation
                emit(event)

            }

            EventTypes.INCENTIVE_TRIGGERED -> {

                // Unchecked cast; a null second element means nothing is spoken or notified.
                val prevEvtValue = event.value as Pair<RFIncentive, String?>

                val incentive = prevEvtValue.first
                val notif = prevEvtValue.second

                notif ?: return

                // These flags come from the core RFConstant, while the spoken texts come from the
                // rf.utils RFConstant.
                if (RFConstant.isAdHocTrip) {
                    TTSProvider.get().speak(com.lantetix.rf.utils.RFConstant.LANG.getText("carpool_credit_available_title"))
                } else if (!RFConstant.isIncentiveClaimed) {
                    TTSProvider.get().speak(notif)
                }

                // if activity is off: notify
                if (!RFApplication.onMainActivity)
                    notifyHolder.notifyIncentiveTrigger(incentive, notif)

            }

            EventTypes.TRIP_NOT_MOVING -> {

                val notif = com.lantetix.rf.utils.RFConstant.LANG.getText("frag_main_list_not_moving")
                TTSProvider.get().speak(notif)

                // close the trip automatically if it is still not moving after 5 minutes
                object : TimerTask() {
                    override fun run() {
                        Log.d("RFServicePresenter", "TRIP_NOT_MOVING")
                        RFLog.d("RFServicePresenter", "TRIP_NOT_MOVING")
                        if (!RFApplication.onMainActivity) {
                            // Set before terminateTrip is requested.
                            RFConstant.autoCloseTrip = true
                            val terminateTrip = interactor.terminateTrip()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem(false)
                                    .subscribe({
                                        // onErrorReturnItem(false) routes a failed terminateTrip
                                        // here as well, so isPolygonExited is reset whether or not
                                        // the trip was closed.
                                        Log.d("RFServicePresenter", "terminate trip.")
                                        RFLog.d("RFServicePresenter", "terminate trip. ")
                                        RFConstant.isPolygonExited = false
                                    }, { props ->
                                        RFLog.e("RFServicePresenter", "::terminateTrip", props)
                                    })

                            // Added so the request is disposed if the service is destroyed first.
                            gcDisposable.add(terminateTrip)
                        }
                    }
                }.let { (notMovingTimer ?: Timer().also { t -> notMovingTimer = t }).schedule(it, 300_000L) }

                // if activity is off: notify
                if (!RFApplication.onMainActivity)
                    notifyHolder.notifyTripNotMoving()

            }

            EventTypes.TRIP_ON_GOING,
            EventTypes.TRIP_RECOVERED,
            EventTypes.TRIP_OCC_UPDATE,
            EventTypes.TRIP_AUTO_CLOSE,
            EventTypes.TRIP_TERMINATED -> {

                // Re-arms the reverify notice for the next INCENTIVE_IN_RANGE event without
                // detections.
                auditNotified = false

            }

            EventTypes.INCENTIVE_IN_RANGE -> {

                // A value that is not a List becomes null, which counts as empty below.
                val detections = event.value as? List<*>

                // Reverify is posted only when the main activity is off, no notice has been sent
                // yet, there are no detections, an audit exists and a trip is in progress.
                if (!RFApplication.onMainActivity && !auditNotified && detections.isNullOrEmpty()) {
                    if (interactor.hasAudit()) {
                        if (interactor.isInTrip())
                            notifyHolder.notifyReverify()
                    }
                }

                // Set even when the notice was skipped, for example while the main activity was
                // on, so a later empty result posts nothing.
                if (detections.isNullOrEmpty()) auditNotified = true

                if (!RFApplication.onMainActivity) {
                    notifyHolder.notifyTripNotMovingAdHoc()
                }

            }

            EventTypes.LOCATION_ENABLED,
            EventTypes.LOCATION_DISABLED -> {

                // if activity is off: notify
                if (!RFApplication.onMainActivity) {
                    // A single notification method covers both states through the boolean.
                    notifyHolder.notifyLocation(event.type == EventTypes.LOCATION_ENABLED)
                }

            }

            EventTypes.GPS_STRENGTH -> {

                // A value that is not an Int throws here, ending the subscription as noted above.
                val signal = event.value as Int

                // if activity is off: notify
                if (!RFApplication.onMainActivity) {
                    notifyHolder.notifyGpsSignal(signal)
                }

            }

            else -> {}
        }
    }

    /**
     * Lets in-process clients that bind through onBind reach the service instance directly.
     */
    inner class RFServiceBinder : Binder() {

        val service: RFServicePresenter
            get() = this@RFServicePresenter

    }

}
