/*
 * Models a tip sheet entry with light and dark image URIs, and reads and refreshes the stored list
 * of entries. load and loadByTag read the saved entries from RFPreferenceProvider and key them by
 * id. They return either a default selection or the entries named by an index. saveObservable
 * empties the rf_tips directory, downloads two images per entry on the IO scheduler, and saves the
 * built entries in one batch. toUri then picks one of the two images by night mode.
 */
package com.lantetix.core.entities

import android.content.Context
import android.net.Uri
import android.util.Log

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile

import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

class TipSheetV2(@Expose @SerializedName("id") val id: String,
                 @Expose @SerializedName("lan_id") val lanId: String,
                 @Expose @SerializedName("tipsheet_id") val tipsheetId: Int,
                 @Expose @SerializedName("tags") val tags: List<String>,
                 @Expose @SerializedName("light") val light: Uri,
                 @Expose @SerializedName("dark") val dark: Uri) {

    companion object {
        /**
         * Each index element is looked up first as its own string, then with a "tipsheet" prefix,
         * and misses are dropped; index [3] tries "3" and then "tipsheet3". With associateBy, a
         * later duplicate id replaces an earlier one.
         */
        fun load(context: Context, index: List<Any> = emptyList()): List<TipSheetV2> = RFPreferenceProvider.loadTipSheetsV2withVideo(context).associateBy { it.id }.let { tipsheets ->
            when {
                // The sort compares ids as strings, so "10" comes before "9".
                index.isEmpty() -> tipsheets.values.sortedBy { it.id }
                else -> index.mapNotNull { tipsheets[it.toString()] ?:  tipsheets["tipsheet$it"] }
            }
        }

        fun loadByTag(context: Context, index: List<Any> = emptyList()): List<TipSheetV2> = RFPreferenceProvider.loadTipSheetsV2(context).associateBy { it.id }.let { tipsheets ->
            when {
                // With no index, only entries whose tags include RFConstant.cameraHint are kept,
                // in stored order.
                index.isEmpty() -> tipsheets.values.filter { it.tags.contains(RFConstant.cameraHint) }
                else -> index.mapNotNull { tipsheets[it.toString()] ?:  tipsheets["tipsheet$it"] }
            }
        }

        fun saveObservable(context: Context, urls: List<RFRegionConfigHttp.TipSheetV2List>): Observable<Boolean> {
            // Old files are deleted before any download starts, so they are gone even if a later
            // download fails.
            val imgDir = context.filesDir.subDir("rf_tips").apply {
                listFiles()?.let {
                    file -> file.forEach { it.delete() }
                }
            }

            val density = context.resources.displayMetrics.density

            return urls.toList().toObservable()
                    .flatMap { e ->
                        val tipsheetId = e.tipsheet_id
                        val langId = e.langId
                        val num = e.tipsheet_id
                        val tags = e.tags
                        // Pick the image variant matching the screen density
                        val lightUrl = when {
                            // A density of 3 picks x3, 2 or 1.5 picks x2, and 1 picks x1; any
                            // other value, such as 2.625, picks x4. The light URL must be present
                            // here.
                            density == 3f -> e.image_assets!!.x3Light!!
                            density == 2f || density == 1.5f -> e.image_assets!!.x2Light!!
                            density == 1f -> e.image_assets!!.x1Light!!
                            else -> e.image_assets!!.x4Light!!
                        }
                        // The file name takes its extension from the URL, so id 7 with a URL
                        // ending in ".png" gives "tisheet7l.png".
                        val lightFile = imgDir.subFile("tisheet${tipsheetId}l.${lightUrl.substringAfterLast(".")}")
                        val darkUrl = when {
                            density == 3f -> e.image_assets!!.x3Dark
                            density == 2f || density == 1.5f -> e.image_assets!!.x2Dark
                            density == 1f -> e.image_assets!!.x1Dark
                            else -> e.image_assets!!.x4Dark
                        }?.let { it } ?: lightUrl
                        val darkFile = imgDir.subFile("tipsheet${tipsheetId}d.${darkUrl.substringAfterLast(".")}")

                        Log.d("tipsheet_v2", " darkUrl: $darkUrl darkFile: $darkFile lightUrl: $lightUrl lightFile: $lightFile")

                        val lightDownload = RFHttpsProvider.get().downloadCompleteObservable(lightUrl, lightFile).subscribeOn(Schedulers.io())
                        val darkDownload = RFHttpsProvider.get().downloadCompleteObservable(darkUrl, darkFile).subscribeOn(Schedulers.io())
                        // zipWith waits for both downloads before it builds the entry. tipsheet_id
                        // is used both as the string id and as the numeric field. A null langId or
                        // tags fails the stream.
                        lightDownload.zipWith(darkDownload).map { TipSheetV2(tipsheetId.toString(), langId!!, num!!, tags!!, Uri.fromFile(lightFile), Uri.fromFile(darkFile)) }
                    }.toList().toObservable().map {
                        RFPreferenceProvider.saveTipSheetsV2(context, it)
                    }
        }
    }

    /**
     * Returns the file URI that saveObservable stored for the current mode.
     */
    fun toUri(context: Context): Uri = when {
        UIProvider.isNightMode(context) -> dark
        else -> light
    }

}
