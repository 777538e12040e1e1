/*
 * Moves a pending trip-closing JSON from a temporary trip id to the real one. The trip id inside
 * the JSON is replaced, and the old pending file and rf_offline/<tempTripId>.created are removed.
 * The edited JSON then goes to saveJsonToFile as <actualTripId>.closingtrip.
 */
package com.lantetix.core.services

import android.content.Context

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.subDir

import io.reactivex.ObservableSource

import java.io.File

internal class ModifyJsonFileFunction(
    private val actualTripId: String, private val context: Context, private val fileName: String,
    private val tempTripId: String
) : (String) -> ObservableSource<out Boolean> {

    override fun invoke(originalJson: String): ObservableSource<out Boolean> {
        RFLog.d("RFWorkManager", "modifyJsonFile flatMap..")
        // The edit is done before any deletion, so the content to save is already in memory when
        // the source file is removed.
        val modifiedJson: String = RFWorkerManager.modifyTripId(originalJson,actualTripId)

        val originalFile = File(context.filesDir.subDir("rf_pendings"), fileName)
        val originalFile3 = File(context.filesDir.subDir("rf_offline"), "$tempTripId.created")

        // Delete the original file

        if (originalFile.exists()) {
            originalFile.delete()
        }
        if (originalFile3.exists()) {
            originalFile3.delete()
        }



        val newFileName = "$actualTripId.closingtrip"

        return RFWorkerManager.saveJsonToFile(fileName, newFileName, modifiedJson, context)

    }
}
