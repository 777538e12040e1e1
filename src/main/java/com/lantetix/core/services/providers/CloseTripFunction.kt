/*
 * Builds and sends the close-trip request. invoke receives request headers and turns the known
 * riders' audit records, distances and bounds into a status map keyed by userId. Each unknown
 * audit record gets a random key, and claimed incentives become UTC-timestamped records. All of
 * these, plus the trip data and many global RFConstant flags, go into one body posted through
 * provider's Retrofit client. The rider loop writes RFConstant.tripDistance, which the body then
 * reads, so the loop must run first.
 */
package com.lantetix.core.services.providers

import android.location.Location
import android.util.Log

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.UUID

internal class CloseTripFunction(private val fullUrl: String, private val riders: Iterable<RFUser>, private val unknownRiders: Iterable<AuditRecord>, private val pendingIncentives: Iterable<RFIncentive.ClaimResult>, private val tripId: String, private val closeLocation: Location, private val closeAddress: String, private val route: List<RoutePoint>, private val occupancy: Int, private val logS3: String?, private val provider: RFHttpsProvider, private val distances: Map<String, Float>, private val bounds: List<Set<String>>, private val entryRecords: Map<String, AuditRecord>, private val exitRecord: Map<String, AuditRecord>, private val auditRequired: Map<String, Int>, private val auditScores: Map<String, Float>, private val signatureIncluded: Boolean) : Function1<Map<String, String>, ObservableSource<out TripHttp.Response.CloseTrip>> {
    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.CloseTrip> {
        // Splits at the last slash, so "a/b/close" gives baseUrl "a/b" and path "close". Without a
        // slash, both get the whole string, because substringBeforeLast and substringAfterLast
        // return the input when the delimiter is missing.
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')

        // Known riders
        // RFConstant.tripDistance is overwritten for every rider, so it ends up with the last rider's distance
        val knownRiders = riders.mapIndexed { index, riderUser ->
            RFConstant.tripDistance = distances[riderUser.userId]?:0f
            // Each rider becomes a pair keyed by userId, and toMap keeps the last pair for a
            // repeated userId. An unnamed rider gets "Rider " plus its position in riders. bound
            // is the 1-based index of the first set in bounds that holds the userId, or 0 when
            // none does: with bounds [{a},{b}], rider b gets 2. Keys missing from the maps fall
            // back to 0, false or empty arrays.
            riderUser.userId to TripHttp.RiderStatus(
                userId = riderUser.userId,
                name = riderUser.name ?: "Rider $index",
                bound = bounds.indexOfFirst { it.contains(riderUser.userId) } + 1,
                // 0 when the trip was cancelled from the dialog, otherwise 1 plus 2 when the exit audit passed
                audit = if (RFConstant.cancelTripOnDialog) 0 else {
                    entryRecords[riderUser.userId]?.isReal
                    // With the dialog flag off, a rider with no exit record still gets 1.
                    1 + (if (exitRecord[riderUser.userId]?.isReal == true) 2 else 0)
                },
                // 1 when the entry audit passed, plus 2 when the exit audit passed
                auditReal = (if (entryRecords[riderUser.userId]?.isReal == true) 1 else 0) + (if (exitRecord[riderUser.userId]?.isReal == true) 2 else 0),
                auditRequired = auditRequired[riderUser.userId] ?: 0,
                // Carpool distance is only sent when the app config asks for it
                distance = if (RFConstant.APP_CONFIG.sendCarpoolDistance==true)  distances[riderUser.userId]?:0f else  0f,
                realScoresEntry = entryRecords[riderUser.userId]?.realness ?: floatArrayOf(),
                laplaciansEntry = entryRecords[riderUser.userId]?.laplacian ?: intArrayOf(),
                luminositiesEntry = entryRecords[riderUser.userId]?.luminosity ?: floatArrayOf(),
                facePercentagesEntry = entryRecords[riderUser.userId]?.facePercentage ?: floatArrayOf(),
                hasMaskEntry = entryRecords[riderUser.userId]?.hasMask == true,
                realScoresExit = exitRecord[riderUser.userId]?.realness ?: floatArrayOf(),
                laplaciansExit = exitRecord[riderUser.userId]?.laplacian ?: intArrayOf(),
                luminositiesExit = exitRecord[riderUser.userId]?.luminosity ?: floatArrayOf(),
                facePercentagesExit = exitRecord[riderUser.userId]?.facePercentage ?: floatArrayOf(),
                hasMaskExit = exitRecord[riderUser.userId]?.hasMask == true,
                similarity = auditScores[riderUser.userId]?:0f,
                signature = if (signatureIncluded) riderUser.signature?: floatArrayOf() else floatArrayOf(),
                isLeft = false
            )
        }.toMap()
        // Each unknown audit record is keyed by a fresh random UUID, so entries never overwrite
        // each other and the keys differ on every invoke.
        val unknownRidersMap =
            unknownRiders.associate { auditRecord ->
                UUID.randomUUID().toString() to
                        TripHttp.UnknwonRiderStatus(
                            realness = auditRecord.realness,
                            laplacian = auditRecord.laplacian,
                            luminosity = auditRecord.luminosity,
                            facePercentage = auditRecord.facePercentage,
                            hasMask = (auditRecord.hasMask),
                            isReal = (auditRecord.isReal)
                        )
            }

        // The pattern prints a literal Z, and the UTC zone set below makes the printed time really
        // UTC instead of device local time.
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", RFConstant.LOCALE).apply {
            this.timeZone = TimeZone.getTimeZone("UTC")
        }
        // Each claim must carry an offer; a null offer throws NullPointerException at the !! and
        // invoke fails before any request is made.
        val collectedIncentives = pendingIncentives.map{
            TripHttp.IncentiveRecord(
                incentiveId = it.incentiveId,
                incentiveName = it.incentiveName,
                claimedOfferId = it.offer!!.id,
                redeemTime = serverFormat.format(it.time),
                serverMsg = it.serverMsg
            )
        }
        Log.d("RFHttpsProvider", "unknownRiders: ${unknownRiders}")
        Log.d("RFHttpsProvider", "Known Riders: ${knownRiders}")
        Log.d("RFHttpsProvider", "RFConstant.exitAuditRetryCount: ${RFConstant.exitAuditRetryCount}")
        // Taken once per invoke, so a retry resends the same close time.
        val eTime = System.currentTimeMillis()
        RFLog.d("RFHttpsProvider", "closeTripCall - preferredVehicleId: ${RFConstant.preferredVehicleId}, " +
                "tvlStatus: ${RFConstant.tvlStatus}, tvlAsOfFile: ${RFConstant.tvlAsOfFile}")
        // Dwell times follow exitAuditRetryCount: 0 gives 20f and null, 1 gives cameraOpenTime and
        // null, and 2 or more gives 20f and cameraOpenTime. distance is whatever tripDistance the
        // rider loop left, or its earlier value when riders is empty. logS3 is sent only when
        // sendLogFile is set. Errors go through RxRetry with CloseTripRetry.
        val call = provider.createRetrofit(baseUrl)
                .closeTrip(
                    path,
                        headers,
                        TripHttp.Body.CloseTrip(
                            tripId,
                            RFConstant.autoCloseTrip,
                            doubleArrayOf(closeLocation.latitude, closeLocation.longitude),
                            closeAddress,
                            route,
                            occupancy,
                            riders = knownRiders,
                            unknowns = unknownRidersMap,
                            pendingRewards = collectedIncentives,
                            submitGroupShot = RFConstant.photoCount,
                            logFile = if (RFConstant.sendLogFile) logS3 else null,
                            attemptsReVerify = RFConstant.exitAuditRetryCount,
                            xfactor = RFConstant.offerOccupancy,
                            reVerifyCameraDwellTime1 = if (RFConstant.exitAuditRetryCount == 1) RFConstant.cameraOpenTime else 20f,
                            reVerifyCameraDwellTime2 = if (RFConstant.exitAuditRetryCount > 1) RFConstant.cameraOpenTime else null,
                            ambientLightReVerify = RFConstant.ambientLight,
                            distance = RFConstant.tripDistance,
                            vehicleId = RFConstant.preferredVehicleId,
                            endTimeEpoch = eTime,
                            tvlStatus = RFConstant.tvlStatus,
                            tvlAsOfFile = RFConstant.tvlAsOfFile,
                            startedOffline = RFConstant.tripStartedOffline,
                            endedOffline = RFConstant.tripEndedOffline
                        )
                )
                .observeOn(Schedulers.io())
                .retryWhen(RxRetry(CloseTripRetry(provider), "closeTripCall"))

        // Each emitted response is converted by CloseTripResponseMapper, built with the same
        // baseUrl and path as the call.
        return call.map(CloseTripResponseMapper(baseUrl, path))
    }

}
