package com.lantetix.rf.pages.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.lantetix.core.entities.Device
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * This is a ViewModel that holds state from the most recent profile check. Its fields are set only
 * by checkProfile's mapping step.
 */
class MainPresenter(application: Application) : AndroidViewModel(application),
    MainContract.Presenter {

    private var deviceLanguageOnCheckProfile: String? = null
    var lastDevice: Device? = null
    /**
     * This stays 0f until a profile response supplies a threshold.
     */
    private var faceSimilarityThreshold: Float = 0f

    // Loads the user's profile, keeps the face threshold and language, writes the
    // region config file and copies the profile's config settings into the app config.
    private fun checkProfile(): Observable<Float> {

        RFLog.d("MainPresenter", "checkProfile for ${RFUserProvider.currentUser().userId}")
        // Both the request and the map body run on the io scheduler, so the file work stays off
        // the main thread. The fields below are written from that thread.
        return RFHttpsProvider
            .get()
            .getUserProfileCall(params = RFUserProvider.currentUser().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { response: ProfileHttp.Response.Download ->

                response.faceSimilarityThreshold?.let {
                    // This is updated only when the response carries a value. Otherwise the
                    // previous value, initially 0f, stays.
                    faceSimilarityThreshold = it
                    RFLog.d(
                        "MainPresenter",
                        "response.faceSimilarityThreshold: " + response.faceSimilarityThreshold
                    )
                }

                // This is overwritten on every call. It becomes null when deviceList is null or
                // empty, so an earlier device is not kept. With three devices, the third is taken.
                lastDevice = response.deviceList?.lastOrNull()

                if (lastDevice != null) {
                    Log.d(
                        "MainPresenter",
                        "lastDevice: ${lastDevice?.deviceId} - ${lastDevice?.lastLogin} - ${lastDevice?.model}"
                    )
                }

                Log.d("MainPresenter", "checkProfile - language: ${response.language}")
                // This can be set to null when the response has no language, replacing an earlier
                // value.
                deviceLanguageOnCheckProfile = response.language

                val regionConfigFile = File(getActivity()?.cacheDir, "region_config.metadata")

                // Deleting and recreating means each call starts from an empty file, with no
                // content left over from a previous write.
                if (regionConfigFile.exists())
                    regionConfigFile.delete()

                regionConfigFile.createNewFile()

                val fos = FileOutputStream(regionConfigFile)
                val osw = OutputStreamWriter(fos)
                // APP_CONFIG is serialised here, before the block below copies in this response's
                // settings, so the file holds the config as it stood before this call. Moving the
                // write after the copy would change what the file contains.
                osw.append(Gson().toJson(RFConstant.APP_CONFIG))
                osw.close()
                RFLog.d("MainPresenter", "regionConfigFile- ${regionConfigFile.name}")
                Log.d("MainPresenter", "regionConfigFile- ${regionConfigFile.name}")
                val profileConfig = Gson().toJson(RFConstant.PROFILE_CONFIG).toString()

                RFLog.d("MainPresenter", "profileConfig: $profileConfig")
                RFLog.d("MainPresenter", "regionConfigFile- bypassEntryCamera: ${RFConstant.APP_CONFIG.bypassEntryCamera}")
                Log.d("MainPresenter", "regionConfigFile- bypassEntryCamera: ${RFConstant.APP_CONFIG.bypassEntryCamera}")

                // PROFILE_CONFIG is replaced as a whole, including any null fields. APP_CONFIG
                // fields are copied one by one, and only when non-null, so a setting missing from
                // this response keeps its earlier value.
                response.configSettings?.let { configurationSettings ->
                    RFConstant.PROFILE_CONFIG = configurationSettings

                    configurationSettings.version?.let { RFConstant.APP_CONFIG.version = it }
                    configurationSettings.proximityEnabled?.let { RFConstant.APP_CONFIG.proximityEnabled = it }
                    configurationSettings.facecountEnabled?.let { RFConstant.APP_CONFIG.facecountEnabled = it }
                    configurationSettings.liteVersionEnabled?.let { RFConstant.APP_CONFIG.liteVersionEnabled = it }
                    configurationSettings.transponderRequired?.let { RFConstant.APP_CONFIG.transponderRequired = it }
                    configurationSettings.licensePlateRequired?.let { RFConstant.APP_CONFIG.licensePlateRequired = it }
                    configurationSettings.isProfileEditable?.let { RFConstant.APP_CONFIG.profileEditable = it }
                    configurationSettings.tripTransponderUpdatable?.let { RFConstant.APP_CONFIG.tripTransponderUpdatable = it }
                    configurationSettings.scheduleWeeklyEnabled?.let { RFConstant.APP_CONFIG.scheduleWeeklyEnabled = it }
                    configurationSettings.scheduleOneTimeEnabled?.let { RFConstant.APP_CONFIG.scheduleOneTimeEnabled = it }
                    configurationSettings.editProfileVerification?.let { RFConstant.APP_CONFIG.editProfileVerification = it }
                    configurationSettings.profilePictureRequired?.let { RFConstant.APP_CONFIG.profilePictureRequired = it }
                    configurationSettings.enableSitNGo?.let { RFConstant.APP_CONFIG.enableSitNGo = it }
                    configurationSettings.maskDetectEnabled?.let { RFConstant.APP_CONFIG.maskDetectEnabled = it }
                    configurationSettings.sunglassesDetectEnabled?.let { RFConstant.APP_CONFIG.sunglassesDetectEnabled = it }
                    configurationSettings.forceGroupShotAtEnd?.let { RFConstant.APP_CONFIG.forceGroupShotAtEnd = it }
                    configurationSettings.allowRegistration?.let { RFConstant.APP_CONFIG.allowRegistration = it }
                    configurationSettings.touchInterceptDelay?.let { RFConstant.APP_CONFIG.touchInterceptDelay = it }
                    configurationSettings.faceExtremeThreshold?.let { RFConstant.APP_CONFIG.faceExtremeThreshold = it }
                    configurationSettings.faceWarningThreshold?.let { RFConstant.APP_CONFIG.faceWarningThreshold = it }
                    configurationSettings.faceDifferentiateThreshold?.let { RFConstant.APP_CONFIG.faceDifferentiateThreshold = it }
                    configurationSettings.faceSimilarityThreshold?.let { RFConstant.APP_CONFIG.faceSimilarityThreshold = it }
                    configurationSettings.faceGroupingThreshold?.let { RFConstant.APP_CONFIG.faceGroupingThreshold = it }
                    configurationSettings.faceSmilingThreshold?.let { RFConstant.APP_CONFIG.faceSmilingThreshold = it }
                    configurationSettings.realfaceMethod?.let { RFConstant.APP_CONFIG.realfaceMethod = it }
                    configurationSettings.displaySurveySideMenu?.let { RFConstant.APP_CONFIG.displaySurveySideMenu = it }
                    configurationSettings.blurFacesInGroupShot?.let { RFConstant.APP_CONFIG.blurFacesInGroupShot = it }
                    configurationSettings.bypassEntryCamera?.let { RFConstant.APP_CONFIG.bypassEntryCamera = it }
                    configurationSettings.sendLogFile?.let { RFConstant.APP_CONFIG.sendLogFile = it }
                    configurationSettings.sideMenuItems?.let { RFConstant.APP_CONFIG.sideMenuItems = it }
                    configurationSettings.verifyFailedCount?.let { RFConstant.APP_CONFIG.verifyFailedCount = it }
                    configurationSettings.sendCarpoolDistance?.let { RFConstant.APP_CONFIG.sendCarpoolDistance = it }
                    configurationSettings.tAndCUrl?.let { RFConstant.APP_CONFIG.tAndCUrl = it }
                    configurationSettings.privacyUrl?.let { RFConstant.APP_CONFIG.privacyUrl = it }
                    configurationSettings.helpCenterUrl?.let { RFConstant.APP_CONFIG.helpCenterUrl = it }
                    configurationSettings.faqUrl?.let { RFConstant.APP_CONFIG.faqUrl = it }
                    configurationSettings.contactUsUrl?.let { RFConstant.APP_CONFIG.contactUsUrl = it }
                    configurationSettings.externalAccountUrl?.let { RFConstant.APP_CONFIG.externalAccountUrl = it }
                    configurationSettings.inviteOnlyUrl?.let { RFConstant.APP_CONFIG.inviteOnlyUrl = it }
                    configurationSettings.passwordPatterns?.let { RFConstant.APP_CONFIG.passwordPatterns = it }
                    configurationSettings.transponderPatterns?.let { RFConstant.APP_CONFIG.transponderPatterns = it }
                    configurationSettings.licencePlatePatterns?.let { RFConstant.APP_CONFIG.licencePlatePatterns = it }
                    configurationSettings.transponderFormat?.let { RFConstant.APP_CONFIG.transponderFormat = it }
                    configurationSettings.noAuditAutoClose?.let { RFConstant.APP_CONFIG.noAuditAutoClose = it }
                    configurationSettings.imageless?.let { RFConstant.APP_CONFIG.imageless = it }
                    configurationSettings.sendSignature?.let { RFConstant.APP_CONFIG.sendSignature = it }
                    configurationSettings.realnessThreshold?.let { RFConstant.APP_CONFIG.realnessThreshold = it }
                    configurationSettings.realnessValidCount?.let { RFConstant.APP_CONFIG.realnessValidCount = it }
                    configurationSettings.realnessSampleTotal?.let { RFConstant.APP_CONFIG.realnessSampleTotal = it }
                    configurationSettings.tripStrategyLevel?.let { RFConstant.APP_CONFIG.tripStrategyLevel = it }
                    configurationSettings.faceMinPercentageEntry?.let { RFConstant.APP_CONFIG.faceMinPercentageEntry = it }
                    configurationSettings.faceMinPercentageExit?.let { RFConstant.APP_CONFIG.faceMinPercentageExit = it }
                    configurationSettings.faceLuminosityThreshold?.let { RFConstant.APP_CONFIG.faceLuminosityThreshold = it }
                    configurationSettings.cameraTimeoutBase?.let { RFConstant.APP_CONFIG.cameraTimeoutBase = it }
                    configurationSettings.cameraTimeoutFactor?.let { RFConstant.APP_CONFIG.cameraTimeoutFactor = it }
                    configurationSettings.entryRealnessControl?.let { RFConstant.APP_CONFIG.entryRealnessControl = it }
                    configurationSettings.trackingClass?.let { RFConstant.APP_CONFIG.trackingClass = it }
                    configurationSettings.sendGroupshotCtrl?.let { RFConstant.APP_CONFIG.sendGroupshotCtrl = it }
                    configurationSettings.maxDetectQuantity?.let { RFConstant.APP_CONFIG.maxDetectQuantity = it }
                    configurationSettings.appDisabledInMotion?.let { RFConstant.APP_CONFIG.appDisabledInMotion = it }
                    configurationSettings.allowRequestCredit?.let { RFConstant.APP_CONFIG.allowRequestCredit = it }
                    configurationSettings.adHocOnly?.let { RFConstant.APP_CONFIG.adHocOnly = it }
                    configurationSettings.allowOfflineTrip?.let { RFConstant.APP_CONFIG.allowOfflineTrip = it }
                    configurationSettings.reverifyRetryCount?.let { RFConstant.APP_CONFIG.reverifyRetryCount = it }
                    configurationSettings.isVehicleEditable?.let { RFConstant.APP_CONFIG.isVehicleEditable = it }
                    configurationSettings.enableTripLiveUpdate?.let { RFConstant.APP_CONFIG.enableTripLiveUpdate = it }
                    configurationSettings.tipsheetOnboarding?.let { RFConstant.APP_CONFIG.tipsheetOnboarding = it }
                    configurationSettings.tipsheetVerify?.let { RFConstant.APP_CONFIG.tipsheetVerify = it }
                    configurationSettings.tipsheetReverify?.let { RFConstant.APP_CONFIG.tipsheetReverify = it }
                    configurationSettings.realnessCurveBase?.let { RFConstant.APP_CONFIG.realnessCurveBase = it }
                    configurationSettings.realnessScoreShift?.let { RFConstant.APP_CONFIG.realnessScoreShift = it }
                    configurationSettings.realnessScoreShiftAndroid?.let { RFConstant.APP_CONFIG.realnessScoreShiftAndroid = it }
                    configurationSettings.offlineTripExpiryTimeLimit?.let { RFConstant.APP_CONFIG.offlineTripExpiryTimeLimit = it }
                    configurationSettings.numberOfOfflineTripsAllowed?.let { RFConstant.APP_CONFIG.numberOfOfflineTripsAllowed = it }
                    configurationSettings.endTripInactivityTimer?.let { RFConstant.APP_CONFIG.endTripInactivityTimer = it }
                    configurationSettings.endTripReminderPromptTimer?.let { RFConstant.APP_CONFIG.endTripReminderPromptTimer = it }
                    configurationSettings.helpMenuItems?.let { RFConstant.APP_CONFIG.helpMenuItems = it }
                }

                // Every successful response emits 0f, not the threshold just read. Callers get the
                // results through the fields and RFConstant, and must read them only after this
                // emission. An exception thrown above, such as a failed file write, ends the
                // stream with onError instead.
                return@map 0f
            }
    }

}
