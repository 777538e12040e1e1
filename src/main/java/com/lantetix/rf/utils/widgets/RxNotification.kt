/*
 * Wraps NotificationCompat.Builder so a notification can be set up through a fluent Builder and
 * then posted with show. The Builder passes nearly every setter unchanged to an inner
 * NotificationCompat.Builder. It keeps its own timeout length, unit and action beside it. build
 * produces the platform Notification and packs it, with those three values, into an immutable
 * RxNotification. show hands the stored Notification to NotificationManagerCompat under a fixed
 * id, so the order is: configure, build, then show with any Context.
 */
package com.lantetix.rf.utils.widgets

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews
import androidx.collection.SparseArrayCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Private constructor, reached through Builder.build. The four values are fixed for the object's
 * lifetime, so a changed notification needs a new build.
 */
class RxNotification private constructor(
    private val notification: Notification,
    private val timeoutTime: Long,
    private val timeoutUnit: TimeUnit,
    private val timeoutAction: (() -> Unit)?
) {

    /**
     * Posts the prebuilt notification; the same instance can be shown again, and each call posts
     * it anew.
     */
    fun show(context: Context, gcDisposable: CompositeDisposable? = null) {
        with(NotificationManagerCompat.from(context)) {
            // The id is a constant, so every show call from any instance replaces the notification
            // this app last posted with id 3 and no tag, rather than adding a second one.
            notify(3, notification)
        }
    }

    companion object {
        /**
         * Paired with the Builder's default unit of seconds, this gives a 30-second timeout when
         * setTimeout is never called.
         */
        const val DEFAULT_TIMEOUT: Long = 30
        /**
         * One SparseArrayCompat keyed by int, held in the companion so that every RxNotification
         * shares the same map.
         */
        @JvmStatic
        private val notifyDisposables = SparseArrayCompat<Disposable>()
    }

    /**
     * The channelId is passed straight to NotificationCompat.Builder. On Android 8.0 and later
     * that channel must already be registered with the system, or the notification is not
     * displayed.
     */
    class Builder(context: Context, channelId: String) {
        /**
         * Created once per Builder from the given context and channel id; every forwarded setter
         * writes into it.
         */
        private val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        /**
         * Timeout state lives only on this Builder until build copies it, and timeoutAction stays
         * null unless setTimeout runs.
         */
        private var timeoutTime: Long = DEFAULT_TIMEOUT
        private var timeoutUnit: TimeUnit = TimeUnit.SECONDS
        private var timeoutAction: (() -> Unit)? = null

        /**
         * Replaces all three timeout values together. The unit may be omitted, so setTimeout(5) {
         * ... } stores 5 seconds with the action, and the action can't be reset to null
         * afterwards.
         */
        fun setTimeout(
            timeoutTime: Long,
            timeoutUnit: TimeUnit = TimeUnit.SECONDS,
            timeoutAction: (() -> Unit)
        ): Builder {
            this.timeoutTime = timeoutTime
            this.timeoutUnit = timeoutUnit
            this.timeoutAction = timeoutAction
            return this
        }

        /**
         * Each setter from here down calls the matching NotificationCompat.Builder method and
         * returns this Builder through apply, so calls chain. Values are stored, appended or
         * overwritten exactly as the wrapped builder does, and nothing is checked here.
         */
        fun setOnlyAlertOnce(onlyAlertOnce: Boolean): Builder = this.apply { builder.setOnlyAlertOnce(onlyAlertOnce) }

        fun setVibrate(pattern: LongArray?): Builder = this.apply { builder.setVibrate(pattern) }

        fun setChannelId(channelId: String): Builder = this.apply { builder.setChannelId(channelId) }

        fun extend(extender: NotificationCompat.Extender): Builder = this.apply { builder.extend(extender) }

        fun setContentInfo(info: CharSequence?): Builder = this.apply { builder.setContentInfo(info) }

        fun setSound(sound: Uri?): Builder = this.apply { builder.setSound(sound) }

        fun setSound(sound: Uri?, streamType: Int): Builder = this.apply { builder.setSound(sound, streamType) }

        fun setNumber(number: Int): Builder = this.apply { builder.setNumber(number) }

        fun setDefaults(defaults: Int): Builder = this.apply { builder.setDefaults(defaults) }

        fun setSmallIcon(icon: Int): Builder = this.apply { builder.setSmallIcon(icon) }

        fun setSmallIcon(icon: Int, level: Int): Builder = this.apply { builder.setSmallIcon(icon, level) }

        fun setCategory(category: String?): Builder = this.apply { builder.setCategory(category) }

        fun setTicker(tickerText: CharSequence?): Builder = this.apply { builder.setTicker(tickerText) }

        fun setTicker(tickerText: CharSequence?, views: RemoteViews?): Builder =
            this.apply { builder.setTicker(tickerText, views) }

        fun setLocalOnly(b: Boolean): Builder = this.apply { builder.setLocalOnly(b) }

        fun setShowWhen(show: Boolean): Builder = this.apply { builder.setShowWhen(show) }

        fun setRemoteInputHistory(text: Array<out CharSequence>?): Builder =
            this.apply { builder.setRemoteInputHistory(text) }

        fun addPerson(uri: String?): Builder = this.apply { builder.addPerson(uri) }

        fun setPublicVersion(n: Notification?): Builder = this.apply { builder.setPublicVersion(n) }

        fun setLights(argb: Int, onMs: Int, offMs: Int): Builder = this.apply { builder.setLights(argb, onMs, offMs) }

        fun setWhen(`when`: Long): Builder = this.apply { builder.setWhen(`when`) }

        fun setFullScreenIntent(intent: PendingIntent?, highPriority: Boolean): Builder =
            this.apply { builder.setFullScreenIntent(intent, highPriority) }

        fun setProgress(max: Int, progress: Int, indeterminate: Boolean): Builder =
            this.apply { builder.setProgress(max, progress, indeterminate) }

        fun setCustomHeadsUpContentView(contentView: RemoteViews?): Builder =
            this.apply { builder.setCustomHeadsUpContentView(contentView) }

        fun setColorized(colorize: Boolean): Builder = this.apply { builder.setColorized(colorize) }

        fun setVisibility(visibility: Int): Builder = this.apply { builder.setVisibility(visibility) }

        fun setDeleteIntent(intent: PendingIntent?): Builder = this.apply { builder.setDeleteIntent(intent) }

        fun setGroupAlertBehavior(groupAlertBehavior: Int): Builder =
            this.apply { builder.setGroupAlertBehavior(groupAlertBehavior) }

        fun setCustomContentView(contentView: RemoteViews?): Builder =
            this.apply { builder.setCustomContentView(contentView) }

        fun setAutoCancel(autoCancel: Boolean): Builder = this.apply { builder.setAutoCancel(autoCancel) }

        fun setExtras(extras: Bundle?): Builder = this.apply { builder.setExtras(extras) }

        fun setCustomBigContentView(contentView: RemoteViews?): Builder =
            this.apply { builder.setCustomBigContentView(contentView) }

        /**
         * Sets the platform's own cancel-after duration, in milliseconds, inside the Notification;
         * it is separate from the timeout values kept by setTimeout.
         */
        fun setTimeoutAfter(durationMs: Long): Builder = this.apply { builder.setTimeoutAfter(durationMs) }

        fun setContentText(text: CharSequence?): Builder = this.apply { builder.setContentText(text) }

        fun setOngoing(ongoing: Boolean): Builder = this.apply { builder.setOngoing(ongoing) }

        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?): Builder =
            this.apply { builder.addAction(icon, title, intent) }

        fun addAction(action: NotificationCompat.Action?): Builder = this.apply { builder.addAction(action) }

        fun setStyle(style: NotificationCompat.Style?): Builder = this.apply { builder.setStyle(style) }

        fun setBadgeIconType(icon: Int): Builder = this.apply { builder.setBadgeIconType(icon) }

        fun setContentIntent(intent: PendingIntent?): Builder = this.apply { builder.setContentIntent(intent) }

        fun setPriority(pri: Int): Builder = this.apply { builder.setPriority(pri) }

        fun setSortKey(sortKey: String?): Builder = this.apply { builder.setSortKey(sortKey) }

        fun setContentTitle(title: CharSequence?): Builder = this.apply { builder.setContentTitle(title) }

        fun setUsesChronometer(b: Boolean): Builder = this.apply { builder.setUsesChronometer(b) }

        fun setSubText(text: CharSequence?): Builder = this.apply { builder.setSubText(text) }

        fun setContent(views: RemoteViews?): Builder = this.apply { builder.setContent(views) }

        fun setGroup(groupKey: String?): Builder = this.apply { builder.setGroup(groupKey) }

        fun setGroupSummary(isGroupSummary: Boolean): Builder =
            this.apply { builder.setGroupSummary(isGroupSummary) }

        fun addExtras(extras: Bundle?): Builder = this.apply { builder.addExtras(extras) }

        fun setLargeIcon(icon: Bitmap?): Builder = this.apply { builder.setLargeIcon(icon) }

        fun setColor(argb: Int): Builder = this.apply { builder.setColor(argb) }

        fun setShortcutId(shortcutId: String?): Builder = this.apply { builder.setShortcutId(shortcutId) }

        fun addInvisibleAction(icon: Int, title: CharSequence?, intent: PendingIntent?): Builder =
            this.apply { builder.addInvisibleAction(icon, title, intent) }

        fun addInvisibleAction(action: NotificationCompat.Action?): Builder =
            this.apply { builder.addInvisibleAction(action) }

        /**
         * Copies the timeout fields as they are at this moment, and the Notification comes from
         * the wrapped builder's current state.
         */
        fun build() = RxNotification(
            notification = builder.build(),
            timeoutTime = timeoutTime,
            timeoutUnit = timeoutUnit,
            timeoutAction = timeoutAction
        )
    }
}
