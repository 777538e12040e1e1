/*
 * Defines the public entry point of the SDK: one interface for localisation, sign-in, incentives,
 * trips, passengers, audits and model download, plus a companion that holds the active
 * implementation. Callers first use an initialise overload, which builds a LanteTixInternal, and
 * then reach that object through get(). close() calls onDestroy on it and clears the holder. Most
 * outcomes arrive later through LanteTixCallback types, while the status queries and properties
 * answer synchronously.
 */
package com.lantetix.core

import android.content.Context
import android.graphics.Bitmap
import android.location.Location

import androidx.appcompat.app.AppCompatActivity

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.EventTypes

import io.reactivex.Observable

import kotlin.jvm.JvmStatic

interface LanteTix {
    fun initialiseLocalisation(context: Context, latitude: Double, longitude: Double, callback: LanteTixCallback.Result<Boolean>)

    fun signInAccount(uid: String, callback: LanteTixCallback.Result<Boolean>? = null)

    val incentives: List<RFIncentive>

    fun updateLocation(location: Location,
                                callback: LanteTixCallback.Result<Boolean>? = null)

    fun getIncentiveStatus(incentive: RFIncentive?): RFIncentive.Status?

    fun getIncentiveMessage(incentive: RFIncentive?): String?

    fun getIncentiveGranted(): List<RFIncentive>

    fun isIncentiveNotified(incentive: RFIncentive?): Boolean

    fun getIncentiveInRange(location: Location): List<RFIncentive>

    fun startTrip(activity: AppCompatActivity, vehicle: VehicleInfo,
                           location: Location, callback: LanteTixCallback.Result<String>)

    fun startTripNow(activity: AppCompatActivity, vehicle: VehicleInfo,
                     location: Location, callback: LanteTixCallback.Result<String>, cameraResult: CaptureResult)

    fun attachRealtimeLocationUpdater(
        updater: ((status: String, lat: Double, lon: Double, alt: Float, speed: Float, brng: Float, occupancy: Int) -> Unit),
        concluder: ((status: String) -> Unit)
    )

    fun isTripExist(): Boolean

    val tripStatus: EventTypes

    fun attachEventCallback(callback: LanteTixCallback.Events)

    fun detachEventCallback(callback: LanteTixCallback.Events?)

    fun addPassenger(activity: AppCompatActivity, callback: LanteTixCallback.Result<Boolean>)

    val auditCandidates: List<Bitmap>

    fun exitAudit(activity: AppCompatActivity, callback: LanteTixCallback.Result<Pair<Boolean, String>>)

    fun currentOccupancy(): Int

    fun endTrip(
        activity: AppCompatActivity, location: Location,
        callback: LanteTixCallback.Result<Pair<Boolean, String>>)

    @Deprecated("use event message and close trip at inner class")
    fun terminateTrip(location: Location, callback: LanteTixCallback.Result<Boolean>?)

    fun onDestroy()

    fun downloadSignatureModel(callback: LanteTixCallback.Process<String>)

    companion object {
        // Shared by both initialise overloads, so their construction and assignment steps never
        // run at the same time.
        private val initLock = Any()
        // Holds the instance set through this companion, and the INSTANCE getter reads it before
        // the fallback.
        private var instance : LanteTixInternal? = null

        // Falls back to the internal singleton when no instance was set here
        internal var INSTANCE: LanteTixInternal?
            get() { return instance ?: LanteTixInternal.INSTANCE }
            set(value) { instance = value }

        @JvmStatic
        fun initialise(context: Context, apiKey: String) : LanteTix {
            // Each call builds a new LanteTixInternal and replaces whatever was held, without
            // calling onDestroy on the previous instance.
            synchronized(initLock) {
                INSTANCE = LanteTixInternal(context, apiKey, null)
            }
            // Non-null here because the getter returns the instance that was just assigned to the
            // backing field.
            return INSTANCE!!
        }

        @JvmStatic
        fun initialise(context: Context, tokenGetter: (() -> Observable<String>)?) : LanteTix {
            synchronized(initLock) {
                INSTANCE = LanteTixInternal(context, null, tokenGetter)
            }
            return INSTANCE!!
        }

        @JvmStatic
        fun get() : LanteTix {
            // Throws only when neither this holder nor LanteTixInternal.INSTANCE holds an
            // instance.
            return INSTANCE ?: throw NullPointerException("LanteTix do not initialised")
        }

        @JvmStatic
        fun setColor(primaryColor: Int, secondaryColor : Int) {
            UIProvider.colorBrandPrimary = primaryColor
            UIProvider.colorBrandSecondary = secondaryColor
        }

        @JvmStatic
        fun close() {
            // When only LanteTixInternal.INSTANCE is set, that fallback object is the one whose
            // onDestroy runs here.
            INSTANCE?.onDestroy()
            // Clears only this holder; later reads still fall back to LanteTixInternal.INSTANCE,
            // so get() can keep succeeding after close.
            this.INSTANCE = null
        }
    }
}
