/*
 * Holds app-wide configuration for this module and keeps it in step with the core module's
 * RFConstant object. Most mutable properties have no storage of their own here: they read and
 * write the core object directly, so a change made through either object is seen by both.
 * debugEnabled and fullUrls also keep a local backing field that their getters do not return.
 * Attributes carries user preferences plus an app name worked out from REGION on every read. The
 * nested Numbers, Texts and Credentials objects hold compile-time constants.
 */
package com.lantetix.rf.utils

import com.lantetix.core.entities.asset.RFLanguage
import com.lantetix.core.entities.asset.RFProfileConfigs
import com.lantetix.core.entities.asset.RFRegionConfigs
import com.lantetix.core.entities.asset.RFUrlConfig
import com.lantetix.rf.R
import com.lantetix.rf.application.RFApplication
import java.util.Locale

/**
 * A single shared instance; the properties here add no locking of their own around the core module
 * state they forward to.
 */
@Suppress("ClearPrivateProperty")
object RFConstant {

    const val ENVIRONMENT = "production"
    const val DEBUG_BUILD = true

    // The debug settings are always reported as disabled; the value is still forwarded to the core module.
    var debugEnabled = false
        set(value) {
            field = value
            com.lantetix.core.utils.RFConstant.debugEnabled = value
        }
        get() = false

    /**
     * Since the debugEnabled getter always yields false, both accessors always go to the core
     * module's APP_CONFIG, and the debugs config is never read or written through here.
     */
    var APP_CONFIG: RFRegionConfigs
        get() = if (debugEnabled) {
            debugs
        } else {
            com.lantetix.core.utils.RFConstant.APP_CONFIG
        }
        set(value) {
            if (debugEnabled) {
                debugs = com.lantetix.core.utils.RFConstant.DebugCtrls(value)
            } else {
                com.lantetix.core.utils.RFConstant.APP_CONFIG = value
            }
        }

    /**
     * REGION also selects Attributes.appName, so setting it changes APP_NAME and SERVICE_NAME on
     * their next read.
     */
    var REGION: String
        get() = com.lantetix.core.utils.RFConstant.REGION
        set(value) {
            com.lantetix.core.utils.RFConstant.REGION = value
        }

    var PROFILE_CONFIG: RFProfileConfigs
        get() = com.lantetix.core.utils.RFConstant.PROFILE_CONFIG
        set(value) {
            com.lantetix.core.utils.RFConstant.PROFILE_CONFIG = value
        }

    /**
     * The inline getter is expanded at each call site, so every read fetches the core module's
     * current value rather than a copy cached here.
     */
    val LANG: RFLanguage
        inline get() = com.lantetix.core.utils.RFConstant.LANG

    var debugs: com.lantetix.core.utils.RFConstant.DebugCtrls
        get() = com.lantetix.core.utils.RFConstant.debugs
        set(value) {
            com.lantetix.core.utils.RFConstant.debugs = value
        }

    val LOCALE: Locale
        inline get() = com.lantetix.core.utils.RFConstant.LOCALE

    val surveyDomain = "https://survey.example/"
    val surveyTitle = "Survey"

    /**
     * Reads always come from the core module; neither the initial RFUrlConfig() nor the backing
     * field written in the setter is what the getter returns.
     */
    var fullUrls: RFUrlConfig = RFUrlConfig()
        get() = com.lantetix.core.utils.RFConstant.fullUrls
        set(value) {
            field = value
            com.lantetix.core.utils.RFConstant.fullUrls = value
        }

    /**
     * Kept in the core module under the name surveyLink.
     */
    var surveyUrl: String
        get() = com.lantetix.core.utils.RFConstant.surveyLink
        set(value) {
            com.lantetix.core.utils.RFConstant.surveyLink = value
        }

    val APP_NAME: String
        /**
         * Worked out on every access from REGION and the resources of RFApplication.INSTANCE, so
         * that instance must exist before the first read.
         */
        inline get() = attributes.appName
    val SERVICE_NAME: String
        /**
         * For example, if APP_NAME resolves to "Foo", this yields "Foo Service".
         */
        inline get() = APP_NAME + " Service"
    var isAppInBackground: Boolean = false
    /** Call form of isAppInBackground. */
    @JvmName("appInBackground")
    fun isAppInBackground() = isAppInBackground
    var showProfileOnFirstLaunch: Boolean = false
    var startTripOnQuestionSubmit: Boolean = false
    var attributes = Attributes()

    /**
     * Held in a var, so assigning a new Attributes replaces all these preferences at once; appName
     * is not stored and follows whatever REGION is current.
     */
    class Attributes {
        val appName: String
            // Any region code not listed, including an empty REGION, falls back to the rf_app_name
            // string.
            inline get() = when (REGION) {
                "wawsdot" -> RFApplication.INSTANCE.resources.getString(R.string.wawsdot_app_name)
                "rf3" -> RFApplication.INSTANCE.resources.getString(R.string.rf3_app_name)
                "camtc" -> RFApplication.INSTANCE.resources.getString(R.string.camtc_app_name)
                "va" -> RFApplication.INSTANCE.resources.getString(R.string.va_app_name)
                "ut" -> RFApplication.INSTANCE.resources.getString(R.string.ut_app_name)
                else -> RFApplication.INSTANCE.resources.getString(R.string.rf_app_name)
            }
        // Theme switch times are kept as separate hour and minute fields; by default the day start
        // is hour 0, minute 0 and the night start is hour 24, minute 0, with systemDayNight on.
        var themeId = 0
        var dayThemeFromHour = 0
        var dayThemeFromMinutes = 0
        var nightThemeFromHour = 24
        var nightThemeFromMinutes = 0
        var systemDayNight = true

        var keepScreenOn = true
        var showTraffic: Boolean = true
        var adHocTrip: Boolean = true
        var voicePrompt: Boolean = true

        var allowSetNGo: Boolean = false
        var ringtoneNotify = true
        var vibrateNotify: Boolean = false
        var useInterUnit: Boolean = false
        var alwaysFacingNorth = false

        // Still declared so existing callers compile; the Suppress annotation silences the
        // deprecation warning where the field is declared.
        @Deprecated(message = "")
        @Suppress("Deprecation")
        var voiceCommand = 0

        var isLiteVersion = true
        var enableAndroidAuto = false

    }

    object Numbers {
        // Other
        const val KM_TO_MILE = 0.6213712f
        const val SURVEY_TIMEOUT = 6000L

        // LanteTix

        const val RF_SERVICE_ID = 1
        const val TRIPS_TIME_GAP = 4838400000L
        const val VEHICLE_INFO_DISPLAY_TIME = 15000L
        const val INCENTIVE_DISPLAY_ANGLE = 180
        const val INCENTIVE_REQUEST_RANGE = 25000.0f
        const val POTENTIAL_REWARD_RADIUS = 1000
        const val TTS_DIALOG_AUTOCLOSE_DELAY = 15000L
        const val TTS_DIALOG_AUTOCLOSE_DELAY_ADHOC = 120000L
        const val TTS_NA_MOCK_DELAY = 5000L
        const val TTS_NA_MOCK_DELAY_ADHOC = 120000L
        const val BACK_PRESS_EXIT_INTERNAL = 2000L
        const val GPS_REPORTING_INTERVAL = 1000L
        const val GPS_REPORTING_TOLERANCE = 60000L
        const val GPS_REPORTING_RANGE = 1.0f
        const val GPS_SATELLITE_COUNT_MIN = 3
        const val LOW_SPEED_THRESHOLD = 1.4f
        const val TOUCH_INTERCEPT_SPEED = 1.0f
        const val TOUCH_INTERCEPT_DIALOG_DISMISS_DELAY = 10L
        const val TRACK_LOG_INTERVAL = 10000L
        const val MAP_STILL_ON_TOUCH_TIME = 5000L
        const val LOW_LIGHT_LUX_THRESHOLD = 25.0f

        // GPS
        const val GPS_CN0_H = 140
        const val GPS_CN0_M = 80
        const val GPS_CN0_L = 40
        const val GPS_CN0 = 10
        const val GPS_SNR_H = 160
        const val GPS_SNR_M = 120
        const val GPS_SNR_L = 80
        const val GPS_SNR = 20

        // Audit
        const val AUDIT_NONE = 0
        const val AUDIT_ENTRY = 1
        const val AUDIT_EXIT = 2
        const val AUDIT_ALL = 3
        const val AUDIT_NOTIFICATION_TIMEOUT = 900000L
        const val PROFILE_UPDATE_THRESHOLD = 0.975f
        const val FACE_SAMPLE_REQUIRED = 3
        const val FACE_SAMPLE_STORAGE = 5

        const val LAPLACIAN_NOT_FOUND = 0
        const val LAPLACIAN_NOT_CLEAR = 300
        const val LUMINOSITY_NOT_CLEAR = 0.2f
        const val FACE_EYE_CLOSE_THRESHOLD = 0.85f
        const val FACE_DETECT_SIZE_MIN = 0.2f

        const val MFA_SEND_INTERVAL = 60L
        const val MAP_ZOOM_DEFAULT = 15.0f

        const val POWER_SAVING_TIMEOUT = 300000L

        const val MAP_ZOOM_WIDEST = 10.0f
        const val MAP_DEFAULT_LAT = 37.0902
        const val MAP_DEFAULT_LNG = -95.7129
    }

    object Texts {
        const val keyFirstlaunch = "RFFirst_Launch_Flag"
        const val keyFirstTrip = "RFFirst_Trip_Flag"

        const val keyPersistUser = "RFUser_Persist_info"
        const val keyLanguageVersion = "RFLanguage_Version"

        const val keyAssetVersion = "RFAsset_Version"
        const val keyAssetRegion = "RFAsset_Region"
        const val keyNotifyProfileRedo = "RFUser_Redo_Profile_Picture"

        const val keyPreference = "RFPreference_Key"
        const val keyDebugEnabled = "RFEnable_Debug_Settings"
        const val keyAppConfigDebug = "RFConfigDebug"
        const val keyAppConfig = "RFConfigurations"
        const val keyOnBoardings = "RFOnBoardingList"
        const val keyOnBoarding = "RFOnBoardings"
        const val countryCode = "1"
        /**
         * phonePrefix is "+" followed by countryCode.
         */
        const val phonePrefix = "+1"

        const val defaultChannelId = "lanteTix_channel"
        const val fcmChannelId = "lanteTix_fcm_channel"
        const val keyLastLocation = "RFLocation_Last"

        const val fsCollectionStatus = "RFStatus"
        const val fsCollectionMsg = "RFMessaging"
        const val fsCollectionChat = "RFChats"
        const val fsFieldStatus = "status"
        const val fsFieldTripId = "trip"
        const val fsFieldChatMsgs = "msgs"
        const val fsFieldChatParticipants = "participants"
        const val fsFieldChatRefs = "chats"
        const val fsFieldDate = "date"
        const val fsFieldTripMsg = "tripMsg"

    }

    object Credentials {
        /**
         * awsRegion and devAWSRegion hold the same region string.
         */
        const val awsRegion = "us-east-1"
        const val devAWSRegion = "us-east-1"
    }
}
