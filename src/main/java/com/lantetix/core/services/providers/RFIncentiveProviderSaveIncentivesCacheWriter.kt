/*
 * Writes one incentive as UTF-8 JSON to its own file, named after the incentive id with an .i
 * suffix, replacing any older file, and returns whether serialization succeeded.
 */
package com.lantetix.core.services.providers

import com.google.gson.Gson
import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.subFile
import java.io.BufferedWriter
import java.io.File
import java.io.OutputStreamWriter
import kotlin.text.Charsets

internal class RFIncentiveProviderSaveIncentivesCacheWriter constructor(private val dir: File,
                                                                       private val gson: Gson)
    : (RFIncentiveHttp.IncentiveHttp) -> Boolean {

    override fun invoke(incentiveHttp: RFIncentiveHttp.IncentiveHttp): Boolean {
        val file = dir.subFile("${incentiveHttp.id}.i")
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()

        val os = BufferedWriter(OutputStreamWriter(file.outputStream(), Charsets.UTF_8))
        try {
            gson.toJson(incentiveHttp, os)
            os.close()
        } catch (e: Throwable) {
            RFLog.e("RFIncentiveProvider", "save2Cache", e)
            os.close()
            return false
        }

        return true
    }
}
