/*
 * Re-saves an rf_offline record under the real trip id. It deletes rf_offline/<fileName> when it
 * exists, then passes the received JSON, the new name and the rf_offline folder to
 * saveRfTripsJsonToFile. It returns that call's Boolean source.
 */
package com.lantetix.core.services

import android.content.Context
import android.util.Log

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.subDir

import io.reactivex.ObservableSource

import java.io.File

internal class ModifyRfOfflineFileFunction(
    private val context: Context,
    private val fileName: String,
    private val actualTripId: String,
    private val fileExtension: String
) : (String) -> ObservableSource<out Boolean> {

    override fun invoke(originalJson: String): ObservableSource<out Boolean> {
        RFLog.d("RFWorkManager", "modifyRfOfflineFile flatMap..")
        val originalFile = File(context.filesDir.subDir("rf_offline"), fileName)
        if (originalFile.exists()) {
            Log.d("RFWorkManager", "modifyRfOfflineFile delete ${originalFile.name}  path: ${originalFile.absolutePath}!!!")

            originalFile.delete()
        }
        // The extension comes from the caller, so the suffix is kept; for example, trip 42 with
        // extension created gives 42.created.
        val newFileName = "$actualTripId.$fileExtension"
        return RFWorkerManager.saveRfTripsJsonToFile(fileName, newFileName, originalJson, "rf_offline", context)

    }
}
