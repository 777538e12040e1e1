/*
 * Turns a successful region config response into the work that follows it. A response whose
 * criticalVersion is above 112 is rejected first. The handler then copies region, config, URLs and
 * menu settings into RFConstant, saves them and the current time through RFPreferenceProvider, and
 * sets the trip tracking level. It builds six sources for language, phone details, tip sheet,
 * onboarding assets, reward assets and images, each subscribed on the io scheduler, and returns
 * them merged as one Boolean source. The saved time is what LocalisationErrorHandler later reads
 * to decide whether the cached config is still usable.
 */
package com.lantetix.core

import android.content.Context
import android.util.Log

import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.core.services.providers.PhoneSpecifyProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.RFTripProvider
import com.lantetix.core.utils.RFConstant

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class LocalisationResponseMapper(
    private val context: Context,
    private val lanteTixInternal: LanteTixInternal
) : (RFRegionConfigHttp.Response) -> ObservableSource<out Boolean> {
    override fun invoke(response: RFRegionConfigHttp.Response): ObservableSource<out Boolean> {
        // The check runs before any state is written, so a rejected response leaves RFConstant and
        // preferences untouched; for example 112.5 throws while 112.0 passes.
        if (response.criticalVersion > 112.0f) {
            throw PermissionDeniedException("Please update the sdk")
        }
        RFConstant.REGION = response.region
        RFConstant.APP_CONFIG = response.config
        RFConstant.fullUrls = response.fullUrls
        RFConstant.surveySideMenu = response.config.displaySurveySideMenu
        RFConstant.sideMenuItems = response.config.sideMenuItems
        RFConstant.helpMenuItems = response.config.helpMenuItems
        RFConstant.sendLogFile = response.config.sendLogFile
        RFLog.d("Device Region: ", response.region)
        RFPreferenceProvider.saveSideMenuItems(context, response.config.sideMenuItems)
        RFPreferenceProvider.saveHelpMenuItems(context, response.config.helpMenuItems)
        RFPreferenceProvider.saveRegion(context, response.region)
        RFPreferenceProvider.saveConfig(context, response.config)
        RFPreferenceProvider.saveUrls(context, response.fullUrls)
        RFPreferenceProvider.saveSurveySideMenu(
            context,
            response.config.displaySurveySideMenu
        )
        RFPreferenceProvider.saveSendLogFile(context, response.config.sendLogFile)
        // LocalisationErrorHandler compares against this timestamp when it applies its 72-hour
        // limit.
        RFPreferenceProvider.saveLastConfigTime(context, System.currentTimeMillis())
        RFPreferenceProvider.saveTrackingLevel(
            context,
            response.config.trackingClass
        )
        RFPreferenceProvider.saveOfflineTripExpiryLimit(
            context,
            response.config.offlineTripExpiryTimeLimit
        )
        RFPreferenceProvider.saveOfflineTripsAllowed(
            context,
            response.config.numberOfOfflineTripsAllowed
        )
        RFTripProvider.setTrackingLevel(
            response.config.trackingClass
        )

        RFLog.d("LanteTixInternal", "response saveBypassEntryCamera: " + response.config.bypassEntryCamera)
        Log.d("LanteTixInternal", "response saveBypassEntryCamera: " + response.config.bypassEntryCamera)

        // Each source gets subscribeOn(Schedulers.io()), so the work started by its subscription
        // runs on the io pool instead of the subscriber's thread.
        val languageDisposable = lanteTixInternal.mergeLanguage(
            context,
            response.region,
            response.languageVersion,
            response.baseLanguageUrl,
            response.regionLanguageUrl
        ).subscribeOn(Schedulers.io())
        RFConstant.entryAuditFailQuestions = response.entryAuditFailQuestions
        val phoneSpecifyDisposable = PhoneSpecifyProvider.load(context).subscribeOn(Schedulers.io())
        val tipSheetDisposable = lanteTixInternal.mergeV2TipSheet(
            context,
            response.region,
            response.tipSheetVersion,
            response.tipSheetV2Urls
        ).subscribeOn(Schedulers.io())
        val onBoardingDisposable = lanteTixInternal.mergeOnBoardingAssetsV2(
            context,
            response.region,
            response.onboardingAssetsVersion,
            response.onboardingAssets
        ).subscribeOn(Schedulers.io())
        val rewardDisposable = lanteTixInternal.mergeRewardAssets(
            context,
            response.region,
            response.rewardAssetsImageVersion,
            response.rewardAssetsUrls
        ).subscribeOn(Schedulers.io())
        // Images use RFConstant.REGION, which was set from response.region above, so they get the
        // same region as the other merges.
        val imagesDisposable = lanteTixInternal.loadOrUpdateImages(
            context,
            RFConstant.REGION,
            response.imageVersion,
            response.assetsUrls
        ).subscribeOn(Schedulers.io())
        // mergeWith interleaves emissions from all six sources. The merged stream completes only
        // after every source completes, and an error from any one of them ends it.
        return languageDisposable.mergeWith(phoneSpecifyDisposable)
            .mergeWith(onBoardingDisposable)
            .mergeWith(tipSheetDisposable)
            .mergeWith(rewardDisposable)
            .mergeWith(imagesDisposable)
    }
}
