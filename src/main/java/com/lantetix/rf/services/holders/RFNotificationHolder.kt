/*
 * Builds and posts the Android status-bar notifications for the running tracking service: the
 * persistent foreground notice, high-priority alerts for reverification, triggered incentives and
 * a trip that is not moving, and a location-disabled warning. Two channels are created when the
 * holder is constructed, and are deleted in onDestroy, so the holder should be built before any
 * notify call and destroyed last. Alerts start from createNotify, which applies the icon and the
 * user's sound and vibration settings. They are posted through show under a tag and id pair, which
 * later cancel calls must repeat exactly. The one shared asynchronous state is the incentive icon
 * subscription held in nmDisposable.
 */
package com.lantetix.rf.services.holders

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.EventTypes
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.RFServiceContract
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.TTSProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Vector
import kotlin.Pair

/** This class provide methods for updating / creating / canceling notify at notification bar */
class RFNotificationHolder(
        private val serviceContext: Context,
        private val interactor: RFServiceContract.Interactor
) {
    /**
     * Each request code below serves as the notification id and as the PendingIntent request code
     * for its alert. Distinct values keep one alert's intents from replacing another's under
     * FLAG_UPDATE_CURRENT.
     */
    companion object {
        private val TAG: String = RFNotificationHolder::class.java.simpleName

        private const val RC_FOREGROUND = 0
        private const val RC_REVERIFY_OCC = 49
        private const val RC_INCENTIVE_TRIGGERED = 5
        private const val RC_LOCATION_REQUEST = 20
        private const val RC_TRIP_NOT_MOVING = 4
        private const val RC_GPS_NO_UPDATE = 233

        /**
         * Auto-dismiss delays in milliseconds passed to setTimeoutAfter: 12000 is 12 seconds and
         * 10000 is 10 seconds.
         */
        private const val TIMEOUT_REVERIFY_OCC = 12000L
        private const val TIMEOUT_INCENTIVE_TRIGGERED = 10000L
        /**
         * Scales the vibration pattern in createNotify, so a multiplier of 1 gives 1000 ms.
         */
        private const val VIBRATION_FACTOR = 1000L

        /**
         * These ids double as the user-visible channel names, because createNotificationChannel
         * passes them to setName.
         */
        private const val ID_CHANNEL_GENERAL: String = "lanteTix_channel"
        private const val ID_CHANNEL_PRIOR: String = "lanteTix_channel_prior"
    }


    /**
     * Small icon chosen once from the RFConstant.REGION string; any region not listed falls back
     * to the peach_pass drawable.
     */
    @DrawableRes
    private val appIcon: Int = when(RFConstant.REGION) {
        "va" -> R.drawable.va_notification
        "camtc" -> R.drawable.camtc_notification
        "wawsdot" -> R.drawable.wawsdot_notification
        else -> R.drawable.peach_pass_notification
    }
    /**
     * Lazy, so the manager is resolved on first use, which happens inside the init block below.
     */
    private val notifyManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(serviceContext)
    }
    /**
     * Queue read in FIFO order by getPendings; Vector is used because its methods are
     * synchronized.
     */
    private val pendingEvents = Vector<Pair<EventTypes, List<Any>>>()

    /**
     * Holds the subscription of the incentive icon load that is in flight, so a newer incentive or
     * onDestroy can dispose it.
     */
    private var nmDisposable: Disposable? = null
    private var auditDisposable: Disposable? = null

    /**
     * This block runs after the property initializers above, so the lazy notifyManager delegate
     * already exists here; moving the block above those declarations would make it read an unset
     * delegate.
     */
    init {
        createNotificationChannel()
    }

    /** release all resources */
    fun onDestroy() {
        // Disposing stops a pending icon load from posting an incentive alert after the service is
        // gone.
        nmDisposable?.dispose()
        auditDisposable?.dispose()

        // On API 26 and later this deletes both channels, so a new holder has to recreate them
        // before it can post again.
        removeNotificationChannel()
    }

    /** get pending event notifications trigger from system
     * @return event, params from event. Null if no more event to be process*/
    fun getPendings(): Pair<EventTypes, Any>? {
        // Removes and returns the oldest entry, or returns null when the queue is empty; callers
        // loop until they get null.
        return if (pendingEvents.isNotEmpty()) pendingEvents.removeAt(0) else null
    }

    /** handle notification action triggered by any notify
     * @notifyId notification Id
     * @intent any intent with type */
    fun onNotificationAction(notifyId: Int, intent: Intent) {
        // The "type" extra is the one toMainIntent sets to "to_main"; any other value opens
        // nothing but still reaches the cancel below.
        when(intent.getStringExtra("type")){
            "to_main" -> {
                startMainActivity()
            }
        }
        // Cancels by id alone, with no tag, so it matches only notifications that were posted
        // without a tag.
        notifyManager.cancel(notifyId)
    }

    /* method start here */

    /** get the foreground service notification */
    fun getForegroundNotify(): Notification {
        // The activity intent uses SINGLE_TOP, so an open MainActivity is reused rather than
        // stacked. API 31 and later requires an explicit mutability flag, hence the version
        // branch.
        val pIntent = PendingIntent.getActivity(
                serviceContext.applicationContext,
                RC_FOREGROUND,
                Intent(serviceContext, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Built directly rather than through createNotify, so this notice gets no sound, no
        // vibration, no auto-cancel and no timestamp, which suits a notice that stays up while the
        // service runs.
        val notify = NotificationCompat.Builder(serviceContext, ID_CHANNEL_GENERAL)
            .setSmallIcon(appIcon)
            .setContentTitle(RFConstant.APP_NAME)
            .setContentText("${RFConstant.APP_NAME} ${RFConstant.LANG.getText("is_running")}")
            .setShowWhen(false)
            .setContentIntent(pIntent)
            .build()

        return notify
    }

    /** notify user verify occupancy available */
    fun notifyReverify(){
        // Removes any earlier reverify alert under the same tag and id before the new one is
        // announced and posted.
        notifyManager.cancel("notifyReverify", RC_REVERIFY_OCC)

        // The message is spoken aloud as well as shown, using the same text key as the
        // notification body.
        TTSProvider.get().speak(RFConstant.LANG.getText("frag_main_action_main_reverify_msg"))

        // Full-screen intent that opens MainActivity directly. The content intent set below goes
        // through the service instead.
        val pIntent = PendingIntent.getActivity(
            serviceContext.applicationContext,
            RC_REVERIFY_OCC,
            Intent(serviceContext, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Uses the high-importance channel with PRIORITY_HIGH, so the alert can appear heads-up on
        // both newer and older Android versions.
        val notify = createNotify(ID_CHANNEL_PRIOR)
                .setContentTitle(RFConstant.LANG.getText("frag_main_action_main_reverify"))
                .setContentText(RFConstant.LANG.getText("frag_main_action_main_reverify_msg"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(pIntent, true)
                .setContentIntent(toMainIntent(RC_REVERIFY_OCC))
                .setTimeoutAfter(TIMEOUT_REVERIFY_OCC)
                .build()

        // The tag "notifyReverify" together with RC_REVERIFY_OCC must match the cancel call at the
        // top of this method.
        show(notify, "notifyReverify", RC_REVERIFY_OCC)
    }

    /** notify incentive trigger to user
     * @param incentive the triggered incentive
     * @param msg notification message */
    fun notifyIncentiveTrigger(incentive: RFIncentive, msg: String){
        // Incentive alerts are also posted under the tag "notifyReverify", so this call removes
        // the previous incentive alert.
        notifyManager.cancel("notifyReverify", RC_INCENTIVE_TRIGGERED)
        // Dropping an earlier icon load means that only the latest incentive can post an alert
        // when its bitmap arrives.
        nmDisposable?.dispose()

        // The icon is loaded, and the alert built, on an IO scheduler thread, so this method
        // returns before anything is posted.
        incentive.getIconObservable(serviceContext)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object: Observer<Bitmap> {
                private var d: Disposable? = null

                // The Disposable is saved both locally for onComplete and in nmDisposable for
                // cancellation from outside.
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                    nmDisposable = d
                }
                // Disposes its own subscription once the icon stream finishes, unless it has
                // already been disposed.
                override fun onComplete() {
                    if(this.d?.isDisposed == false)
                        this.d?.dispose()
                }

                // Runs once for each emitted bitmap. Each emission rebuilds the alert and replaces
                // it under the same tag and id.
                override fun onNext(icon: Bitmap) {
                    val pIntent = PendingIntent.getActivity(
                        serviceContext.applicationContext,
                        RC_INCENTIVE_TRIGGERED,
                        Intent(serviceContext, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // Same layout as the error path below, except that the loaded bitmap is set as
                    // the large icon.
                    val notify = createNotify(ID_CHANNEL_PRIOR)
                        .setContentTitle(incentive.name)
                        .setLargeIcon(icon)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setFullScreenIntent(pIntent, true)
                        .setContentIntent(toMainIntent(RC_INCENTIVE_TRIGGERED))
                        .setTimeoutAfter(TIMEOUT_INCENTIVE_TRIGGERED)
                        .build()

                    show(notify, "notifyReverify", RC_INCENTIVE_TRIGGERED)
                }

                // A failed icon load still posts the alert, just without a large icon, so the user
                // is notified either way.
                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "notifyIncentiveTrigger", e)

                    val pIntent = PendingIntent.getActivity(
                        serviceContext.applicationContext,
                        RC_INCENTIVE_TRIGGERED,
                        Intent(serviceContext, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    val notify = createNotify(ID_CHANNEL_PRIOR)
                        .setContentTitle(incentive.name)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setFullScreenIntent(pIntent, true)
                        .setContentIntent(toMainIntent(RC_INCENTIVE_TRIGGERED))
                        .setTimeoutAfter(TIMEOUT_INCENTIVE_TRIGGERED)
                        .build()

                    show(notify, "notifyReverify", RC_INCENTIVE_TRIGGERED)
                }
            })
    }

    fun notifyGpsSignal(level: Int){
        // do nothing
    }

    fun notifyAdHocTrip(){
        // do nothing
    }

    fun notifyTripMovingAdHoc(){
        // do nothing
    }

    fun notifyTripNotMovingAdHoc(){
        // do nothing
    }

    /** notify user about location unavailability
     * @param isEnabled need to notify or cancel current notification */
    fun notifyLocation(isEnabled: Boolean) {
        if(isEnabled)
            notifyManager.cancel("notifyLocation", RC_LOCATION_REQUEST)
        else if(LanteTix.get().isTripExist()){
            // Reached only when location is off and LanteTix reports an active trip; with no trip
            // nothing is posted or cancelled.
            val notify = createNotify()
                .setLargeIcon(BitmapFactory.decodeResource(serviceContext.resources, R.drawable.ic_location_disabled))
                .setContentTitle(RFConstant.LANG.getText("holder_notify_ls_title"))
                .setContentText(RFConstant.LANG.getText("holder_notify_ls_content"))
                .setContentIntent(
                    PendingIntent.getActivity(
                        serviceContext.applicationContext,
                        RC_GPS_NO_UPDATE,
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                .setAutoCancel(false)
                .build()

            // This post and the cancel in the isEnabled branch use the same tag and id, so turning
            // location back on clears the warning.
            show(notify, "notifyLocation", RC_LOCATION_REQUEST)
        }
    }

    /**
     * Uses a 300000 ms timeout below, which is 5 minutes, longer than the other alerts.
     */
    fun notifyTripNotMoving(){
        val msg = RFConstant.LANG.getText("frag_main_list_not_moving")

        val pIntent = PendingIntent.getActivity(
            serviceContext.applicationContext,
            RC_TRIP_NOT_MOVING,
            Intent(serviceContext, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Posted under the tag "notifyReverify" with its own id, so it never replaces a reverify
        // or incentive alert.
        val notify = createNotify(ID_CHANNEL_PRIOR)
            .setContentTitle(RFConstant.APP_NAME)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setFullScreenIntent(pIntent, true)
            .setContentIntent(toMainIntent(RC_TRIP_NOT_MOVING))
            .setTimeoutAfter(300000)
            .build()

        show(notify, "notifyReverify", RC_TRIP_NOT_MOVING)
    }

    /* method end here */

    /* private method start here */

    /** create pending intent of given intent
     * @param intent the intent contain the action
     * @param requestID the request id associated with the intent */
    private fun toPendingIntent(intent: Intent, requestID: Int): PendingIntent {
        // On Android O and later, the target service is started as a foreground service. From
        // Android 12 every PendingIntent must state its mutability.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            // Both foreground-service branches require the RFServicePresenter target to call
            // startForeground soon after it is started.
            PendingIntent.getForegroundService(serviceContext, requestID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PendingIntent.getForegroundService(serviceContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        else
            PendingIntent.getService(serviceContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /** a tap on the notification goes to the service, which opens the main screen
     * @param notifyId the notification id */
    private fun toMainIntent(notifyId: Int): PendingIntent =
        toPendingIntent(Intent(serviceContext, RFServicePresenter::class.java)
            .putExtra("notify_id", notifyId).putExtra("type", "to_main"), notifyId)

    /** create notification with default configuration
     * @param channelId the channel where the notification is sent to
     * @return notification builder */
    private fun createNotify(channelId: String = ID_CHANNEL_GENERAL): NotificationCompat.Builder{
        // Defaults to the general channel. Auto-cancel removes the alert when it is tapped, unless
        // a caller overrides it, as notifyLocation does.
        val notify = NotificationCompat.Builder(serviceContext, channelId)
            .setSmallIcon(appIcon)
            .setAutoCancel(true)
            .setShowWhen(true)

        // The sound and vibration settings are read on every call, so a change takes effect with
        // the next alert. On API 26 and later the channel settings take precedence over these
        // builder values.
        if(RFConstant.attributes.ringtoneNotify)
            notify.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        if(RFConstant.attributes.vibrateNotify)
            // An Android vibration pattern lists off and on durations in turn, so this waits 1000
            // ms and then vibrates for 1000 ms.
            notify.setVibrate(longArrayOf(1 * VIBRATION_FACTOR, 1 * VIBRATION_FACTOR))

        return notify
    }

    /** add notification to update queue
     * @param notification the notification use to be posted
     * @param tag the tag of this notification. Same tag will cause notification included with same id to be replaced
     * @param id the notification id */
    private fun show(notification: Notification, tag: String, id: Int){
        // Posting again with the same tag and id replaces the visible notification instead of
        // adding a second one.
        notifyManager.notify(tag, id, notification)
    }

    /** create the channel which is used to send the notification */
    private fun createNotificationChannel(){
        // Channels exist only from API 26; on older versions the builder's priority, sound and
        // vibrate settings apply on their own.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelCompat.Builder(ID_CHANNEL_GENERAL,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT
            )
                .setName(ID_CHANNEL_GENERAL)
                    .setLightsEnabled(false)
                    .setShowBadge(false)
                    .setLightColor(RFRegionProvider.getResPack(serviceContext).colorBrand.primary)
                .build()
                .let {
                    notifyManager.createNotificationChannel(it)
                }

            // High importance lets prior alerts show heads-up. Lights are enabled here only, using
            // the region's brand colour.
            NotificationChannelCompat.Builder(ID_CHANNEL_PRIOR,
                    NotificationManagerCompat.IMPORTANCE_HIGH
            )
                .setName(ID_CHANNEL_PRIOR)
                    .setLightsEnabled(true)
                    .setShowBadge(false)
                    .setLightColor(RFRegionProvider.getResPack(serviceContext).colorBrand.primary)
                .build()
                .let {
                    notifyManager.createNotificationChannel(it)
                }
        }
    }

    private fun removeNotificationChannel(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.deleteNotificationChannel(ID_CHANNEL_GENERAL)
            notifyManager.deleteNotificationChannel(ID_CHANNEL_PRIOR)
        }
    }

    /** start / activate the main activity */
    private fun startMainActivity(){
        // FLAG_ACTIVITY_NEW_TASK is required here because an activity is being started from a
        // service context and not from an activity.
        serviceContext.startActivity(
                Intent(serviceContext, MainActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

}
