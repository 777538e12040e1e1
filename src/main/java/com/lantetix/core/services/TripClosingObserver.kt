/*
 * Handles the outcome of closing a trip offline. On success it writes the close body to
 * rf_pendings/<tripId>.closingtrip and clears the cancel-on-dialog flag. It then removes the
 * trip's .created marker unless the name starts with temp, records the trip in offline_trips.json
 * and enqueues the connection worker. Errors are only logged, so nothing is saved for a retry.
 */
package com.lantetix.core.services

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.services.providers.GsonProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileWriter

class TripClosingObserver(private val context: Context, private val tripId: String): SingleObserver<TripHttp.Body.CloseOfflineTrip> {

    private var d: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onError(e: Throwable) {
        RFLog.e("RFWorkManager", e)
    }

    override fun onSuccess(body: TripHttp.Body.CloseOfflineTrip) {
        RFLog.d("RFWorkManager", "onSuccess")

        val gson = GsonProvider.create()
        val fw = context.filesDir.subDir("rf_pendings").subFile("$tripId.closingtrip").bufferedWriter()
        gson.toJson(body, fw)
        fw.flush()
        fw.close()

        RFLog.d("RFWorkManager", "appendTripClosing-- tripId: $tripId")

        RFConstant.cancelTripOnDialog = false

        val file = context.filesDir.subDir("rf_offline").subFile("${tripId}.created")
        // The file name is <tripId>.created, so this test is really on the trip id: an id such as
        // temp123 keeps its marker, while 42 loses it.
        if (file.exists() && !file.name.startsWith("temp")) {
            Log.d("RFWorkManager", "removing ${file.name} on offline trip close")
            RFLog.d("RFWorkManager", "removing ${file.name} on offline trip close")

            file.delete()
        } else {
            Log.d("RFWorkManager", "else not deleting ${file.name} on offline trip close")
            RFLog.d("RFWorkManager", "else not deleting ${file.name} on offline trip close")
        }

        val tImestamp = System.currentTimeMillis()
        val offlineTrip: TripHttp.Body.OfflineTripInfo =
            TripHttp.Body.OfflineTripInfo(tripId, tImestamp)
        // A new file starts as a list holding only this trip, stamped with the current time in
        // milliseconds.
        val uniqueOfflineTrips: TripHttp.Body.PendingOfflineTrips = TripHttp.Body.PendingOfflineTrips(listOf(offlineTrip))

        val gsonstring: String = Gson().toJson(uniqueOfflineTrips)

        val file2 = File(context.filesDir, "offline_trips.json")
        // An existing file is handed to RFWorkerManager to add this trip; the file is only created
        // here when it is absent.
        if (file2.exists()) {
            RFWorkerManager.addOfflineTripToJsonFile(context, tripId)
        } else {
            // Any exception while creating the file is logged and swallowed, so the worker below
            // is still enqueued.
            try {
                FileWriter(file2).use { file3 -> file3.write(gsonstring) }
                Log.d("RFWorkManager", "PendingTripInfoJson saved to internal storage: $file2")
            } catch (e: Exception) {
                RFLog.e("RFWorkManager", "Error saving PendingTripInfoJson", e)
                Log.e("RFWorkManager", "Error saving PendingTripInfoJson", e)
            }
        }

        RFWorkerManager.enqueueConnectionWorker(context)

        if (d?.isDisposed == false) d?.dispose()
    }
}
