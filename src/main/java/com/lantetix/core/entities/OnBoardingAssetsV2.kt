/*
 * Describes one onboarding page, with text keys, an optional hyperlink and a local image Uri, and
 * moves such pages between remote config and stored preferences. saveObservable downloads one
 * image per page and then persists the finished list. load reads that list back and then orders or
 * filters it.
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
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile

import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

import java.io.File

class OnBoardingAssetsV2(
    @SerializedName("sort_id")
    @Expose
    val id: Int,
    @SerializedName("hyperlink_text_key")
    @Expose
    val hyperlinkTextKey: String?,
    @SerializedName("hyperlink_url")
    @Expose
    val hyperlinkUrl: String?,
    @SerializedName("subtitle_key")
    @Expose
    val subtitleKey: String,
    @SerializedName("title_key")
    @Expose
    val titleKey: String,
    @SerializedName("light")
    @Expose
    val light: Uri
)
 {

    companion object {

        /**
         * Pages are keyed by titleKey, so when keys repeat only the last page survives.
         */
        fun load(context: Context, index: List<Any> = listOf()): List<OnBoardingAssetsV2> {
            return RFPreferenceProvider.loadOnboardingAssetsV2(context)
                .associateBy { it.titleKey }
                .run {
                    // With no index, every stored page is returned, sorted by titleKey.
                    if (index.isEmpty()) {
                        this.values.sortedBy { it.titleKey }
                    } else {
                        // Each index element is tried as-is, then with the onboarding_title_
                        // prefix; e.g. 2 looks up "2", then "onboarding_title_2", and pages
                        // matching neither are dropped.
                        index.mapNotNull { this[it.toString()] ?: this["onboarding_title_$it"] }
                    }
                }

        }

        fun saveObservable(context: Context, urls: List<RFRegionConfigHttp.OnBoardingAssets>): Observable<Boolean> {
            // The flag is set and old files are deleted as soon as this is called, before anything
            // subscribes.
            RFConstant.showOnBoardingOnStart=true
           val  dir  :File=context.filesDir.subDir("onboarding_new")
            dir.listFiles()?.forEach { file -> file.delete() }


            val density: Float = context.resources.displayMetrics.density
            return urls.toList().toObservable().flatMap { pair ->
                // Pick the image variant matching the screen density
                val lightUrl: String = when {
                    // Float equality is exact: 1.5 maps to x2, and any other density, such as
                    // 2.625, falls through to x4.
                    density == 3.0f -> pair.onBoardingImageUrls.x3
                    density == 2.0f -> pair.onBoardingImageUrls.x2
                    density == 1.5f -> pair.onBoardingImageUrls.x2
                    density == 1.0f -> pair.onBoardingImageUrls.x1
                    else -> pair.onBoardingImageUrls.x4
                }
                // The file name is titleKey plus the URL text after its last dot, so ".../a.png"
                // becomes "<titleKey>.png".
                val lightFile = dir.subFile("${pair.titleKey}.${lightUrl.substringAfterLast(".")}")
                Log.d("OnBoardingAssetsClass", "lightUrl: $lightUrl lightFile: $lightFile")
                RFHttpsProvider.get()
                    .downloadCompleteObservable(lightUrl, lightFile)
                    .subscribeOn(Schedulers.io())
                    .map { OnBoardingAssetsV2(pair.onboardingId,pair.hyperlinkTextKey,pair.hyperlinkUrl,pair.subtitleKey!!,pair.titleKey!!, Uri.fromFile(lightFile)) }

            }.toList().toObservable().map {
                // Runs once, after toList has gathered every page; a failed download errors the
                // stream before anything is saved.
                RFPreferenceProvider.saveOnboardingAssetsV2(context, it)
            }
        }
    }
}
