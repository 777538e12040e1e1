/*
 * Performs the same delete-and-resave step as the rf_offline version, but for the rf_trips folder.
 * rf_trips/<fileName> is deleted, and the input JSON goes to saveRfTripsJsonToFile as
 * <actualTripId>.<fileExtension>.
 */
package com.lantetix.core.services

import android.content.Context
import android.util.Log

import com.lantetix.core.utils.subDir

import io.reactivex.ObservableSource

import java.io.File

internal class ModifyRfTripsFileFunction(
    private val context: Context,
    private val fileName: String,
    private val actualTripId: String,
    private val fileExtension: String
) : (String) -> ObservableSource<out Boolean> {

    override fun invoke(originalJson: String): ObservableSource<out Boolean> {
        // A missing file is not an error: the deletion is skipped and the save still runs.
        val originalFile = File(context.filesDir.subDir("rf_trips"), fileName)
        if (originalFile.exists()) {
            Log.d("RFWorkManager", "modifyRfTripsFile delete ${originalFile.name}  path: ${originalFile.absolutePath}!!!")

            originalFile.delete()
        }
        val newFileName = "$actualTripId.$fileExtension"
        return RFWorkerManager.saveRfTripsJsonToFile(fileName, newFileName, originalJson,"rf_trips", context)

    }
}
