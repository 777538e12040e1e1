/*
 * One step in a pending-upload chain. It deletes rf_pendings/<fileName> if present, then hands the
 * received JSON to RFWorkerManager.saveJsonToFile under the real trip id. The Boolean source that
 * call returns is returned unchanged.
 */
package com.lantetix.core.services

import android.content.Context

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.subDir

import io.reactivex.ObservableSource

import java.io.File

internal class ModifyImageFileFunction(
    private val context: Context,
    private val fileName: String,
    private val actualTripId: String
) : (String) -> ObservableSource<out Boolean> {


    override fun invoke(originalJson: String): ObservableSource<out Boolean> {
        RFLog.d("RFWorkManager", "modifyImageFile flatMap..")
        val originalFile = File(context.filesDir.subDir("rf_pendings"), fileName)
        if (originalFile.exists()) {
            originalFile.delete()
        }

        // For example, actualTripId 42 gives 42.imgsub.
        val newFileName = "$actualTripId.imgsub"

        return RFWorkerManager.saveJsonToFile(fileName, newFileName, originalJson, context)
    }
}
