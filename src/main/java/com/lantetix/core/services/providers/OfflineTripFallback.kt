/*
 * Builds a local trip to stand in for a failed trip start, so the trip can continue without a
 * server reply. invoke turns the users, audit records and grouping Ref into rider entries. It
 * saves a create-trip JSON under a temporary id and logs the device's battery and power state. It
 * then builds a new RFTripProvider, publishes it as RFTripProvider.INSTANCE and fills its
 * passenger, grouping and audit collections. Shared state is read from and written to RFConstant
 * and the grouping Ref, which invoke may replace.
 */
package com.lantetix.core.services.providers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.Log

import com.google.gson.Gson
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.internal.Ref

/**
 * Fallback used when starting the trip fails.
 *
 * Persists a `.created` payload via [RFTripProvider.saveCreateTripJson],
 * then configures and returns the shared `RFTripProvider` instance using
 * locally-derived values.
 */
internal class OfflineTripFallback(
    private val users: Set<RFUser>?,
    private val context: Context,
    private val userId: String,
    private val vehicle: VehicleInfo?,
    private val startLocation: RFLocation,
    private val startAddress: String?,
    private val startType: String,
    private val outer: RFTripProvider.Companion,
    private val grouping: Ref.ObjectRef<List<Set<String>>>,
    private val passengers: Map<RFUser, List<BioIdentityModel>>,
    private val auditStatus: Map<String, AuditRecord>
) : (Throwable) -> ObservableSource<out RFTripProvider> {
    /**
     * The throwable is never read, so every failure produces the same local trip; the result emits
     * the provider once through Observable.just.
     */
    override fun invoke(tr: Throwable): ObservableSource<out RFTripProvider> {
        // Is null when users is null. bound is the index of the first group holding the user plus
        // one, so 0 means no group; e.g. grouping [{a,b},{c}] gives a=1, b=1, c=2, d=0. Audit
        // fields are null without a record, and auditReal is 1 only when isReal is true.
        val ridersOffline = users?.associate { user ->
            user.userId to TripHttp.Body.RiderEntry(
                userId = user.userId,
                name = user.name,
                signature = if (RFConstant.APP_CONFIG.sendSignature) user.signature else floatArrayOf(),
                auditReal = if (auditStatus[user.userId]?.isReal == true) 1 else 0,
                realScores = auditStatus[user.userId]?.realness,
                laplacians = auditStatus[user.userId]?.laplacian,
                luminosities = auditStatus[user.userId]?.luminosity,
                facePercentages = auditStatus[user.userId]?.facePercentage,
                bound = (grouping.element?.indexOfFirst {
                    it.contains(user.userId)
                } ?: -1) + 1,
            )
        }

        val appVersionOffline =
            RFConstant.APP_VERSION_NAME + " (" + RFConstant.APP_VERSION_CODE + ")"
        // A dashless UUID is 32 hex characters; the first 16 are kept, so tempTripId is 20
        // characters starting with "temp".
        val tripId = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16)
        val tempTripId = "temp$tripId"
        // Any ".closingtrip" file here sets forceCreateNewTrip; a null filesDir or directory
        // listing yields an empty list and false.
        val pendingDir = context.filesDir?.subDir("rf_pendings")
        val firstPendingTrip = pendingDir?.listFiles { _, name ->
            name.endsWith(".closingtrip")
        }?.toList() ?: listOf()
        val haveFirstPending = firstPendingTrip.isNotEmpty()

        // The UTC ISO-8601 stamp with milliseconds is shared by the response startTime and the
        // provider's startTime.
        val formatterOffline =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatterOffline.timeZone = TimeZone.getTimeZone("UTC")
        val currentTimeOffline = formatterOffline.format(Date())

        // Missing vehicle or address values become "" for the plate and "x" for transponder and
        // address. appLoadTime converts startupTime from ms to seconds and reports 0 above 300 s;
        // e.g. 12000 gives 12.0 and 450000 gives 0.
        val createTripOffline = TripHttp.Body.CreateTrip(
            region = RFConstant.REGION,
            ownerId = userId,
            isAdHocTrip = RFConstant.isAdHocTrip,
            vehiclePlate = vehicle?.plateCombined ?: "",
            transponderId = vehicle?.transponderId ?: "x",
            riders = ridersOffline,
            startLocation = doubleArrayOf(
                startLocation.latitude,
                startLocation.longitude
            ),
            startAddress = startAddress ?: "x",
            startType = startType,
            passengerCameraDwellTime = RFConstant.cameraOpenTime,
            ambientLightVerify = RFConstant.ambientLight,
            appLoadTime = if (RFConstant.startupTime / 1000f > 300f)
                0f
            else RFConstant.startupTime / 1000f,
            bundleId = context.applicationInfo.packageName.toString(),
            entryAuditFailAnswerId = if (RFConstant.entryAuditFailAnswerStatus)
                RFConstant.entryAuditFailAnswerId
            else null,
            vehicleId = RFConstant.preferredVehicleId,
            appVersion = appVersionOffline,
            forceCreateNewTrip = haveFirstPending,
            startTimeFromEpoch = System.currentTimeMillis()
        )
        val bodyJSONOffline = Gson().toJson(createTripOffline)
        // Stored under the name "<tempTripId>.created".
        RFTripProvider.saveCreateTripJson(context, "$tempTripId.created", bodyJSONOffline)

        // A non-null profile setting wins: true gives 1, false gives 3 even if the app config
        // bypasses. When the profile is null, the app config decides, giving 1 when it bypasses
        // and 3 otherwise.
        val auditRequired = if (
            (RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null) || RFConstant.PROFILE_CONFIG.bypassEntryCamera == true
        ) {
            1
        } else {
            3
        }
        // Uses the same condition, so audit and auditRequired in the response always hold equal
        // values.
        val auditRequiredReal = if (
            (RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null) || RFConstant.PROFILE_CONFIG.bypassEntryCamera == true
        ) {
            1
        } else {
            3
        }
        // Cleared after appLoadTime has read it.
        RFConstant.startupTime = 0L

        RFLog.d(
            outer.javaClass.simpleName,
            "offline trip auditRequired: $auditRequired"
        )
        RFLog.d(
            outer.javaClass.simpleName,
            "offline trip created: $tempTripId"
        )

        RFConstant.tripStartedOffline = true

        // Mirrors the server's create-trip reply, so later code can read the local trip like a
        // remote one.
        val responseOfflineBody = TripHttp.Response.CreateTrip(
            message = "Offline trip created successfully",
            startTime = currentTimeOffline,
            tripId = tempTripId,
            audit = auditRequiredReal,
            auditRequired = auditRequired,
            riders = convertRiderEntryToRiderStatus(ridersOffline),
            surveyLink = ""
        )
        val responseDataJSONOffline = Gson().toJson(responseOfflineBody)

        // Battery and power values below are only logged and do not affect the trip.
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything; EXTRA_PLUGGED is the power source, EXTRA_STATUS the charge state.
        val intent = context.registerReceiver(null, filter)
        val status = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        val isCharging = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val charging =
            isCharging == BatteryManager.BATTERY_STATUS_CHARGING || isCharging == BatteryManager.BATTERY_STATUS_FULL


        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, e.g. 315 becomes 31.5.
        val temp =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(
                    BatteryManager.EXTRA_TEMPERATURE,
                    0
                )?.toFloat()!! / 10

        RFLog.d("RFTripProvider", "Battery Capacity: $batLevel%")
        RFLog.d("RFTripProvider", "Charging: $charging ($status)")
        RFLog.d("RFTripProvider", "Temperature: ${temp}°c")

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        RFLog.d(
            "RFTripProvider",
            "Power Saver Mode: ${powerManager.isPowerSaveMode}"
        )
        RFLog.d(
            "RFTripProvider",
            "isIgnoringBatteryOptimizations: ${
                powerManager.isIgnoringBatteryOptimizations(
                    context.packageName
                )
            }"
        )

        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // isBackgroundRestricted exists only from API 28, hence the version check.
            RFLog.d(
                "RFTripProvider",
                "Background Restricted: ${activityManager!!.isBackgroundRestricted()}"
            )
        }

        // The provider becomes the shared instance before its passenger collections are filled
        // below.
        val tripProvider = RFTripProvider(
            context,
            tempTripId,
            vehicle?.plateCombined,
            vehicle?.transponderId
        )
        tripProvider.startType = startType
        tripProvider.startLocation = startLocation
        tripProvider.currentLocation = startLocation
        tripProvider.startTime = currentTimeOffline
        tripProvider.tripAuditReq = auditRequired
        RFTripProvider.INSTANCE = tripProvider

        // Groups riders by bound, keeps user ids per group and drops key 0 (ungrouped); e.g. a,b
        // at 1, c at 2, d at 0 give {1:{a,b}, 2:{c}}.
        val groupsOffline: Map<Int, Set<String>>? = ridersOffline?.toList()?.groupBy {
            it.second.bound
        }?.mapValues { entry ->
            entry.value.map { it.first }
                .toHashSet()
        }?.filterKeys {
            it != 0
        }

        // The predicate never matches, so every rider lands in `rights`.
        val (_, rights) = ridersOffline.orEmpty().toList()
            .partition { false }
        rights.forEach {
            Log.d(
                "RFTripProvider",
                "server response bound: ${it.second.bound} for user : ${it.second.userId} name: ${it.second.name}"
            )
        }
        // For each rider with bound 0, grouping is replaced by a one-element list holding the
        // first group minus that id. Any later groups are dropped from the Ref.
        if (grouping.element!!.isNotEmpty()) {
            rights.forEach {
                if (it.second.bound == 0) {
                    val userId = it.second.userId
                    val newGroup = grouping.element[0].toMutableList()
                    newGroup.remove(userId)
                    grouping.element = listOf(newGroup.toSet())
                }
            }
        }

        // Re-keys passengers by userId; if two users share an id, the last one wins.
        val knownPartners = passengers.keys.associateBy { it.userId }
        tripProvider.apply {
            // activePassengers and partners both come from passengers, while partnersGrouping and
            // partnersAuditRequire come from the rider entries. Every rider gets the same
            // auditRequired value.
            activePassengers.addAll(knownPartners.keys)
            partners.putAll(knownPartners)
            groupsOffline?.let { partnersGrouping.addAll(it.values) }
            ridersOffline?.let { partnersAuditRequire.putAll(it.mapValues { auditRequired }) }
            entryAuditRecord.putAll(auditStatus)
            // Qualified so the fallback's start location is passed rather than the provider's own
            // startLocation property.
            updateLocation(this@OfflineTripFallback.startLocation)
            // STATUS is set before the event is pushed, so listeners reacting to the push read
            // TRIP_ON_GOING.
            RFTripProvider.STATUS = EventTypes.TRIP_ON_GOING
            RFTripProvider.subject.push(EventTypes.TRIP_ON_GOING)
        }
        return Observable.just(tripProvider)
    }

    /**
     * Convert the RiderEntry map to RiderStatus map for offline trips
     */
    private fun convertRiderEntryToRiderStatus(riders: Map<String, TripHttp.Body.RiderEntry>?): Map<String, TripHttp.RiderStatus> {
        // A null map gives an empty map; a null name becomes "" and a null auditReal becomes 0.
        // Exit metrics are null, auditRequired is fixed at 0, distance at -1 and similarity at 0,
        // since no exit has happened yet.
        return riders?.mapValues { (_, riderEntry) ->
            TripHttp.RiderStatus(
                userId = riderEntry.userId,
                name = riderEntry.name ?: "",
                bound = riderEntry.bound,
                audit = riderEntry.audit,
                auditReal = riderEntry.auditReal ?: 0,
                auditRequired = 0,
                distance = -1f,
                realScoresEntry = riderEntry.realScores,
                laplaciansEntry = riderEntry.laplacians,
                luminositiesEntry = riderEntry.luminosities,
                facePercentagesEntry = riderEntry.facePercentages,
                hasMaskEntry = riderEntry.hasMask,
                realScoresExit = null,
                laplaciansExit = null,
                luminositiesExit = null,
                facePercentagesExit = null,
                hasMaskExit = false,
                similarity = 0f,
                isLeft = riderEntry.isLeft,

                signature = if (RFConstant.APP_CONFIG.sendSignature) riderEntry.signature else floatArrayOf(),
            )
        } ?: emptyMap()
    }
}
