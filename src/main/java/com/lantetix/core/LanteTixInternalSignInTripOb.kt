/*
 * Handles a sign-in recovery response and restores trip state into shared singletons:
 * RFTripProvider, RFIncentiveProvider and RFConstant.isPolygonExited. When the server reports an
 * active trip, that trip and its records are loaded directly. When the last trip was auto-closed,
 * the local ".created" marker for it is removed. Otherwise it tries to rebuild a locally started
 * trip from the first file in createdTrips, plus the first pre-claimed cache and trip track files
 * under "rf_trips", and reports success through the callback.
 */
package com.lantetix.core

import android.util.Log
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFIncentiveProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import java.io.File
import java.time.LocalDateTime

internal class LanteTixInternalSignInTripOb(
    private val lanteTixInternal: LanteTixInternal,
    private val createdTrips: Array<File>,
    private val callback: LanteTixCallback.Result<Boolean>?
) : Function1<TripHttp.Response.RecoveryTrip, Any?> {
    override fun invoke(it: TripHttp.Response.RecoveryTrip): Any? {
        RFLog.d("LanteTixInternal", "recoveryTripCall- isInTrip: ${it.isInTrip}")
        RFLog.d("LanteTixInternal", "recoveryTripCall- lastTripAutoClosed: ${it.lastTripAutoClosed}")
        // The last trip id is kept only when the server flags it as auto-closed, and is cleared
        // otherwise; a null warningNumber stays null.
        RFTripProvider.tripAutoClosed = if (it.lastTripAutoClosed == true) it.lastTrip else null
        RFTripProvider.warningNumber = if (it.warningNumber != null) it.warningNumber else null
        return if (it.isInTrip){
            RFTripProvider.tripAutoClosed = if (it.lastTripAutoClosed == true) it.lastTrip else null
            RFTripProvider.warningNumber = if (it.warningNumber != null) it.warningNumber else null
            // If the server says a trip is active but sends no trip, the method returns true at
            // once, leaving the incentives and the polygon flag untouched.
            RFTripProvider.fromRecovery(lanteTixInternal.appContext!!, it.trip ?: return true)
            // After the elvis check above, it.trip is known to be non-null here.
            RFIncentiveProvider.fromRecovery(it.trip.tripId, it.trip.records)
            RFLog.d("LanteTixInternal", "signInAccount- it.trip.records?.size : ${it.trip.records?.size}")
            // Null records count as zero, so the polygon flag is set only when at least one record
            // came back.
            if ((it.trip.records?.size ?: 0) > 0) {
                RFConstant.isPolygonExited = true
            } else {
                RFConstant.isPolygonExited = false
            }
        } else if (it.lastTripAutoClosed ==  true){
            RFLog.d("LanteTixInternal", "it.lastTripAutoClosed: ${it.lastTripAutoClosed}")
            Log.d("LanteTixInternal", "it.lastTripAutoClosed: ${it.lastTripAutoClosed}")
            // The marker is named after the last trip id with a ".created" suffix inside the
            // "rf_offline" subfolder.
            val lastTripIdCreatedFile = File(lanteTixInternal.appContext!!.filesDir.subDir("rf_offline"), "${it.lastTrip}.created")
            RFLog.d("LanteTixInternal", "lastTripIdCreatedFile: ${lastTripIdCreatedFile.name}")
            Log.d("LanteTixInternal", "lastTripIdCreatedFile: ${lastTripIdCreatedFile.name}")
            if (lastTripIdCreatedFile.exists()){
                RFLog.d("LanteTixInternal", "remove ${lastTripIdCreatedFile.name}")
                Log.d("LanteTixInternal", "remove ${lastTripIdCreatedFile.name}")
                lastTripIdCreatedFile.delete()
            } else {
                Unit
            }
        }
        else {
            Log.d("LanteTixInternal", "signInAccount else....")
            // listFiles returns null on an I/O error or a missing folder, so both lists fall back
            // to empty arrays; only their first entries are read below.
            val preClaimedFiles = lanteTixInternal.appContext!!.filesDir.subDir("rf_trips").listFiles { dir, name ->
                    name.endsWith(".pre_claimed_cache")
            } ?: arrayOf()
            val tripsTrackFiles = lanteTixInternal.appContext!!.filesDir.subDir("rf_trips").listFiles { dir, name ->
                    name.endsWith(".trip_track")
            } ?: arrayOf()
            if (createdTrips.isEmpty()) {
                Log.d("LanteTixInternal", "createdTrip is empty")
            } else {
                Log.d("LanteTixInternal", "createdTrip is NOT empty")
                // Only the first created trip file is considered, even if more were passed in.
                val createdTrip = createdTrips[0]
                Log.d("LanteTixInternal", "createdTrip ${createdTrip.name}")
                // Files whose names start with "temp" are rebuilt as an open trip; any other name
                // makes the branch below delete the whole "rf_offline" folder.
                if (createdTrip.name.startsWith("temp")) {
                    Log.d("LanteTixInternal", "createdTrip starts with tempTripId")
                    try {
                        // The file is parsed as a CreateTrip JSON body; a read or parse failure
                        // jumps to the catch block, which only logs it and never calls the
                        // callback.
                        val newTrip = createdTrip.bufferedReader().use { reader -> GsonProvider.create().fromJson(reader, TripHttp.Body.CreateTrip::class.java) }

                        // With no pre-claimed file the value is an empty string, which later
                        // selects the record-less trip.
                        val statusIncentiveBinRead = if (preClaimedFiles.isEmpty()){
                            ""
                        } else {
                            lanteTixInternal.readFromFile(lanteTixInternal.appContext!!, preClaimedFiles[0].name, "rf_trips")
                        }

                        val tripTrackBinRead = if (tripsTrackFiles.isEmpty()){
                            null
                        } else {
                            lanteTixInternal.readFromFile(lanteTixInternal.appContext!!, tripsTrackFiles[0].name, "rf_trips")
                        }

                        // The route is rebuilt only when track data exists and is non-empty;
                        // otherwise the trip starts with an empty route.
                        val logEntry: List<RoutePoint> = if (tripTrackBinRead?.isNotEmpty() == true) {
                            val tripLog = lanteTixInternal.deserializeTrackJson(tripTrackBinRead.toString())
                            lanteTixInternal.convertMapToList(tripLog.trackLog)
                        } else {
                            arrayListOf()
                        }


                        // One timestamp is shared by lastModified, tripDate, startTime and
                        // endTime, while startTimeEpoch reads the clock separately.
                        val createdAt = LocalDateTime.now().toString()

                        // The trip id is the file name up to its first dot, so "tempA.created"
                        // gives "tempA".
                        val tempTripId = createdTrip.name.substringBefore('.')
                        val riders = lanteTixInternal.convertRiderEntriesToStatus(newTrip.riders)

                        // Incentive records are attached only when a pre-claimed file exists and
                        // its content is non-empty.
                        val pendingCreatingTrip = if ((preClaimedFiles.isNotEmpty())
                            && statusIncentiveBinRead!!.isNotEmpty()) {

                            val statusIncentiveRead = statusIncentiveBinRead.toString()
                            val incentives = lanteTixInternal.deserializeJsonIncentive(statusIncentiveRead)
                            val incentivesRecord = lanteTixInternal.convertIncentivesToIncentiveRecords(incentives)
                            RFLog.d("LanteTixInternal", "signInAccount- incentiveRecordsList: ${incentivesRecord.size}")
                            if (incentivesRecord.isNotEmpty()){
                                // The polygon flag is only ever set to true here and is left as it
                                // was when there are no records.
                                RFConstant.isPolygonExited = true
                            }
                             // isValid and occupancy come from the first incentive, so an empty
                             // incentive list throws and ends in the catch block without a
                             // callback.
                             TripHttp.Response.RecoveryTrip.RecoveryData(
                                region = newTrip.region,
                                isAdHocTrip = newTrip.isAdHocTrip,
                                tripStatus = "open",
                                distance = 0.0f,
                                vehiclePlate = newTrip.vehiclePlate,
                                route = logEntry,
                                startLocation = newTrip.startLocation,
                                isFaceCount = true,
                                endTimeEpoch = 0,
                                ownerId = newTrip.ownerId,
                                lastModified = createdAt,
                                records = incentivesRecord,
                                tripId = tempTripId,
                                tripDate = createdAt,
                                endTime = createdAt,
                                startTime = createdAt,
                                startTimeEpoch = System.currentTimeMillis(),
                                audit = 0,
                                startAddress = newTrip.startAddress,
                                currentLocation = newTrip.startLocation,
                                direction = "N",
                                isValid = incentives[0].isGranted,
                                occupancy = incentives[0].offer.occReq,
                                riders = riders,
                                tripTransponder = ""
                            )
                        } else {
                             // Without pre-claimed data the trip has null records, isValid false
                             // and occupancy 0; the other fields match the branch above.
                             TripHttp.Response.RecoveryTrip.RecoveryData(
                                region = newTrip.region,
                                isAdHocTrip = newTrip.isAdHocTrip,
                                tripStatus = "open",
                                distance = 0.0f,
                                vehiclePlate = newTrip.vehiclePlate,
                                route = logEntry,
                                startLocation = newTrip.startLocation,
                                isFaceCount = true,
                                endTimeEpoch = 0,
                                ownerId = newTrip.ownerId,
                                lastModified = createdAt,
                                records = null,
                                tripId = tempTripId,
                                tripDate = createdAt,
                                endTime = createdAt,
                                startTime = createdAt,
                                startTimeEpoch = System.currentTimeMillis(),
                                audit = 0,
                                startAddress = newTrip.startAddress,
                                currentLocation = newTrip.startLocation,
                                direction = "N",
                                isValid = false,
                                occupancy = 0,
                                riders = riders,
                                tripTransponder = ""
                            )
                        }
                        RFLog.d("LanteTixInternal", "pendingCreatingTrip file: ${createdTrip.name} tempTripId: $tempTripId")

                        // The rebuilt trip is registered the same way as a server-recovered one,
                        // keyed by the temporary id.
                        RFTripProvider.fromRecovery(lanteTixInternal.appContext!!, pendingCreatingTrip)
                        RFIncentiveProvider.fromRecovery(pendingCreatingTrip.tripId, pendingCreatingTrip.records)

                        // The callback fires only on this path; the other branches never call it.
                        callback?.onResult(true)
                    } catch (tr: Throwable){
                        RFLog.d("LanteTixInternal", "pendingClosingTrip tr: ${tr.message}")
                    }
                } else {
                    // Deletes the offline folder together with everything inside it.
                    File(lanteTixInternal.appContext?.filesDir, "rf_offline").deleteRecursively()
                    Log.d("LanteTixInternal", "createdTrip does NOT starts with tempTripId")
                }
            }
        }
    }
}
