/*
 * Turns request headers into a trip-creation call. The instance holds the trip's inputs, and
 * invoke splits the endpoint URL, builds one rider entry per passenger from the audit records and
 * bounds, and gathers app and config values from RFConstant. It then posts the body through a
 * Retrofit service from RFHttpsProvider and maps the reply with CreateTripResponseMapper. The
 * headers map has the shape HeadersLambda returns.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location
import android.util.Log
import com.google.gson.Gson
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * entryRecords and bounds are both looked up by user id; either may be null, and then every rider
 * gets the zero or null defaults below.
 */
internal class CreateTripLambda(
    private val fullUrl: String,
    private val passengers: Iterable<RFUser>?,
    private val context: Context,
    private val userId: String,
    private val vehicle: VehicleInfo?,
    private val startLocation: Location,
    private val startAddress: String?,
    private val startType: String,
    private val packageName: String,
    private val provider: RFHttpsProvider,
    private val signatureIncluded: Boolean,
    private val entryRecords: Map<String, AuditRecord>?,
    private val bounds: List<Set<String>>?
): (Map<String, String>) -> ObservableSource<out TripHttp.Response.CreateTrip> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.CreateTrip>  {
        // The URL is split at its last slash, so "a/b/c" gives base "a/b" and path "c"; a URL with
        // no slash yields the whole string for both.
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        // Keyed by user id, so of two passengers with the same id the later one wins in toMap;
        // null passengers leave riders null, not empty. The audit flag is 1 only when the user's
        // record exists and isReal is true.
        val riders = passengers?.map { user ->
            user.userId to TripHttp.Body.RiderEntry(
                user.userId,
                user.name,
                if (signatureIncluded) user.signature else floatArrayOf(),
                if (entryRecords?.get(user.userId)?.isReal == true) 1 else 0,
                entryRecords?.get(user.userId)?.realness,
                entryRecords?.get(user.userId)?.laplacian,
                entryRecords?.get(user.userId)?.luminosity,
                entryRecords?.get(user.userId)?.facePercentage,
                bounds?.let { bounds ->
                    val index = bounds.indexOfFirst { bound ->
                        bound.contains(user.userId)
                    }
                    // Bound is the 1-based position of the first set holding the user, or 0 when
                    // none does or bounds is null: with bounds [{a}, {b, c}], user c is found at
                    // index 1 and gets 2.
                    if (index == -1) 0 else (index + 1)
                } ?: 0)
        }?.toMap()

        var version = RFConstant.APP_VERSION_NAME + " (" + RFConstant.APP_VERSION_CODE + ")"

        // Any .closingtrip file under rf_pendings makes forceCreateNewTrip true; a null filesDir
        // or listing falls back to the empty array and leaves it false.
        val pendingDir = context.filesDir?.subDir("rf_pendings")
        val pendings = pendingDir?.listFiles { _, name -> name.endsWith(".closingtrip") } ?: arrayOf()

        val tripStartTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).also {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }.let { System.currentTimeMillis().toString() }
        Log.d("RFHttpsProvider", "tripStartTime: $tripStartTime")

        RFLog.d("RFHttpsProvider", "createTrip getPreferredVehicleId: ${RFConstant.preferredVehicleId}")

        // For appLoadTime a startupTime of 45000 becomes 45.0, while 400000 gives 400.0 and takes
        // the 0 branch.
        val body = TripHttp.Body.CreateTrip(
            region = RFConstant.REGION,
            ownerId = userId,
            isAdHocTrip = RFConstant.isAdHocTrip,
            vehiclePlate = vehicle?.plateCombined ?: "",
            transponderId = vehicle?.transponderId ?: "x",
            riders = riders,
            startLocation = doubleArrayOf(startLocation.latitude, startLocation.longitude),
            startAddress = startAddress ?: "x",
            startType = startType,
            passengerCameraDwellTime = RFConstant.cameraOpenTime,
            ambientLightVerify = RFConstant.ambientLight,
            appLoadTime = when {
                // startup times above 300 seconds are sent as 0
                RFConstant.startupTime / 1_000.0f  > 300f -> 0f
                else -> RFConstant.startupTime / 1_000.0f
            },
            bundleId = packageName,
            entryAuditFailAnswerId = if (RFConstant.entryAuditFailAnswerStatus) RFConstant.entryAuditFailAnswerId else null,
            appVersion = version,
            vehicleId = RFConstant.preferredVehicleId,
            forceCreateNewTrip = pendings.isNotEmpty(),
            startTimeFromEpoch = System.currentTimeMillis()
        )

        // "temp" plus the first 16 of the 32 hex digits of a random UUID without dashes, 20
        // characters in all.
        val tripId = "temp" + (UUID.randomUUID().toString().replace("-", "").substring(0, 16))

        val response = TripHttp.Response.CreateTrip(
            message = "Offline trip created successfully",
            startTime = tripStartTime,
            tripId = tripId,
            audit = if (RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null || RFConstant.PROFILE_CONFIG.bypassEntryCamera == true) 1 else 3,
            auditRequired = if (RFConstant.APP_CONFIG.bypassEntryCamera && RFConstant.PROFILE_CONFIG.bypassEntryCamera == null || RFConstant.PROFILE_CONFIG.bypassEntryCamera == true) 1 else 3,
            riders = convertRiderEntryToRiderStatus(signatureIncluded, riders),
            surveyLink = ""
        )

        Gson().toJson(response)
        // observeOn moves the mapping and everything after it onto the io scheduler.
        val createTrip = provider.createRetrofit(baseUrl).createTrip(
            path, headers, body
        ).observeOn(Schedulers.io())
        return createTrip.map(CreateTripResponseMapper(baseUrl, path))
    }

    /**
     * Copies each rider entry into a RiderStatus under the same key, keeping entry-side metrics,
     * bound and audit. Exit-side metrics are null, similarity 0, distance -1 and auditRequired 0.
     * A null map yields an empty one.
     */
    @Suppress("RemoveExplicitTypeArguments")
    private fun convertRiderEntryToRiderStatus(
        signatureIncluded: Boolean, riderEntryMap: Map<String, TripHttp.Body.RiderEntry>?
    ): Map<String, TripHttp.RiderStatus> {
        return riderEntryMap?.mapValues { (key: String, riderEntry: TripHttp.Body.RiderEntry) ->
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
                signature = if (signatureIncluded) riderEntry.signature else floatArrayOf(),
                isLeft = riderEntry.isLeft
            )
        } ?: mapOf()
    }
}
