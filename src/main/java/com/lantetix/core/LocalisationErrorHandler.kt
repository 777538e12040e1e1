/*
 * Handles a failed localisation request by loading the last saved region, config, URLs, menus and
 * tracking level from RFPreferenceProvider into RFConstant and RFTripProvider. It then checks how
 * old the saved config is. If it is under 72 hours, it initialises the providers and reports
 * success through the callback. Otherwise it passes the original error to onFailure. Latitude and
 * longitude are only logged here.
 */
package com.lantetix.core

import android.content.Context
import android.util.Log

import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant

import io.reactivex.schedulers.Schedulers

internal class LocalisationErrorHandler(
    private val context : Context,
    private val lanteTixInternal: LanteTixInternal,
    private val latitude: Double,
    private val longitude: Double,
    private val callback: LanteTixCallback.Result<Boolean>
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val savedRegion = RFPreferenceProvider.loadRegion(context)
        val savedConfig = RFPreferenceProvider.loadConfig(context)
        val savedUrls = RFPreferenceProvider.loadUrls(context)
        val lastConfigTime = RFPreferenceProvider.loadLastConfigTime(context)
        val trackingClass = RFPreferenceProvider.loadTrackingLevel(context)
        val liveBypassEntryCamera = RFPreferenceProvider.loadBypassEntryCamera(context)
        RFConstant.sideMenuItems =
            RFPreferenceProvider.loadSideMenuItems(context)
        RFConstant.helpMenuItems =
            RFPreferenceProvider.loadHelpMenuItems(context)
        // The base language is loaded with the saved region even when that region is null; the
        // null check below only guards RFConstant.REGION.
        lanteTixInternal.loadBaseLanguage(savedRegion, context)
        RFTripProvider.setTrackingLevel(trackingClass)

        // Divides elapsed milliseconds by 3,600,000 to get hours since the config was last saved;
        // for example 259,200,000 ms gives 72, which fails the check below.
        val lastConfigTimeDifference = (System.currentTimeMillis() - lastConfigTime)/(60 * 60 * 1000)

        RFLog.d("LanteTixInternal", "lastConfigTimeDifference: $lastConfigTimeDifference hrs")
        Log.d("LanteTixInternal", "lastConfigTimeDifference: $lastConfigTimeDifference hrs")

        RFLog.d("LanteTixInternal", "load from file bypassEntryCamera: $liveBypassEntryCamera")
        Log.d("LanteTixInternal", "load from file bypassEntryCamera: $liveBypassEntryCamera")

        // A null saved value leaves the matching RFConstant field as it already is, so missing
        // data keeps whatever value that field held before.
        if (savedRegion != null) {
            RFConstant.REGION = savedRegion
        }
        if (savedConfig != null) {
            RFLog.d("LanteTixInternal", "load savedConfig..")
            RFConstant.APP_CONFIG = savedConfig
        }
        RFLog.d("LanteTixInternal", "from savedConfig - APP_CONFIG.bypassEntryCamera: " + RFConstant.APP_CONFIG.bypassEntryCamera)
        if (savedUrls != null) {
            RFConstant.fullUrls = savedUrls
        }
        RFConstant.surveySideMenu = (RFPreferenceProvider.loadSurveySideMenu(context))
        RFConstant.sendLogFile = (RFPreferenceProvider.loadSendLogFile(context))
        // Loads phone details in the background; any error is only logged and does not change the
        // callback result.
        PhoneSpecifyProvider.load(context).subscribeOn(Schedulers.io())
            .subscribe({}, { e -> RFLog.e("LanteTixInternal", "PhoneSpecifyProvider.load", e) })
        RFLog.d("LanteTixInternal", "init error lat: $latitude / lng: $longitude")
        RFLog.e("LanteTixInternal", "initialiseLocalisation", error)

        // The saved config is still accepted if it was fetched less than 72 hours ago
        if (lastConfigTimeDifference < 72) {
            lanteTixInternal.initialiseProviders(context)
            callback.onResult(true)
        } else {
            // Providers are not initialised on this path, and the caller receives the original
            // localisation error.
            callback.onFailure(error)
        }
    }
}
