/*
 * Models a downloaded tip sheet that has a light and a dark image, and manages the local copies.
 * saveObservable clears the rf_tips folder, downloads both images for every configured sheet in
 * parallel on the IO scheduler, and then persists the resulting sheets through
 * RFPreferenceProvider. load reads those persisted sheets back, so it only sees sheets once a save
 * has completed.
 */
package com.lantetix.core.entities

import android.content.Context
import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile

import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

class TipSheet private constructor(
    @Expose
    @SerializedName("id")
    val id: String,
    @Expose
    @SerializedName("lan_id")
    val lanId: String,
    @Expose
    @SerializedName("light")
    val light: Uri,
    @Expose
    @SerializedName("dark")
    val dark: Uri
) {
    /**
     * Returns the dark image URI in night mode and the light one otherwise.
     */
    fun toUri(context: Context): Uri {
        return when {
            UIProvider.isNightMode(context) -> dark
            else -> light
        }
    }

    companion object {
        fun load(context: Context, index: List<Any> = listOf()): List<TipSheet> {
            // associateBy keeps the last sheet for a duplicated id.
            val sheets = RFPreferenceProvider.loadTipSheets(context).associateBy { it.id }
            // With no index, every stored sheet is returned ordered by id string, so "10" sorts
            // before "2".
            if (index.isEmpty()) {
                return sheets.values.sortedBy { it.id }
            }
            return mutableListOf<TipSheet>().apply {
                index.forEach {
                    // For index element 3, the lookup tries "3" and then "tipsheet3". Unmatched
                    // elements are skipped, and repeated elements give repeated sheets.
                    var tipSheet = sheets[it.toString()] // Look up by plain id
                    if (tipSheet == null) {
                        tipSheet = sheets["tipsheet$it"] // Fall back to the prefixed id
                    }
                    if (tipSheet != null) {
                        add(tipSheet)
                    }
                }
            }
        }

        fun saveObservable(
            context: Context,
            urls: RFRegionConfigHttp.TipSheetUrls
        ): Observable<Boolean> {
            // Old images are deleted synchronously on the calling thread before any download
            // starts.
            val folder = context.filesDir.subDir("rf_tips")
            folder.listFiles()?.forEach {
                it.delete()
            }
            val density = context.resources.displayMetrics.density
            return urls.toList()
                .toObservable()
                .flatMap {
                    val id = it.first
                    val sheetList = it.second
                    // A null langId throws here, which fails the whole stream.
                    val langId = sheetList.langId!!

                    val (lightUrl, lightFile) = sheetList.run {
                        // Density is matched exactly: 3.0 uses x3, 2.0 or 1.5 use x2, 1.0 uses x1,
                        // and any other value, such as 2.625, uses x4.
                        val url = when (density) {
                            3.0f -> x3Light
                            2.0f, 1.5f -> x2Light
                            1.0f -> x1Light
                            else -> x4Light
                        }!!
                        // For id "a" and a URL ending ".png", the file is "al.png".
                        url to folder.subFile("${id}l.${url.substringAfterLast(".")}")
                    }
                    val (darkUrl, darkFile) = sheetList.run {
                        val url = when (density) {
                            3.0f -> x3Dark
                            2.0f, 1.5f -> x2Dark
                            1.0f -> x1Dark
                            else -> x4Dark
                        } ?: lightUrl
                        url to folder.subFile("${id}d.${url.substringAfterLast(".")}")
                    }
                    // Download day and night tip-sheet images
                    val lightObservable = RFHttpsProvider.get()
                        .downloadCompleteObservable(lightUrl, lightFile)
                        .subscribeOn(Schedulers.io())
                    val darkObservable = RFHttpsProvider.get()
                        .downloadCompleteObservable(darkUrl, darkFile)
                        .subscribeOn(Schedulers.io())

                    // Return tip-sheet
                    lightObservable
                        .zipWith(darkObservable)
                        .map {
                            TipSheet(id, langId, Uri.fromFile(lightFile), Uri.fromFile(darkFile))
                        }
                }.toList()
                .toObservable()
                .map {
                    // Emits the Boolean returned by saveTipSheets.
                    RFPreferenceProvider.saveTipSheets(context, it)
                }
        }
    }
}
