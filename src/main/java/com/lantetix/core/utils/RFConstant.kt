/*
 * Holds the app's process-wide constants and shared mutable state in one singleton. Compile-time
 * strings and numbers sit in the nested Texts and Numbers objects, and DebugCtrls extends
 * RFRegionConfigs with extra debug settings. A LOCALE getter returns the device locale or English,
 * and a long run of plain public vars can be read and reassigned by any caller. On first use of
 * RFConstant the vars are set once, in the order they are declared: LANG comes from
 * defaultAssets(), and mirrorSimilarityThreshold is derived from the APP_CONFIG created just
 * before it. Nothing here stores these vars, so every new process starts again from the literal
 * defaults.
 */
package com.lantetix.core.utils

import android.location.Location
import com.lantetix.core.entities.asset.RFLanguage
import com.lantetix.core.entities.asset.RFProfileConfigs
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.entities.asset.RFRegionConfigs
import com.lantetix.core.entities.asset.RFUrlConfig
import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.user.VehicleInfo
import java.util.Locale

object RFConstant {
    /**
     * Compile-time String inlined into each caller, so callers in other modules see a new value
     * only after they are recompiled. Unlike the mutable REGION and APP_CONFIG further down, it
     * cannot change at run time.
     */
    const val ENVIRONMENT = "production"

    /* constant texts */
    object Texts {
        /**
         * Keys are const strings, and a value written under one must be read back with exactly the
         * same string. Renaming a key leaves any value saved under the old text unreachable
         * through the new name. Callers compiled against the old constant also keep using the old
         * literal until they are rebuilt.
         */
        const val keyPreference = "RFPreference_Key"
        /**
         * A separate key from keyAssetRegion. If the two held the same string, a write of one
         * value would replace the other, because both would address the same entry.
         */
        const val keyAssetVersion = "RFAsset_Version"
        /**
         * All three keys share the RF prefix and differ only after the underscore. A one-letter
         * change in a suffix points to a different entry rather than failing, so compare them
         * character by character when editing.
         */
        const val keyAssetRegion = "RFAsset_Region"
    }

    /* constant numbers */
    object Numbers {
        /* gps related */
        const val GPS_CN0_L = 40    /* gps signal strength */
        /**
         * Middle of the three rising strength levels GPS_CN0_L, _M and _H (40, 80, 140). Any
         * sorting of readings into low, medium and high against them depends on L < M < H staying
         * true if one is edited.
         */
        const val GPS_CN0_M = 80
        /**
         * Highest of the three levels, 100 above GPS_CN0_L. The steps between them are unequal, 40
         * and then 60, unlike the evenly spaced SNR levels below.
         */
        const val GPS_CN0_H = 140

        /**
         * GPS_CN0 (10) and GPS_SNR (20) are single values apart from the L/M/H ladders. Each is
         * below the lowest level of its ladder (40 and 80), so neither is one of those boundaries.
         */
        const val GPS_CN0 = 10
        /**
         * Int 20. In Kotlin, comparing it with a Float reading goes through Int.compareTo(Float),
         * which widens 20 to 20.0f, so the result is the same as writing 20f.
         */
        const val GPS_SNR = 20
        /**
         * First of the SNR levels 80, 120 and 160, spaced evenly by 40. As with the CN0 levels,
         * their order must stay L < M < H for any ranking built on them.
         */
        const val GPS_SNR_L = 80    /* SNR min defines signal level */
        /**
         * 120, exactly halfway between GPS_SNR_L and GPS_SNR_H.
         */
        const val GPS_SNR_M = 120
        /**
         * 160, twice GPS_SNR_L. It is the largest Int in the GPS group.
         */
        const val GPS_SNR_H = 160
        /**
         * Float 1.0f; its time counterpart is GPS_REPORTING_INTERVAL just below. Being a Float
         * constant, it passes straight to Float distance parameters without conversion.
         */
        const val GPS_REPORTING_RANGE = 1.0f                                       /* meter */
        /**
         * 1000L milliseconds is one second. It is a Long, so it fits millisecond parameters typed
         * Long without a cast, and it is the unit that GPS_REPORTING_TOLERANCE is counted in.
         */
        const val GPS_REPORTING_INTERVAL = 1000L                                    /* milliSeconds */
        /**
         * Float 20.0f. Where this is used as an upper limit on reported accuracy, a smaller value
         * is stricter, and lowering it below the accuracy a device usually reports would turn away
         * more fixes.
         */
        const val GPS_ACCURACY = 20.0f                                              /* meters */
        /**
         * 3 * 20 is the Int 60, and 60 * 1000L makes the product a Long, 60,000 ms or one minute.
         * That is sixty GPS_REPORTING_INTERVAL periods of 1000 ms.
         */
        const val GPS_REPORTING_TOLERANCE = 3 * 20 * 1000L                          /* milliSeconds */
        /**
         * Int count of 3. A check written count >= GPS_SATELLITE_COUNT_MIN accepts exactly three
         * satellites, while count > GPS_SATELLITE_COUNT_MIN would need four, so the operator at
         * each use decides the edge.
         */
        const val GPS_SATELLITE_COUNT_MIN = 3

        /* activation related */
        const val TTS_DIALOG_AUTOCLOSE_DELAY = 3 * 1000L
        /**
         * 9 * 1000L is 9000 ms, three times TTS_DIALOG_AUTOCLOSE_DELAY just above (3 * 1000L =
         * 3000 ms). Both are Long milliseconds built with an L suffix so the product is a Long.
         */
        const val TTS_NA_MOCK_DELAY = 9 * 1000L


        /* main radar related */
        const val MAP_DEFAULT_LAT = 37.0902
        /**
         * MAP_DEFAULT_LAT and MAP_DEFAULT_LNG form one decimal-degree pair and only make sense
         * changed together. The negative longitude lies west of the prime meridian and the
         * positive latitude north of the equator. Both are Double, unlike the Float zoom values
         * below.
         */
        const val MAP_DEFAULT_LNG = -95.7129
        /**
         * Float zoom 15.0f. MAP_ZOOM_WIDEST sits five levels lower at 10.0f, so the widest view
         * carries the smaller number.
         */
        const val MAP_ZOOM_DEFAULT = 15.0f
        /**
         * If these two are used as the ends of a zoom range, MAP_ZOOM_WIDEST has to stay at or
         * below MAP_ZOOM_DEFAULT for the default to fall inside it.
         */
        const val MAP_ZOOM_WIDEST = 10.0f
        /**
         * 5 * 1000L is 5000 ms. It equals TRACK_LOG_INTERVAL in value, but the two are separate
         * constants and editing one leaves the other unchanged.
         */
        const val MAP_STILL_ON_TOUCH_TIME = 5 * 1000L
        /**
         * Int meters, unlike INCENTIVE_REQUEST_RANGE, which is a Float. Comparing it with a Float
         * distance widens 75 to 75.0f. Being an Int, it cannot hold a fractional range such as
         * 75.5.
         */
        const val INCENTIVE_ALWAYS_DISPLAY_RANGE = 75               /* incentive always display if in range, in meters for demo */
        /**
         * Int 180, half of a full 360-degree turn. It is the only angle constant in Numbers and,
         * like INCENTIVE_ALWAYS_DISPLAY_RANGE, is an Int rather than a Float.
         */
        const val INCENTIVE_DISPLAY_ANGLE = 180                     /* incentive display angle, 180 for demo */
        /**
         * The Float factor 1000f makes 1000f * 25 a Float constant, 25,000.0f. That avoids Int
         * arithmetic altogether, and the value compares with Float distances without conversion.
         * At 25 km it is about 333 times INCENTIVE_ALWAYS_DISPLAY_RANGE.
         */
        const val INCENTIVE_REQUEST_RANGE = 1000f * 25              /* max range for requesting providers (25 km, in meters) */

        /* trip related */
        const val TRIP_UPDATE_INTERVAL = 60 * 5 * 1000L             /* trip reporting interval (best to be same as keep-alive interval) */
        /**
         * 20 * 60 * 1000L is 1,200,000 ms. That is four times TRIP_UPDATE_INTERVAL just above,
         * which is 60 * 5 * 1000L = 300,000 ms, five minutes.
         */
        const val TRIP_NOT_MOVING_TIME_GAP = 20 * 60 * 1000L        /* if not moving for 20 minutes */
        /**
         * Float 500f, twenty times TRIP_NOT_MOVING_DISTANCE_AD_HOC (25f), its ad hoc counterpart
         * further down.
         */
        const val TRIP_NOT_MOVING_DISTANCE = 500f                   /* if not moved 500 meters */
        /**
         * 60 * 3L is 180 with no millisecond factor, so it is three minutes only when read as
         * seconds. Passed as is to a parameter in milliseconds, like the constants around it, it
         * would mean 0.18 s.
         */
        const val TRIP_NOT_MOVING_DEADLINE = 60 * 3L                /* 3 minutes to wait for not moving */
        /**
         * 1000L * 10L is 10,000 ms, twice TRACK_LOG_INTERVAL (5000 ms). At these values two
         * track-log periods fit in each event-log period, and thirty event-log periods fit in one
         * TRIP_UPDATE_INTERVAL of 300,000 ms.
         */
        const val TRIP_EVENT_LOG_INTERVAL = 1000L * 10L             /* trip event logging interval (milliSeconds) */
        /**
         * 5 * 1000L is 5000 ms. It is half of TRIP_EVENT_LOG_INTERVAL, so a change to either
         * alters the two-to-one ratio between them.
         */
        const val TRACK_LOG_INTERVAL = 5 * 1000L                    /* track logging interval (milliSeconds) */
        /**
         * Multiplying m/s by 3.6 gives km/h, for example 10 m/s * 3.6 = 36 km/h; dividing by it
         * converts back. Applied to LOW_SPEED_THRESHOLD, 1.4 m/s * 3.6 is about 5.04 km/h.
         */
        const val TRIP_UNIT_FACTOR_SPEED = 3.6f                     /* speed unit factor, m/s to km/h */
        /**
         * Multiplying meters by 0.001 gives kilometers: 2500 m * 0.001 = 2.5 km. To go back to
         * meters, divide by this factor, or multiply by 1000.
         */
        const val TRIP_UNIT_FACTOR_DISTANCE = 0.001f                /* distance unit factor, in Kilometers */
        /**
         * 20 * 1000L is 20,000 ms, twice TRIP_MOVING_TIME_GAP_AD_HOC. It is one sixtieth of the
         * regular TRIP_NOT_MOVING_TIME_GAP of 1,200,000 ms.
         */
        const val TRIP_NOT_MOVING_TIME_GAP_AD_HOC = 20 * 1000L      /* Time interval for ad hoc trip movement check (milliseconds) */
        /**
         * 10 * 1000L is 10,000 ms. With TRIP_MOVING_DISTANCE_AD_HOC of 20 m over this gap, the
         * implied speed is 20 / 10 = 2 m/s, or 7.2 km/h through TRIP_UNIT_FACTOR_SPEED.
         */
        const val TRIP_MOVING_TIME_GAP_AD_HOC = 10 * 1000L          /* Ball park time interval between GPS coords (milliseconds) */
        /**
         * Float 20f, five meters below TRIP_NOT_MOVING_DISTANCE_AD_HOC (25f). The moving distance
         * is therefore smaller than the not-moving one, and readings between 20 and 25 m lie above
         * the first and below the second.
         */
        const val TRIP_MOVING_DISTANCE_AD_HOC = 20f                 /* Ball park distance interval between GPS coords (meters) */
        /**
         * Float in km/h, unlike LOW_SPEED_THRESHOLD, which is in m/s. 3 km/h is about 0.83 m/s (3
         * / 3.6), so comparing this with a raw m/s speed without TRIP_UNIT_FACTOR_SPEED mixes
         * units.
         */
        const val TRIP_MOVING_SPEED_AD_HOC = 3f                     /* Ball park speed for moving (kph) */
        /**
         * Float 25f, against 500f for TRIP_NOT_MOVING_DISTANCE. The ad hoc figures are smaller
         * throughout: 25 m against 500 m, and 20 s against 20 minutes.
         */
        const val TRIP_NOT_MOVING_DISTANCE_AD_HOC = 25f             /* Ball park distance between GPS coords when the car is stopped (meters) */

        /* in trip event related */
        const val TRIP_AUTO_JOIN_MILLAGE = 1000f                    /* auto join provider distance (meters) */
        /**
         * Float 100f, one tenth of TRIP_AUTO_JOIN_MILLAGE (1000f) just above. Both are Float
         * meters, so they compare directly with Float distances.
         */
        const val TRIP_AUTO_JOIN_TWINS_CHECK_MILLAGE = 100f        /* auto join twins distance (meters) */
        /**
         * 30L counts seconds, not milliseconds like most Long delays in Numbers. Used as a
         * millisecond delay it needs * 1000 first: 30 s is 30,000 ms.
         */
        const val TRIP_CARPOOL_DISMISS_DELAY = 30L                  /* 30 seconds to dismiss carpool warning popup */
        /**
         * 5 * 60L is 300 seconds. Like TRIP_CARPOOL_DISMISS_DELAY and TRIP_NOT_MOVING_DEADLINE
         * (180), it counts seconds, and it is 120 s longer than that deadline.
         */
        const val TRIP_NOT_MOVING_END_TRIP_TIMEOUT = 5 * 60L        /* 5 minutes to auto close trip */

        /* Notification timeout */
        const val AUDIT_NOTIFICATION_TIMEOUT = 1 * 15 * 60 * 1000L  /* 15 minutes for audit notification timeout */

        /**
         * Float 1.4f m/s, about 5.04 km/h. The AUDIT_NOTIFICATION_TIMEOUT just above works out as
         * 1 * 15 * 60 * 1000L = 900,000 ms, fifteen minutes, where the leading 1 does not change
         * the product.
         */
        const val LOW_SPEED_THRESHOLD = 1.4f                        /* low speed threshold in m/s */

        /* general */
        const val AUDIT_NONE = 0x0
        /**
         * The AUDIT_* values are bit flags: ENTRY is bit 0, EXIT is bit 1, and NONE has no bit
         * set. Test a mask with (mask and AUDIT_ENTRY) != 0 rather than with ==, because a mask
         * equal to AUDIT_ALL also contains ENTRY.
         */
        const val AUDIT_ENTRY = 0x1
        /**
         * Bit 1, value 2. It shares no bit with AUDIT_ENTRY, so or-ing the two keeps both and
         * and-ing them gives AUDIT_NONE.
         */
        const val AUDIT_EXIT = 0x2
        /**
         * AUDIT_ENTRY or AUDIT_EXIT is 0x1 | 0x2 = 0x3, so valid masks run from 0 to 3. The
         * default table's keys frag_main_list_audit_required_1, _2 and _3 describe entry, exit and
         * both, in the same order as values 1, 2 and 3.
         */
        const val AUDIT_ALL = AUDIT_ENTRY or AUDIT_EXIT

        /* video constant */
        const val PROFILE_UPDATE_THRESHOLD = 0.975f

        /* detection constant */
        const val LUMINOSITY_NOT_CLEAR = 0.2f
        /**
         * Float 25f, against 0.2f for LUMINOSITY_NOT_CLEAR just above. The two differ by more than
         * two orders of magnitude, so they are not values on one scale and are not
         * interchangeable.
         */
        const val LOW_LIGHT_LUX_THRESHOLD = 25f
        /**
         * LAPLACIAN_NOT_FOUND (0) and LAPLACIAN_NOT_CLEAR (700) are Int. Comparing a Float or
         * Double measure with them widens the Int first, so 700 behaves as 700.0.
         */
        const val LAPLACIAN_NOT_FOUND = 0
        /**
         * Int 700, far above LAPLACIAN_NOT_FOUND. Like PROFILE_UPDATE_THRESHOLD (0.975f) and
         * FACE_DETECT_SIZE_MIN (0.1f) nearby, it carries no unit in the code.
         */
        const val LAPLACIAN_NOT_CLEAR = 700

        /* face detect constant */
        const val FACE_DETECT_SIZE_MIN = 0.1f
    }

    /* debug overrides on top of the region configs */
    class DebugCtrls : RFRegionConfigs {
        /**
         * DebugCtrls has no primary constructor, and Kotlin runs these property initializers after
         * whichever super constructor is called. In both constructors, then, every debug field
         * starts at the literal shown and none is read from the config argument. They are plain
         * vars with no custom setters, so any value of the declared type is accepted.
         */
        var useMockedLocation = false
        /**
         * -1 is outside the 0 to 3 range of AUDIT_NONE to AUDIT_ALL. As a two's-complement Int it
         * has every bit set, so code that masks it rather than checking for -1 would see both
         * AUDIT_ENTRY and AUDIT_EXIT.
         */
        var auditOverride = -1
        /**
         * Separate from RFConstant.showOnBoardingOnStart. Setting one leaves the other unchanged.
         */
        var showOnBoarding = false
        /**
         * Int 50, not a Float fraction. There is no custom setter, so any Int, negative or above
         * 100, can be stored.
         */
        var whiteCoverTransparency = 50
        /**
         * Int 0. Any Int is accepted; if only certain values mean something, the readers must
         * check for them.
         */
        var cameraMode = 0
        /**
         * Long 5000, the same type as the millisecond delays in Numbers, though no unit is
         * declared here.
         */
        var waitingForExtension = 5000L
        /**
         * faceToleranceX (25) and faceToleranceY (40) are independent Ints, so changing one leaves
         * the other axis as it is.
         */
        var faceToleranceX = 25
        /**
         * 15 larger than faceToleranceX, which makes the two axes unequal by default.
         */
        var faceToleranceY = 40
        /**
         * Starts false, like every debug boolean except lowImageQuality and enableMirrorCheck.
         */
        var ignoreTripLimit = false
        /**
         * One of the two debug booleans here that start true, with enableMirrorCheck. The other
         * five start false.
         */
        var lowImageQuality = true
        /**
         * Int 600. cameraResolution below is a separate Int that starts at 2, so the two are on
         * different scales and are set independently.
         */
        var imageResolution = 600
        /**
         * Int 2. No range is enforced, so any Int can be stored.
         */
        var cameraResolution = 2
        /**
         * Starts true. It is independent of RFConstant.mirrorSimilarityThreshold, which does not
         * change when this flag does.
         */
        var enableMirrorCheck = true
        /**
         * Starts false; it is set independently of every other flag.
         */
        var enableAdHocVoicePrompt = false
        /**
         * Shares its name with RFConstant.enableEyeTest but is a separate field on each DebugCtrls
         * instance. DebugCtrls is a nested class, not an inner one, so a bare enableEyeTest
         * elsewhere in RFConstant refers to the outer var.
         */
        var enableEyeTest = false

        /**
         * No-argument form, used by the debugs initializer in RFConstant, so that instance starts
         * from the superclass defaults rather than from APP_CONFIG.
         */
        constructor() : super()

        /**
         * Builds debug controls over an existing region config. What is kept from config is
         * decided by the RFRegionConfigs(config) constructor, and the debug fields above still
         * take their literal defaults.
         */
        constructor(config: RFRegionConfigs) : super(config)
    }

    /* default locale, or English when its language is not supported */
    val LOCALE: Locale
        get() =
            Locale.getDefault().let { locale ->
                if (locale == Locale.CANADA || locale == Locale.CANADA_FRENCH || locale == Locale.FRANCE || locale == Locale.JAPAN || locale == Locale.JAPANESE || locale == Locale.US)
                    // An exact match against any of six Locale constants returns the device locale
                    // unchanged. Locale.equals also compares country, so ja_JP and bare ja pass
                    // here, but ja with any other country goes on to the ISO3 check, where jpn is
                    // not listed, and becomes Locale.ENGLISH. The getter has no backing field and
                    // reads Locale.getDefault() on every access. For example, fr_BE gives fra and
                    // es_MX gives spa, both returned as they are, while de_DE gives deu and
                    // becomes ENGLISH. A MissingResourceException from isO3Language passes to the
                    // caller.
                    locale
                else
                    when (locale.isO3Language.lowercase()) {
                        "fra", "fr" -> locale
                        "spa", "es" -> locale
                        else -> Locale.ENGLISH
                    }
            }


        /**
         * A String, so any text is accepted. "unknown" is the only value this file gives it, and
         * cameraLevel uses the same placeholder.
         */
        var REGION = "unknown"            /* application specific, region where app feature enabled */
        /**
         * A fresh RFRegionConfigs from its no-argument constructor. Replacing this reference later
         * does not recompute values taken from it at initialization, such as
         * mirrorSimilarityThreshold, and does not touch the separate debugs instance.
         */
        var APP_CONFIG = RFRegionConfigs()                    /* region related configs, i.e. url, detection parts, tolerance, etc */
        /**
         * Independent of APP_CONFIG, so assigning one leaves the other as it was.
         */
        var PROFILE_CONFIG = RFProfileConfigs()          /* region related profile configs, i.e. text field locked or not */
        /**
         * Holds the English table from defaultAssets() until it is reassigned. The call is valid
         * even though the function is declared further down, because it reads no property of
         * RFConstant. Patterns in the table put %s right against other words, as in "Activation
         * Code is expired%sPlease request a new one", so whatever a caller passes is joined to its
         * neighbours with no added spacing.
         */
        var LANG = defaultAssets()
        /**
         * A default-constructed RFUrlConfig, not derived from APP_CONFIG or REGION.
         */
        var fullUrls = RFUrlConfig()
        /**
         * Starts false. It is separate from the two menu item lists below.
         */
        var surveySideMenu: Boolean = false
        /**
         * listOf() returns an empty read-only List. The List type has no add, so new items come in
         * by assigning a whole new list to this var.
         */
        var sideMenuItems = listOf<String>()
        /**
         * Starts empty and changes the same way as sideMenuItems, by assigning a new list.
         */
        var helpMenuItems = listOf<String>()
        /**
         * Int 0, with no upper or lower bound enforced.
         */
        var photoCount: Int = 0
        /**
         * Starts false.
         */
        var sendLogFile: Boolean = false
        /**
         * Int 0, with no bound enforced.
         */
        var retryTipSheetRF: Int = 0
        /**
         * name, userId, email and phone start as empty strings rather than null, so their type
         * does not show whether they were ever assigned.
         */
        var name: String = ""
        /**
         * Starts as an empty String, like name, email and phone.
         */
        var userId: String = ""
        /**
         * Starts as an empty String; nothing in this file checks its format.
         */
        var email: String = ""
        /**
         * Starts as an empty String; nothing in this file checks its format.
         */
        var phone: String = ""
        /**
         * Starts at 1, unlike most Int state here, which starts at 0. exitAuditRetryCount also
         * starts at 1, and offerOccupancy starts at 2.
         */
        var entryAuditFaceCount: Int = 1
        /**
         * String "unknown", the same placeholder REGION uses.
         */
        var cameraLevel: String = "unknown"
        /**
         * Starts at 1, the same as entryAuditFaceCount, though the two are independent.
         */
        var exitAuditRetryCount: Int = 1
        /**
         * Starts false.
         */
        var hideHovPopup: Boolean = false
        /**
         * APP_VERSION_NAME and APP_VERSION_CODE start at "" and 0 and change only when assigned.
         * Nothing in this object reads the running package's version.
         */
        var APP_VERSION_NAME: String = ""
        /**
         * Int 0 until assigned.
         */
        var APP_VERSION_CODE: Int = 0
        /**
         * Built with the no-argument DebugCtrls constructor, so it does not reflect APP_CONFIG.
         * debugEnabled below is a separate var, and nothing here ties the two together.
         */
        var debugs = DebugCtrls()
        /**
         * Starts false; it is independent of every field on debugs.
         */
        var debugEnabled: Boolean = false
        /**
         * Long 1000, the same type as the millisecond delays in Numbers, though no unit is
         * declared.
         */
        var cameraCloseDelay: Long = 1000L
        /**
         * darkImageTolerance (25L) is below brightImageTolerance (60L). Both are Long, while
         * imageBrightness is an Int, so comparisons between them widen the Int.
         */
        var darkImageTolerance: Long = 25L
        /**
         * 60L, 35 above darkImageTolerance.
         */
        var brightImageTolerance: Long = 60L
        /**
         * Int 0 until assigned.
         */
        var imageBrightness: Int = 0
        /**
         * passengerCameraDwellTime and reVerifyCameraDwellTime_1 start at 0L. Because zero is also
         * an ordinary value, a reader cannot tell "never set" from "set to zero".
         */
        var passengerCameraDwellTime: Long = 0L
        /**
         * Starts at 0L, independent of passengerCameraDwellTime.
         */
        var reVerifyCameraDwellTime_1: Long = 0L
        /**
         * Float 0f. Numbers.LOW_LIGHT_LUX_THRESHOLD is also a Float (25f), so the two compare
         * without conversion.
         */
        var ambientLight: Float = 0f
        /**
         * startupTime is a Long but cameraOpenTime is a Float. Arithmetic mixing them widens the
         * Long to Float, and a Float holds every whole number exactly only up to 16,777,216, so
         * larger Long values can lose their last digits.
         */
        var startupTime: Long = 0L
        /**
         * Float 0f, unlike the Long time values around it.
         */
        var cameraOpenTime: Float = 0f
        /**
         * Empty String until assigned.
         */
        var surveyLink: String = ""
        /**
         * Empty String until assigned.
         */
        var createTripMsg: String = ""
        /**
         * Int 2, the only Int state here that starts above 1.
         */
        var offerOccupancy: Int = 2
        /**
         * lastLocation through entryAuditFailAnswerId are nullable and start null. Kotlin makes
         * callers check for null or use ?. before using any of them.
         */
        var lastLocation: Location? = null
        /**
         * Null until a VehicleInfo is assigned.
         */
        var vehicleInfo: VehicleInfo? = null
        /**
         * cameraCaptureResult and dummyCameraCaptureResult are two separate references of the same
         * type, so assigning one leaves the other unchanged.
         */
        var cameraCaptureResult: CaptureResult? = null
        /**
         * Null until assigned, independent of cameraCaptureResult.
         */
        var dummyCameraCaptureResult: CaptureResult? = null
        /**
         * A nullable mutable ArrayList. A caller holding this reference can change the list's
         * contents without reassigning the var, and every other holder of the same list sees that
         * change.
         */
        var entryAuditFailQuestions: ArrayList<RFRegionConfigHttp.EntryAuditFailQuestions>? = null
        /**
         * A nullable String, while entryAuditFailAnswerStatus below is a non-null Boolean. The two
         * are assigned separately.
         */
        var entryAuditFailAnswerId: String? = null
        /**
         * Starts false and is set independently of entryAuditFailAnswerId.
         */
        var entryAuditFailAnswerStatus: Boolean = false
        /**
         * Starts as the literal "face_too_small". That string is not one of the keys in the
         * defaultAssets() table.
         */
        var cameraHint: String = "face_too_small"
        /**
         * Separate from cancelTripOnDialog further down; both start false.
         */
        var cancelTrip: Boolean = false
        /**
         * Starts false.
         */
        var badFaceAngle: Boolean = false
        /**
         * The one flag in this group that starts true. Nothing here stores it, so each new process
         * starts with it true again.
         */
        var isFirstOpen: Boolean = true
        /**
         * Starts false, separate from Numbers.TRIP_NOT_MOVING_END_TRIP_TIMEOUT, which is a fixed
         * constant.
         */
        var autoCloseTrip: Boolean = false
        var temporarySignature: String = "-1.0"
        /**
         * Starts as "-1.0", independent of the other two.
         */
        var tempSignature2: String = "-1.0"
        /**
         * Starts as "-1.0", independent of the other two.
         */
        var tempSignature3: String = "-1.0"
        /**
         * Float 0f with no unit declared. If it holds meters, multiplying by
         * Numbers.TRIP_UNIT_FACTOR_DISTANCE gives kilometers, for example 1500f * 0.001f = 1.5f.
         */
        var tripDistance: Float = 0f
        /**
         * RFConstant's own flag, independent of debugs.enableEyeTest.
         */
        var enableEyeTest: Boolean = false
        /**
         * eyeCloseThreshold (0.2f) is below eyeOpenThreshold (0.8f), which leaves a band 0.6 wide
         * between them. Setting the close value above the open one would remove that band.
         */
        var eyeCloseThreshold: Float = 0.2f
        /**
         * 0.8f, four times eyeCloseThreshold.
         */
        var eyeOpenThreshold: Float = 0.8f
        /**
         * eyeTestPassed and eyeTestAttemptedAndFailed are set independently; both start false.
         */
        var eyeTestPassed: Boolean = false
        /**
         * Starts false.
         */
        var eyeTestAttemptedAndFailed: Boolean = false
        /**
         * Computed once, when RFConstant is first initialized, from the default APP_CONFIG created
         * above. A ratio of 0.85 there would give 85.0f here. Assigning a new APP_CONFIG later
         * does not recompute it; it changes only when assigned directly.
         */
        var mirrorSimilarityThreshold: Float = APP_CONFIG.mirrorCheckSimilarityThreshold * 100f
        /**
         * isPolygonEntered and isPolygonExited are separate booleans, both false at start.
         */
        var isPolygonEntered: Boolean = false
        /**
         * Starts false; it is independent of isPolygonEntered.
         */
        var isPolygonExited: Boolean = false
        /**
         * Starts false.
         */
        var isAdHocTrip: Boolean = false
        /**
         * Separate from lastLocation, which is an android.location.Location. The two are different
         * types, and assigning one does not update the other.
         */
        var rfLocation: RFLocation? = null
        /**
         * Starts false.
         */
        var reverificationStarted: Boolean = false
        /**
         * A nullable RFIncentive, null until assigned.
         */
        var adHocIncentive: RFIncentive? = null
        /**
         * Starts false.
         */
        var adHocWebSurveyCompleted: Boolean = false
        /**
         * isTripCreatedOffline, tripStartedOffline and tripEndedOffline are three independent
         * flags, each false at start.
         */
        var isTripCreatedOffline: Boolean = false
        /**
         * No type is written for this var or the next; Kotlin infers Boolean from the false
         * literal.
         */
        var isRequestCreditPageShown = false
        /**
         * Inferred Boolean, false at start, independent of isRequestCreditPageShown.
         */
        var isRequestCreditPageSubmitted = false
        /**
         * Empty String until assigned.
         */
        var preferredVehicleId: String = ""
        /**
         * tvlStatus and tvlAsOfFile start as empty strings and accept any text. The default table
         * has title and description keys tvl_status_0 through tvl_status_6, but this file does not
         * link them to these vars.
         */
        var tvlStatus: String = ""
        /**
         * Empty String until assigned.
         */
        var tvlAsOfFile: String = ""
        /**
         * Separate from debugs.showOnBoarding; setting one leaves the other as it is.
         */
        var showOnBoardingOnStart: Boolean = false
        /**
         * Int 0, the same value as Numbers.AUDIT_NONE. If it holds AUDIT_* bits, 3 would mean both
         * entry and exit.
         */
        var auditRequiredValue: Int = 0
        /**
         * Starts false.
         */
        var isIncentiveClaimed: Boolean = false
        /**
         * lastClaimedIncentiveId starts as "" and lastClaimIncentiveTime as 0L. The two are
         * assigned separately.
         */
        var lastClaimedIncentiveId: String = ""
        /**
         * Long 0L; nothing in this file states its unit.
         */
        var lastClaimIncentiveTime: Long = 0L
        /**
         * Starts false; it is independent of isTripCreatedOffline and tripEndedOffline.
         */
        var tripStartedOffline: Boolean = false
        /**
         * Starts false.
         */
        var tripEndedOffline: Boolean = false



        /**
         * Starts false.
         */
        var dismissProgressBar: Boolean = false
        /**
         * Separate from cancelTrip; both start false.
         */
        var cancelTripOnDialog: Boolean = false


        /**
         * Each call builds a new RFLanguage tagged "en" around a fresh HashMap, so later calls do
         * not return the map LANG received. Keys match exactly and are case-sensitive, including
         * hyphenated or capitalised ones such as "ad-hoc-verify-alert" and
         * "frag_Profile_save_succeed". When a key is listed twice, the later pair wins;
         * frag_main_gps_low_dismiss appears twice with the same text. Values are format patterns:
         * "%d faces required, %d detected" with 3 and 2 gives "3 faces required, 2 detected",
         * "%.1f%% downloaded" with 42.37 gives "42.4% downloaded", and "Leave at %02d : %02d" with
         * 7 and 5 gives "Leave at 07 : 05".
         */
        fun defaultAssets(): RFLanguage = RFLanguage(
            "en",
    hashMapOf(
        "activity_press_back_close" to "Press back again to close %s",
        "activity_main_exit_with_trip" to "You still have an ongoing trip",
        "activity_main_exit_with_trip_desc" to "Are you sure you want terminate %s",
        "activity_main_exit_with_trip_close" to "Close",
        "activity_main_exit_cancel" to "Stay",

        "frag_activation_resend" to "Resend",
        "frag_activation_activating" to "Activating",
        "frag_activation_not_valid" to "Activation Code is not valid",
        "frag_activation_verify_error" to "Verify Error",
        "frag_activation_img_required" to "A profile image is required. Please add a profile image before proceeding.",
        "frag_activation_code_required" to "You have to input activation code",
        "frag_activation_both_required" to "You have to submit profile image and activation code",

        "frag_change_pwd_title" to "Change Password",
        "frag_change_pwd_current_pwd" to "Current Password",
        "frag_change_pwd_new_pwd" to "New Password",
        "frag_change_pwd_confirm_pwd" to "Confirm Password",
        "frag_change_pwd_processing" to "Processing",
        "frag_change_pwd_submit" to "Submit",
        "frag_change_pwd_succeed" to "Your password has been changed",
        "frag_change_pwd_failed" to "Failed to change password",


        "info_password_conditions" to "Minimum 8 characters, 1 number, 1 uppercase letter and 1 lowercase letter",

        "frag_reset_title" to "Reset Password",
        "frag_reset_code_send" to "Send",
        "frag_reset_code_sent" to "Sent",
        "frag_reset_code_resend" to "Re-Send",
        "frag_reset_user_id_label" to "Phone Number",
        "frag_reset_code_label" to "Verification Code",
        "frag_reset_password_label" to "New Password",
        "frag_reset_password_confirm_label" to "Confirm New Password",
        "frag_reset_password_confirm_hint" to "Passwords do not match",
        "frag_reset_password_err" to "Minimum 8 characters, 1 number, 1 uppercase letter and 1 lowercase letter",
        "frag_reset_submit" to "Submit",
        "MFA_Carrier_msg" to "Your ISP is not supported, please contact our customer service",
        "frag_reset_empty_id" to "Phone Number cannot be empty",
        "frag_reset_code_expired" to "Activation Code is expired%sPlease request a new one",
        "frag_reset_mfa_not_match" to "Activation Code is not valid",
        "frag_reset_not_registered" to "Phone number is not registered",
        "frag_reset_too_often" to "Password changed too often",
        "frag_reset_no_confirmed_attributes" to "User does not have a verified email or phone number%sPlease contact customer service at 800-555-0100",
        "frag_reset_code_required" to "Activation Code cannot be empty",
        "frag_reset_pwd_required" to "New Password cannot be empty",
        "frag_reset_pwd_not_qualified_title" to "Password do not qualified",
        "frag_reset_pwd_not_qualified_desc" to "Minimum 8 characters, 1 number, 1 uppercase letter and 1 lowercase letter",
        "frag_reset_pwd_not_match" to "Password did not match",
        "frag_reset_pwd_updated" to "New Password Updated",
        "frag_reset_back_sign_in" to "Back To Sign In",
        "frag_reset_error_dismiss" to "Dismiss",
        "frag_reset_processing" to "Processing",
        "frag_reset_sign_up_not_complete" to "Sign up do not complete, Please sign up again",
        "frag_reset_no_request" to "You need require Activation code first",

        "frag_sign_in_title" to "Welcome!",
        "frag_sign_in_user_id_hint" to "Phone Number",
        "frag_sign_in_password_hint" to "Password",
        "frag_sign_in_sign_in_btn" to "Sign in",
        "frag_sign_in_register_btn" to "Create an account",
        "frag_sign_in_reset_btn" to "Forgot Password?",
        "frag_sign_in_user_id_desc" to "Phone Number",
        "frag_sign_in_password_desc" to "Password",
        "frag_sign_in_id_invalid" to "Invalid character in phone number",
        "frag_sign_in_password_invalid" to "Please enter your password",
        "frag_sign_in_id_incorrect" to "Incorrect Phone Number Format",
        "frag_sign_in_pwd_hint" to "Minimum 8 characters, 1 number, 1 uppercase letter and 1 lowercase letter",
        "frag_sign_in_pwd_incorrect" to "Incorrect Password Format%sMinimum 8 characters, 1 number, 1 uppercase letter and 1 lowercase letter",
        "frag_sign_in_requesting_code" to "Requesting activation code",
        "frag_sign_in_credential_incorrect_title" to "Your Sign-in Credentials are incorrect",
        "frag_sign_in_credential_incorrect" to "Phone number or password is incorrect",
        "frag_sign_in_pwd_expired" to "Password is out of date\nPlease set a new password",
        "frag_sign_in_loading" to "Loading",
        "frag_sign_in_check_on_going_trip" to "Checking ongoing trip",
        "frag_sign_in_welcome_back" to "Welcome back",
        "frag_sign_in_trip_recovered" to "Your trip has been recovered",
        "frag_sign_in_retrieving_user_info" to "Retrieving User Information",
        "login_with_new_password_desc" to "Please sign in with the password you created.",

        "frag_sign_up_title" to "Sign Up",
        "frag_sign_up_camera_init" to "Camera Initializing",
        "frag_sign_up_camera_click" to "Take profile picture",
        "frag_sign_up_tnt_agree_prefix" to "I agree to the ",
        "frag_sign_up_tnt_agree_tnt" to "Terms and Conditions",
        "frag_sign_up_update_fields_hint" to "Update all the required fields in order to proceed.",
        "frag_sign_up_proceed" to "Proceed",

        "frag_sign_up_field_phone_label" to "Phone",
        "frag_sign_up_field_phone_confirm_label" to "Confirm Phone",
        "frag_sign_up_field_phone_confirm_err" to "Phone Number do not match",
        "frag_sign_up_field_phone_confirm_hint" to "Your phone number is used as an alternative way to log in.",
        "frag_sign_up_field_password_label" to "Password",
        "frag_sign_up_field_password_confirm_label" to "Confirm Password",
        "frag_sign_up_field_password_confirm_err" to "Passwords do not match",
        "frag_sign_up_field_email_confirm_err" to "Emails do not match",
        "frag_sign_up_field_email_exists_title" to "This email has been registered",
        "frag_sign_up_field_email_exists_body" to "Please log in or try again with a different email.",
        "frag_sign_up_field_email_exists_positive" to "OK",
        "frag_sign_up_field_email_label" to "Email",
        "frag_sign_up_field_email_confirm_label" to "Confirm Email",
        "frag_sign_up_field_email_confirm_hint" to "Your email is used to sign into your account.",
        "frag_sign_up_field_name_label" to "Name",
        "frag_sign_up_next" to "Next",
        "frag_sign_up_upload_profile_picture" to "Submit profile picture",
        "frag_sign_up_upload_profile_picture_hint" to "Do you want to submit your profile to server?",
        "frag_sign_up_upload_profile_picture_cancel" to "Don't",
        "frag_sign_up_upload_profile_picture_proceed" to "Submit",
        "frag_sign_up_pwd_dismatch" to "Password didn't match",
        "frag_sign_up_pwd_dismatch_dismiss" to "Dismiss",
        "frag_sign_up_user_exist" to "User already exists%sTry Forgot Password",
        "frag_sign_up_loading" to "Loading",
        "frag_sign_up_dismiss" to "Got it",
        "frag_sign_up_name_dne" to "Please enter a name",
        "frag_sign_up_pwd_dne" to "Password do not exist.",
        "frag_sign_up_email_dne" to "Email Do not exist",
        "frag_sign_up_user_id_dne" to "Phone number is invalid. Please try again.",
        "frag_sign_up_user_id_dnm" to "Confirm Phone Number do not match",
        "frag_sign_up_email_id_dnm" to "Emails do not match",
        "frag_sign_up_user_name_dne" to "User name do not exist",
        "frag_sign_up_profile_pic_dne" to "A profile image is required. Please add a profile image before proceeding.",

        "frag_refresh_title" to "Activate Account",
        "frag_refresh_welcome" to "Hello, %s!",
        "frag_refresh_welcome_desc" to "Complete your account details below.",
        "frag_refresh_camera_click" to "Take profile picture",
        "frag_refresh_camera_init" to "Camera Initializing",
        "frag_refresh_name" to "Name",
        "frag_refresh_new_pwd" to "New Password",
        "frag_refresh_new_pwd_confirm" to "Confirm Password",
        "frag_refresh_new_pwd_confirm_err" to "Passwords do not match",
        "frag_refresh_submit" to "Active",
        "frag_refresh_dialog_dismiss" to "Dismiss",
        "frag_refresh_dialog_processing" to "Refreshing Account",
        "frag_refresh_err_pwd_dne" to "Password do not exist",
        "frag_refresh_err_pwd_dnm" to "Password do not match",
        "frag_refresh_err_picture_dne" to "Profile Picture do not exist",
        "frag_refresh_err_name_dne" to "User Name do not exist",
        "frag_refresh_tnc_desc" to "I agree to the Terms and Conditions.",
        "frag_refresh_tnc_terms" to "Terms",
        "frag_refresh_tnc_conditions" to "Conditions",

        "frag_camera_no_face" to "Finding\nfaces",
        "frag_camera_x_number_required" to "%d required",
        "frag_camera_require_smile" to "Please smile",
        "frag_camera_require_not_smile" to "Please do not smile",
        "frag_camera_analysing" to "Analysing... Please Wait",
        "frag_camera_dont_looks_like" to "We are having difficulties matching the faces",
        "frag_camera_real_face_enforcement" to "Real Face module engaged",
        "frag_camera_face_rotated" to "Please face straight to the camera",
        "frag_camera_no_match" to "We have difficulties to match the face.",
        "frag_camera_no_match_btn" to "Retry",
        "frag_camera_not_real" to "Having trouble analyzing the face",
        "frag_camera_image_blur" to "We were unable to verify the passenger due to an unclear photo. Try facing your light source or turn on the camera flash, steady your phone and try again.",
        "frag_camera_image_blur_low_lux" to "Move Closer",
        "frag_camera_mask_detected" to "It seems like you're wearing a mask, please take it off temporarily.",
        "frag_camera_sunglasses_detected" to "It seems like you're wearing sunglasses, please take it off temporarily.",
        "frag_camera_verify_looking_for" to "Looking for %d",
        "frag_camera_require_close_os" to "Please close your left eye",
        "frag_camera_require_close_od" to "Please close your right eye",
        "frag_camera_require_close_ou" to "Please close your both eyes",
        "frag_camera_require_emotion_change" to "Make some facial changes such as smiling, closing eyes, or winking.",
        "frag_camera_ml_realface_blur" to "Image not clear",
        "frag_camera_ml_realface_not_passed" to "Analysing",

        "frag_singlecam_verification_failed" to "Verification Failed\nRetry in %d seconds",
        "frag_singlecam_init" to "Initializing",
        "frag_singlecam_auth_autocap" to "Verified",
        "frag_singlecam_auth_manualcap" to "Verified\nYou can take your picture now",
        "frag_singlecam_validated" to "Successfully verified %s",
        "frag_singlecam_next_audit_postfix" to "will be next to verify",
        "frag_singlecam_audit_retry" to "Retry",
        "frag_singlecam_audit_next" to "Verify next person",
        "frag_singlecam_audit_skip" to "Cancel",
        "frag_singlecam_audit_skip_desc" to "If you do not validate %s, they will not count as part of your carpool.\nWould you like to retry to validate %s?",
        "frag_singlecam_audit_skip_positive" to "Yes",
        "frag_singlecam_audit_skip_negative" to "Cancel Trip",
        "frag_singlecam_abandon_audit" to "Exit Anyway",

        "frag_multicam_not_enough_face" to "%d faces required, %d detected",
        "frag_multicam_mismatch" to "You look too much like %s",
        "frag_multicam_dont_looks_like" to "Please make sure that you are the original driver and passenger being validated",
        "frag_multicam_signature_failed" to "Signature check failed",
        "frag_multicam_authenticated" to "Verified",
        "frag_multicam_not_match_retry" to "Retry",
        "frag_multicam_not_match_exit" to "Exit",
        "frag_multicam_rotation_notation" to "Please rotate the phone 90 degrees counterclockwise",

        "frag_loading_download_assets" to "Setting up",
        "frag_loading_init_loading" to "Loading",
        "frag_loading_permission_required" to "Permission Required",
        "frag_loading_permission_required_desc" to "permission is required",
        "frag_loading_permission_required_proceed" to "Proceed",
        "frag_loading_not_enough_storage" to "Not Enough Storage",
        "frag_loading_not_enough_storage_desc" to "%s requires %s more storage for essential components",
        "frag_loading_data_consumption_warning" to "Data consumption warning",
        "frag_loading_data_consumption_warning_desc" to "Seems like you're using cellular network\nWifi is recommended for downloading components",
        "frag_loading_data_consumption_ignore" to "Keep Downloading",
        "frag_loading_region_not_supported_title" to "Region Not Supported",
        "frag_loading_region_not_supported_desc" to "%s does not support your region",
        "frag_loading_critical_update_title" to "Mandatory Update Required",
        "frag_loading_critical_update_desc" to "Your have to update your app in order to use %s",
        "frag_loading_error_network_title" to "Connection Error",
        "frag_loading_error_network_desc" to "Cannot connect to the server, please check your internet connection",
        "frag_loading_error_network_retry" to "Retry",
        "frag_loading_error_internal_title" to "Internal Error",
        "frag_loading_error_internal_desc" to "Unexpected Internal Error occurred, please try again later",
        "frag_loading_error_btn_close" to "Close",
        "frag_loading_error_gps_title" to "Location Error",
        "frag_loading_error_gps_desc" to "Cannot locate where you are, please be outside.",
        "frag_loading_error_gps_retry" to "Retry",
        "frag_loading_require_permission_title" to "LanteTix requires access to your smartphone camera to verify vehicle occupancy.",
        "frag_loading_require_permission_desc" to "No pictures or video are ever stored on the device or online.",
        "frag_loading_require_permission_confirm_btn" to "Ok",
        "frag_loading_downloading" to "Downloading",
        "frag_loading_retrieving_user_info" to "Retrieving User Information",
        "frag_loading_user_updated" to "User Information Updated",
        "frag_loading_user_updated_failed" to "Failed to update user info",
        "frag_loading_check_on_going_trip" to "Check ongoing Trip",
        "frag_loading_welcome_back" to "Welcome back",
        "frag_loading_trip_recovered" to "Your trip has been recovered",

        "modal_profile_dismiss" to "Dismiss",
        "frag_profile_delete_complete" to "Account %s Deleted",
        "frag_profile_delete_btn" to "DELETE",
        "frag_profile_first_launch_desc" to "Please email support@helpdesk.example if the above information is incorrect.",
        "frag_profile_first_launch_btn" to "Next",
        "frag_profile_account_management" to "Account Management",
        "frag_profile_title" to "Profile",
        "frag_profile_edit" to "Edit",
        "frag_profile_save" to "Save",
        "frag_profile_discard_save_msg" to "Are you sure you want to exit without saving?",
        "frag_profile_discard_save_cancel" to "Cancel",
        "frag_profile_discard_save_discard" to "Discard",
        "frag_profile_profile_pic_uploaded" to "Profile Picture Uploaded",
        "frag_profile_upload" to "Upload",
        "frag_profile_upload_processing" to "Processing",
        "frag_profile_upload_cancel" to "Cancel",
        "frag_profile_delete_dismiss" to "Cancel",
        "frag_profile_delete_with_trip" to "You must close trip before you delete account",
        "frag_profile_delete_warning" to "Are you sure you want to delete your account?%sWarning: This operation can NOT be reverted!",
        "frag_profile_delete_back" to "Back to Sign In",
        "frag_profile_delete_cancel" to "Cancel",
        "frag_profile_delete" to "DELETE",
        "frag_profile_delete_on_going" to "Deleting",
        "frag_profile_delete_on_error" to "Cannot delete account",
        "frag_profile_edit_guard" to "For security purpose, You have to verify yourself",
        "frag_profile_edit_cancel" to "Cancel",
        "frag_profile_edit_verify" to "Verify",
        "frag_profile_edit_decline_title" to "Permission Declined",
        "frag_profile_edit_decline_content" to "You have to verify yourself before edit",
        "frag_profile_edit_decline_dismiss" to "Dismiss",
        "frag_profile_label_id" to "Phone Number",
        "frag_profile_label_create_date" to "Created Date",
        "frag_profile_label_name" to "Full Name",
        "frag_profile_label_name_desc" to "name for displaying to others",
        "frag_profile_label_email" to "Email",
        "frag_profile_label_email_desc" to "email for verification",
        "frag_profile_label_vehicle" to "Vehicle Information",
        "frag_profile_label_vehicle_desc" to "Vehicle Information",
        "frag_profile_label_vehicle_item" to "Vehicle",
        "frag_profile_label_transponder" to "Transponder",
        "frag_profile_label_license" to "License Number*",
        "frag_profile_email_verified" to "Verified",
        "frag_profile_phone_verified" to "Verified",
        "frag_profile_label_phone" to "Phone Number",
        "frag_profile_label_gender" to "Gender",
        "frag_profile_label_gender_desc" to "gender",
        "frag_profile_label_age" to "Age Group",
        "frag_profile_label_age_desc" to "age group",
        "frag_profile_label_transponder_ut_edit" to "Edit",
        "frag_Profile_save_succeed" to "Profile saved",
        "frag_Profile_save_failed" to "Failed to save profile",

        "frag_setting_title" to "Settings",
        "frag_setting_title_default" to "Settings",
        "frag_setting_item_day_night" to "Day Night Theme",
        "frag_setting_item_day_night_desc" to "select day night theme",
        "frag_setting_item_day_night_day" to "Day",
        "frag_setting_item_day_night_night" to "Night",
        "frag_setting_item_day_night_bytime" to "By Time",
        "frag_setting_item_tts" to "Voice Prompts",
        "frag_setting_item_tts_desc" to "Read event description after trigger",
        "frag_setting_item_tts_enable" to "Enable",
        "frag_setting_item_tts_disable" to "Disable",
        "frag_setting_item_voice_cmd" to "Voice Command",
        "frag_setting_item_voice_cmd_disable" to "Disable",
        "frag_setting_item_voice_cmd_enable" to "Enable",
        "frag_setting_item_voice_cmd_permission_title" to "Permission Requirement",
        "frag_setting_item_voice_cmd_permission_desc" to "Enable voice command\nThis function will require microphone permission",
        "frag_setting_item_voice_cmd_permission_proceed" to "Proceed",
        "frag_setting_item_voice_cmd_permission_cancel" to "Cancel",
        "frag_setting_sets_notify_opts" to "Notification Options",
        "frag_setting_sets_notify_opts_desc" to "",
        "frag_setting_item_ringtone" to "Ringtone",
        "frag_setting_item_ringtone_desc" to "Play ringtone when received a message",
        "frag_setting_item_ringtone_enable" to "Enable",
        "frag_setting_item_ringtone_disable" to "Disable",
        "frag_setting_item_vibration" to "Vibration",
        "frag_setting_item_vibration_desc" to "Vibrate when received a message",
        "frag_setting_item_vibration_enable" to "Enable",
        "frag_setting_item_vibration_disable" to "Disable",
        "frag_setting_sets_in_trip_opts" to "In-Trip Options",
        "frag_setting_sets_in_trip_opts_desc" to "",
        "frag_setting_item_traffic" to "Show Traffic",
        "frag_setting_item_traffic_desc" to "Show traffic while in trip",
        "frag_setting_item_traffic_enable" to "Enable",
        "frag_setting_item_traffic_disable" to "Disable",
        "frag_setting_item_map_facing" to "Heads up map",
        "frag_setting_item_map_facing_desc" to "Determine map facing",
        "frag_setting_item_map_facing_north" to "North",
        "frag_setting_item_map_facing_forward" to "Forward",
        "frag_setting_item_keep_screen" to "Keep Screen On",
        "frag_setting_item_keep_screen_desc" to "Keep screen on while you're driving",
        "frag_setting_item_keep_screen_enable" to "Enable",
        "frag_setting_item_keep_screen_disable" to "Disable",
        "frag_setting_item_trip_end_dialog" to "End Trip Dialog",
        "frag_setting_item_trip_end_dialog_desc" to "Show a dialog after trip ends",
        "frag_setting_item_trip_end_dialog_hide" to "Disable",
        "frag_setting_item_trip_end_dialog_show" to "Enable",
        "frag_setting_item_unit" to "Unit",
        "frag_setting_item_unit_desc" to "Set unit to use in app",
        "frag_setting_item_unit_metric" to "Metric",
        "frag_setting_item_unit_imperial" to "Imperial",
        "frag_setting_item_setNgo" to "Auto Carpool",
        "frag_setting_item_setNgo_desc" to "Auto Invite/Join trip",
        "frag_setting_item_setNgo_enable" to "Enable",
        "frag_setting_item_setNgo_disable" to "Disable",
        "frag_setting_item_setNgo_na" to "Not Supported",
        "frag_setting_sets_cache" to "Cache Management",
        "frag_setting_sets_cache_desc" to "Manage App Cache",
        "frag_setting_item_cache_size" to "Cache Size",
        "frag_setting_item_cache_size_desc" to "Clear Cache",
        "frag_setting_item_clear_cache_unused" to "Clear Unused",
        "frag_setting_item_clear_cache_unused_desc" to "Clear unused cache",
        "frag_setting_item_clear_cache_all" to "Clear All",
        "frag_setting_item_clear_cache_all_desc" to "Clear all cache",
        "frag_setting_item_clear_cache_succeed_postfix" to "of cache cleared",
        "frag_setting_item_clear_cache_failed" to "Failed to clear cache",
        "frag_setting_sets_about" to "About",
        "frag_setting_sets_about_desc" to "About",
        "frag_setting_item_version" to "Version",
        "frag_setting_item_version_desc" to "Version",
        "frag_setting_item_osl" to "Open Source License",
        "frag_setting_item_osl_desc" to "Open Source License",
        "frag_setting_item_t_t" to "Terms and Conditions",
        "frag_setting_item_t_t_desc" to "Terms and Conditions",
        "frag_setting_item_privacy" to "Privacy Policy",
        "frag_setting_item_privacy_desc" to "Privacy Policy",
        "frag_setting_item_lite_to_full" to "Download Full Version",
        "frag_setting_item_lite_to_full_title" to "Download Full Version",
        "frag_setting_item_lite_to_full_desc" to "This will consume %s phone storage",
        "frag_setting_item_lite_to_full_cancel" to "Cancel",
        "frag_setting_item_lite_to_full_proceed" to "Proceed",
        "frag_setting_item_lite_to_full_wifi_warning" to "You're not using Wi-Fi, are you sure to download?",
        "frag_setting_item_lite_to_full_continue" to "Continue Download",
        "frag_setting_tag_map" to "Map",
        "frag_setting_tag_sounds" to "Sounds",
        "frag_setting_tag_about" to "About",

        "frag_statis_title" to "Statistics",
        "frag_statis_loading" to "Loading",
        "frag_statis_status_desc" to "Your Account is Active",
        "frag_statis_status_condition" to "Carpool at least 8 times a month from April 2020 to September 2020 in order to maintain an active account",
        "frag_statis_pie_desc" to "Total qualifying carpools",
        "frag_statis_region_title" to "Complete a minimum of 20 trips between the first and last day of the month to receive a $100 Amazon e-gift card.",
        "frag_statis_region_desc" to "Drivers must use HOV mode on their Express Lane pass to receive toll-free access.",
        "frag_statis_region_condition" to "A maximum of 4 trips per day will count towards your total qualifying carpool requirement. All trips must be completed on the I-15 Express Lanes.",

        "frag_main_in_trip_transponder" to "Transponder",
        "frag_main_incentive_status_granted" to "Granted",
        "frag_main_incentive_status_rejected" to "Rejected",
        "frag_main_incentive_label_upper" to "HOV",
        "frag_main_incentive_label_lower_parking" to "Parking",
        "frag_main_incentive_label_lower_hov" to "Toll-Free",
        "frag_main_incentive_label_lower_default" to "Incentive",
        "frag_main_delivery_msg_confirm" to "Got It",
        "frag_main_carpool_verified" to "Carpool",
        "server_offer_express680_banner_message" to "Verified",
        "frag_main_not_touch" to "Please do not use your phone while driving.\nAre you a passenger?",
        "frag_main_not_touch_proceed" to "Yes",
        "frag_main_not_touch_cancel" to "No",
        "frag_main_not_touch_block" to "Please only use app when completely stopped",
        "frag_main_not_touch_block_cancel" to "No",
        "frag_main_on_flag_postfix" to "wants to ride with you",
        "frag_main_gps_low" to "Your phone is not reporting a GPS location which is required for the app to function properly. Please ensure you are not in a basement or underground and disable power saving mode.",
        "frag_main_gps_low_dismiss" to "Dismiss",
        "frag_main_profile_redo_title" to "Update Your Photo",
        "frag_main_profile_redo_content" to "It looks like your profile image is out of date. Would you like to update it now?",
        "frag_main_profile_redo_proceed" to "Proceed",
        "frag_main_profile_redo_reject" to "No",
        "frag_main_trip_msg_accept" to "Accept",
        "frag_main_trip_msg_decline" to "Decline",
        "frag_main_trip_msg_twins_notify" to "%s looks too much like %s. Verify together to proceed.",
        "frag_main_trip_msg_twins_verify" to "Twins Verification",
        "frag_main_trip_msg_twins_verify_failed" to "Twins verification failed",
        "frag_main_profile_redo_upload" to "Upload",
        "frag_main_profile_redo_cancel" to "Cancel",
        "frag_main_profile_redo_upload_processing" to "Processing",
        "frag_main_profile_redo_upload_succeed" to "Your profile picture is updated",
        "frag_main_profile_redo_upload_failed" to "Failed to update your profile picture",
        "frag_main_rejoin_reject" to "%s cannot rejoin to this trip",
        "frag_main_in_trip_transponder_change_dismiss" to "Dismiss",
        "frag_main_in_trip_transponder_change_btn" to "Change",
        "frag_main_in_trip_transponder_change_title" to "New",
        "frag_main_in_trip_transponder_dne" to "Do not exist",
        "frag_main_in_trip_transponder_submit" to "Submit",
        "frag_main_in_trip_transponder_dismiss" to "Dismiss",
        "frag_main_in_trip_transponder_submitting" to "Updating... Please Wait",
        "frag_main_in_trip_transponder_submit_succeed" to "Update %s succeed",
        "frag_main_in_trip_transponder_submit_failed" to "Failed to update %s",
        "frag_main_action_main_start" to "Verify HOV",
        "frag_main_action_main_end" to "End Trip",
        "frag_main_action_main_reverify" to "Reverify Occupant",
        "frag_main_action_main_reverify_msg" to "Reverify occupant when completely stopped",
        "frag_main_action_main_na_no_trip_title" to "The vehicle is in motion",
        "frag_main_action_main_na_no_trip_desc" to "Verify HOV when the vehicle is parked.",
        "frag_main_action_main_na_no_trip_hw_trip_title" to "The vehicle cannot start a carpool on the highway",
        "frag_main_action_main_na_no_trip_hw_trip_desc" to "Wait until vehicle has left.",
        "frag_main_action_main_na_has_trip_title" to "The vehicle is in motion",
        "frag_main_action_main_na_has_trip_desc" to "End Trip when the vehicle is stopped.",
        "frag_main_action_main_na_has_trip_with_audit_desc" to "Reverify Occupant when the vehicle is stopped.",
        "frag_main_server_auto_close_trip_msg" to "Reverification missing from previous trip",
        "frag_main_server_auto_close_trip_proceed" to "Request Credit",
        "frag_main_server_auto_close_trip_ignore" to "Cancel",
        "frag_main_end_trip_granted_body" to "HOV Benefit Granted",
        "frag_main_end_trip_granted_tail" to "Verification Images Deleted.",
        "frag_main_end_trip_rejected_tail" to "Verification Images Deleted.",
        "sdk_trip_msg_trip_end_succeed" to "Carpool Credit Granted",
        "sdk_trip_msg_trip_end_offline" to "Toll Waived Offline",
        "sdk_trip_msg_trip_end_rejected" to "Trip Closed",
        "sdk_verify_camera_failed_msg" to "We are unable to verify your carpool trip",
        "sdk_verify_camera_failed_retry" to "Retry",
        "sdk_verify_camera_failed_cancel" to "Cancel",
        "sdk_verify_camera_failed_confirm" to "Confirm",

        "frag_main_list_start_btn" to "Start Trip",
        "frag_main_list_finish_btn" to "End Trip",
        "frag_main_list_leave_btn" to "Leave",
        "frag_main_list_ride_with_tag" to "You're riding with",
        "frag_main_list_start_select_vehicle_title" to "Select your vehicle",
        "frag_main_list_start_err_miss_transponder_title" to "Missing Transponder",
        "frag_main_list_start_err_miss_transponder_content" to "You need to add a transponder to your profile to use the app as a driver.",
        "frag_main_list_start_err_miss_transponder_cancel" to "Cancel",
        "frag_main_list_start_err_miss_transponder_proceed" to "Proceed",
        "frag_main_list_start_err_no_vehicle_title" to "Missing Vehicle",
        "frag_main_list_start_err_no_vehicle_content" to "No vehicle qualified to start a trip",
        "frag_main_list_start_err_no_vehicle_cancel" to "Cancel",
        "frag_main_list_start_err_no_vehicle_proceed" to "Proceed",
        "frag_main_list_err_network_title" to "Connection Error",
        "frag_main_list_err_network_desc" to "Cannot connect to the server, please check your internet connection",
        "frag_main_list_err_network_dismiss" to "Dismiss",
        "frag_main_list_err_network_retry" to "Retry",
        "frag_main_list_audit_driver_auto_join" to "You have an entry photo verification to complete for this trip",
        "frag_main_list_audit_required_1" to "You have an entry camera verification to complete for this trip",
        "frag_main_list_audit_required_2" to "You have an exit camera verification to complete for this trip",
        "frag_main_list_audit_required_3" to "You both have entry and exit camera verifications to complete for this trip",
        "frag_main_list_audit_required_proceed" to "Proceed",
        "frag_main_list_audit_required_acknow" to "Dismiss",
        "frag_main_list_audit_end_modal_title" to "Camera Verification Required",
        "frag_main_list_audit_end_modal_desc" to "You have an exit camera verification to complete for this trip",
        "frag_main_list_audit_end_modal_negative" to "Cancel",
        "frag_main_list_audit_end_modal_positive" to "Proceed",
        "frag_main_list_peer_lost_modal_title" to "Connection Lost",
        "frag_main_list_peer_lost_driver_content" to "Has %s left your trip?",
        "frag_main_list_peer_lost_driver_content_last" to "We cannot see %s You will need to verify with camera when you drop %s",
        "frag_main_list_peer_lost_rider_content" to "Did you leave the trip?",
        "frag_main_list_peer_lost_rider_content_last" to "Cannot reconnect to driver, your trip will be closed",
        "frag_main_list_peer_lost_proceed" to "Yes",
        "frag_main_list_peer_lost_no" to "No",
        "frag_main_list_end_warning" to "Are you sure you want to end the trip?",
        "frag_main_list_end_warning_positive" to "Yes",
        "frag_main_list_end_warning_negative" to "No",
        "frag_main_list_end_hint_title" to "Your trip ends successfully",
        "frag_main_list_end_hint_content" to "this trip should qualify towards your monthly total of trips as long as all passengers completed the trip successfully",
        "frag_main_list_end_hint_checkbox" to "Do not show",
        "frag_main_list_end_hint_skip" to "Skip",
        "frag_main_list_end_hint_driver_toast" to "Trip terminated successful",
        "frag_main_list_end_hint_rider_toast" to "You left the trip",
        "frag_main_list_go_audit" to "Verify",
        "frag_main_list_pending_audit_confirm" to "Confirm",
        "frag_main_list_peer_lost_title" to "%s lost connection",
        "frag_main_list_peer_lost_default_name" to "Passenger",
        "frag_main_list_peer_lost_desc" to "A camera verification will be required when you drop the passenger",
        "frag_main_list_peer_lost_dismiss" to "Dismiss",
        "frag_main_list_rejoin_reject" to "%s cannot rejoin to this trip",
        "frag_main_list_rejoin_warning" to "%s cannot rejoin to this trip after dropped",
        "frag_main_list_not_moving" to "It seems like you haven't moved in a while, would you like us to end your trip?",
        "frag_main_list_not_moving_close_trip" to "Yes",
        "frag_main_list_not_moving_dismiss" to "No",
        "frag_main_list_not_moving_auto_closed" to "Your LanteTix trip was closed due to inactivity",
        "frag_main_list_signature_similar_between" to "%s looks too much like %s. Verify together to proceed.",
        "frag_main_list_flag_err_dismiss" to "Dismiss",
        "frag_main_list_err_dismiss" to "Dismiss",

        "frag_main_permission_desc" to "In order to verify vehicle occupancy,\nLanteTix requires access to your smartphone camera.\n\nGo to settings to enable the permissions.",
        "frag_main_permission_btn" to "Grant Permission",
        "frag_main_permission_btn_completed" to "Complete",
        "frag_main_permission_exit_btn" to "EXIT",
        "frag_main_list_refresh" to "Refresh",
        "frag_main_list_add_fc" to "Add Passenger",
        "frag_main_list_verify_occupancy" to "Verify Occupancy",
        "frag_main_list_add_fc_processing" to "Processing",
        "frag_main_list_add_fc_picture_policy" to "Picture held on this phone ONLY for duration of trip",
        "frag_main_list_add_fc_default" to "Passenger %d",
        "frag_main_list_add_fc_confirm" to "Confirm",
        "frag_main_list_add_fc_cancel" to "Cancel",
        "frag_main_list_add_fc_twins" to "You look too much like %s. Verify together to join the trip.",
        "frag_main_list_vehicle_selection_tile" to "Select your vehicle",
        "frag_main_list_verify_twins_cancel" to "Cancel",
        "frag_main_list_verify_twins_proceed" to "Proceed",
        "frag_main_list_btn_flag" to "Flag",
        "frag_main_list_btn_retry" to "Retry",
        "frag_main_list_btn_sent" to "Sent",
        "frag_main_list_btn_failed" to "Failed",
        "frag_main_list_btn_invite" to "Invite",
        "frag_main_list_btn_drop" to "Drop",
        "frag_main_list_btn_on_hold" to "On Hold",
        "frag_main_list_drop_alert" to "Are you sure you would like to drop %s",
        "frag_main_list_drop_alert_confirm" to "Drop",
        "frag_main_list_drop_alert_cancel" to "Cancel",
        "frag_main_list_lite_to_full_title" to "Download Full Version",
        "frag_main_list_lite_to_full_content" to "You must download full version to unlock this feature%sThis will consume %s phone storage",
        "frag_main_list_lite_to_full_download" to "Proceed",
        "frag_main_list_lite_to_full_cancel" to "Cancel",
        "frag_main_list_lite_to_full_no_wifi" to "You're not using wifi, are you sure to download?",
        "frag_main_list_lite_to_full_no_wifi_proceed" to "Continue to Download",
        "frag_main_list_lite_to_full_download_process" to "%.1f%% downloaded",
        "frag_main_list_lite_to_full_err" to "Download Failed",
        "frag_main_list_lite_to_full_err_storage" to "Download Failed, not enough storage",
        "frag_main_list_lite_to_full_reopen" to "Completed, you need to re-open %s",
        "frag_main_list_lite_to_full_reopen_proceed" to "Close App",

        "frag_map_incentive_rejected" to "Rejected",
        "frag_map_incentive_locked" to "Locked",
        "frag_map_incentive_not_eligible" to "Not Eligible",
        "frag_map_incentive_default" to "",
        "frag_map_incentive_eligible" to "Eligible",
        "frag_map_incentive_unlocked" to "Unlocked",
        "frag_map_incentive_granted" to "Granted",
        "frag_map_incentive_provider" to "Provider:",
        "frag_map_incentive_location" to "Location:",
        "frag_map_incentive_direction" to "Direction:",
        "frag_map_incentive_occ_req" to "Occupancy Required:",
        "frag_map_incentive_offer" to "Offer:",
        "frag_map_incentive_dismiss" to "Dismiss",
        "frag_map_incentive_trigger_acknow" to "Ok",
        "frag_map_incentive_trigger_dismiss" to "Dismiss",
        "frag_map_incentive_trigger_retry" to "Retry",
        "frag_map_incentive_audit_notify_title" to "Exit Photo Verification Reminder",
        "frag_map_incentive_audit_notify_desc" to "You have an exit photo verification to complete",
        "frag_map_incentive_audit_notify_neutral" to "Confirm",
        "frag_map_incentive_trigger_multiface_msg" to "%s Would you like to verify %d occupants with camera to claim this reward?",
        "frag_map_incentive_trigger_multiface_failed_msg" to "This reward required %d people, you need %d more occupants to qualify. Would you like to retry?",
        "frag_map_incentive_trigger_multiface_confirm" to "Ok",
        "frag_map_incentive_trigger_multiface_cancel" to "Cancel",
        "frag_map_incentive_trigger_multiface_retry" to "Retry",

        "frag_side_menu_sign_out_has_trip" to "The trip will be cancelled and your progress lost.",
        "frag_side_menu_sign_out_force" to "Force Close and Sign Out",
        "frag_side_menu_sign_out_confirm" to "Are you sure you want to sign out?",
        "frag_side_menu_sign_out_cancel" to "Stay",
        "frag_side_menu_item_statistics" to "Statistics",
        "frag_side_menu_item_schedule" to "Schedule",
        "frag_side_menu_item_feedback" to "Send Us Feedback",
        "frag_side_menu_item_help" to "Help",
        "frag_side_menu_item_profile" to "Profile",
        "frag_side_menu_item_on_boarding" to "Onboarding",
        "frag_side_menu_item_sign_out" to "Sign out",
        "frag_side_menu_item_settings" to "Settings",
        "frag_side_menu_sign_out" to "Sign out",

        "provider_incentive_offline_pending" to "Reward Pre-Granted! Your reward will be reviewed once you close your trip",
        "provider_incentive_reject_network" to "Reward Not Granted! Please check your network connection",
        "provider_incentive_reject_distance_km" to "Reward Not Granted! You need to carpool at least %.2f kms to qualify for this reward",
        "provider_incentive_reject_distance_mile" to "Reward Not Granted! You need to carpool at least %.2f miles to qualify for this reward",
        "provider_incentive_reject_occ_single" to "Reward Not Granted! You need 1 more person to qualify for this reward",
        "provider_incentive_reject_occ_multiple" to "Reward Not Granted! You need %s more people to qualify for this reward",

        "tts_accept_postfix" to "accepted your invitation.",
        "tts_decline_postfix" to "declined your invitation.",
        "tts_driver_left_postfix" to "left your trip.",
        "tts_rider_left_postfix" to "dropped you, trip finished.",
        "tts_connection_lost_postfix" to "lost connection.",
        "tts_reconnect_driver_postfix" to "reconnected to your trip.",
        "tts_reconnect_rider_postfix" to "You reconnected to the trip.",

        "frag_ut_ep_page_title" to "Express Pass Registration",
        "frag_ut_ep_email" to "Email Invited",
        "frag_ut_ep_express_pass" to "Express Pass",
        "frag_ut_ep_skip" to "Skip",
        "frag_ut_ep_scan" to "Scan",
        "frag_ut_ep_submit" to "Submit",
        "frag_ut_ep_remove" to "Remove",
        "frag_ut_ep_close" to "Close",
        "frag_ut_ep_submitting" to "Submitting",
        "frag_ut_ep_submitted" to "Express Pass Saved",
        "frag_ut_ep_removing" to "Removing",
        "frag_ut_ep_skip_title" to "Skip Setting Express Pass",
        "frag_ut_ep_skip_desc" to "you will need to add a transponder by August 1 to participate in the program",
        "frag_ut_ep_skip_neutral" to "Stay",
        "frag_ut_ep_skip_positive" to "Skip",
        "frag_ut_ep_email_req" to "Invited Email cannot be empty",
        "frag_ut_ep_express_pass_req" to "Express Pass do not exist",
        "frag_ut_ep_unbound_error" to "Unbound Express Pass Failed",
        "frag_ut_ep_bound_error" to "Bound Express Pass Failed",

        "holder_notify_view_request" to "View",
        "holder_notify_reject_request" to "Decline",
        "holder_notify_dismiss_request" to "Dismiss",
        "holder_notify_flag_request_title" to "Flag Request",
        "holder_notify_flag_request_single" to " wants to ride with you",
        "holder_notify_flag_request_multiple" to "You have %d flag requests awaits",
        "holder_notify_lost_connection_title" to "Connection Lost",
        "holder_notify_lost_connection_content_last_driver" to "we cannot see %s, you will need to verify with camera when you drop %s",
        "holder_notify_lost_connection_content_driver" to "Has %s left your trip?",
        "holder_notify_lost_connection_content_rider" to "Did you left the trip?",
        "holder_notify_lost_connection_confirm" to "Yes",
        "holder_notify_lost_connection_dismiss" to "No",
        "holder_notify_audit_exit_drop_title" to "Camera Verification Required",
        "holder_notify_audit_exit_drop_content" to "%s dropped you, please verify",
        "holder_notify_audit_title" to "%s Camera Verification Required",
        "holder_notify_audit_content" to "Press here to accomplish %s Audit",
        "holder_notify_audit_msg" to "You have an %s camera verification to complete for this trip",
        "holder_notify_audit_entry" to "Entry",
        "holder_notify_audit_exit" to "Exit",
        "holder_notify_trip_not_moving" to "Ongoing trip not moving",
        "holder_notify_trip_not_moving_desc" to "It seems like you haven't moved in a while. Would you like us to end your trip?",
        "holder_notify_trip_not_moving_view_close" to "View and Close",
        "holder_notify_trip_not_moving_remain" to "No",
        "holder_notify_ble_title" to "Bluetooth Disabled",
        "holder_notify_ble_content" to "You have to open Bluetooth to remain connection",
        "holder_notify_ls_title" to "Location Service Disabled",
        "holder_notify_ls_content" to "You need to open location service to claim incentives",
        "holder_notify_gps_title" to "Low GPS Signal",
        "holder_notify_gps_content" to "Your phone is not reporting a location which LanteTix needs in order to be function.",

        "frag_notation_bluetooth_off_label" to "Bluetooth Disabled",
        "frag_notation_bluetooth_off_desc" to "Bluetooth is off%sclick here to turn it on",
        "frag_notation_bluetooth_off_open" to "Open",
        "frag_notation_location_off_label" to "Location Disabled",
        "frag_notation_location_off_desc" to "Location service is off%sclick here to turn it on",
        "frag_notation_location_off_open" to "Open",

        "frag_notation_flag" to "Flag",
        "frag_ob_btn_next" to "Next",
        "frag_ob_btn_finish" to "Finish",
        "frag_ob_btn_top_text" to "",
        "frag_oslicense_title" to "Open Source License",
        "frag_transponder_trip_title" to "Change Transponder",
        "frag_transponder_title" to "Transponder Registration",
        "frag_transponder_scan" to "Scan",
        "frag_transponder_submit" to "Submit",
        "frag_transponder_remove" to "Remove",
        "frag_transponder_close" to "Close",
        "frag_transponder_skip" to "Skip",

        "frag_vehicle_list_title" to "Vehicles",
        "frag_vehicle_list_add" to "Add",
        "frag_vehicle_title" to "Vehicle Information",
        "frag_vehicle_title_add" to "Add Vehicle",
        "frag_vehicle_skip" to "Skip",
        "frag_vehicle_edit" to "Edit",
        "frag_vehicle_save" to "Save",
        "frag_vehicle_manufacture_label" to "Manufacture",
        "frag_vehicle_model_label" to "Model",
        "frag_vehicle_plate_label" to "Licence Plate",
        "frag_vehicle_nickname" to "Name",
        "frag_vehicle_nickname_default" to "My Car",
        "frag_vehicle_state_label" to "Select State",
        "frag_vehicle_transponder_label" to "Transponder",
        "frag_vehicle_preferred" to "Set as Preferred",
        "frag_vehicle_delete" to "Delete Vehicle",
        "frag_vehicle_save_n_proceed" to "Save & Proceed",
        "frag_vehicle_scan_transponder" to "Scan Transponder #",
        "frag_vehicle_skip_for_now" to "Skip for Now",
        "frag_vehicle_processing" to "Processing",
        "frag_vehicle_update_succeed" to "Vehicle updated",
        "frag_vehicle_update_failed" to "Failed to update vehicle",
        "frag_vehicle_delete_succeed" to "Vehicle deleted",
        "frag_vehicle_delete_failed" to "Failed to delete vehicle",
        "frag_vehicle_skip_title" to "Skip setting vehicle information",
        "frag_vehicle_skip_desc" to "You will be unable to be driver without a valid vehicle associated with your account",
        "frag_vehicle_skip_neutral" to "Stay",
        "frag_vehicle_skip_positive" to "Skip",
        "frag_vehicle_no_plate" to "Plate Number do not exist",
        "frag_vehicle_no_transponder" to "Transponder do not qualify",
        "frag_vehicle_no_state" to "You have to select the state of your plate",
        "frag_vehicle_update_plate" to "Updating Plate Number",
        "frag_vehicle_update_vehicle" to "Updating Vehicle Information",
        "frag_vehicle_first_launch_complete_msg" to "Account Setup Complete",
        "frag_vehicle_first_launch_complete_hint" to "Thanks for setting up your account.\nYou are one step closer to receiving HOV benefits.",
        "frag_vehicle_first_launch_complete_btn" to "Get started",

        "frag_profile_basic_vehicle_label" to "Vehicle Information",
        "frag_profile_basic_vehicle_desc_no_vehicle" to "No vehicles registered in profile",
        "frag_profile_basic_vehicle_desc_single_plate" to "Plate number: ",
        "frag_profile_basic_vehicle_desc" to "%d vehicles registered in profile",
        "frag_profile_basic_vehicle_view" to "View",
        "frag_main_verify_hov_missing_vehicle" to "You need a vehicle to start a trip",
        "frag_main_verify_hov_missing_vehicle_proceed" to "Proceed",
        "frag_main_verify_hov_missing_vehicle_cancel" to "Cancel",

        "frag_schedule_list_title" to "Schedule",
        "frag_schedule_list_add" to "Add",
        "frag_schedule_list_sun" to "S",
        "frag_schedule_list_mon" to "M",
        "frag_schedule_list_tue" to "T",
        "frag_schedule_list_wed" to "W",
        "frag_schedule_list_thu" to "T",
        "frag_schedule_list_fri" to "F",
        "frag_schedule_list_sat" to "S",
        "frag_schedule_list_btn_duplicate" to "Duplicate",
        "frag_schedule_list_duplicate_tag" to "duplicate",
        "frag_schedule_list_delete_btn" to "Delete",
        "frag_schedule_list_delete_title" to "Delete Schedule",
        "frag_schedule_list_delete_content" to "Are you sure you want to delete your schedule%s?",
        "frag_schedule_list_delete_failed" to "Failed to delete schedule",
        "frag_schedule_list_delete_btn_neutral" to "Cancel",
        "frag_schedule_list_delete_btn_positive" to "Delete",

        "frag_schedule_title" to "Schedule",
        "frag_schedule_edit" to "Edit",
        "frag_schedule_save" to "Save",
        "frag_schedule_delete" to "Delete",
        "frag_schedule_name_label" to "Full Name",
        "frag_schedule_dep_label" to "Departure",
        "frag_schedule_arv_label" to "Arrival",
        "frag_schedule_delete_title" to "Delete Schedule",
        "frag_schedule_delete_content" to "Are you sure you want to delete your schedule%s?",
        "frag_schedule_delete_failed" to "Failed to delete schedule",
        "frag_schedule_delete_btn_neutral" to "Cancel",
        "frag_schedule_delete_btn_positive" to "Delete",
        "frag_schedule_adapter_sun" to "Sunday",
        "frag_schedule_adapter_mon" to "Monday",
        "frag_schedule_adapter_tue" to "Tuesday",
        "frag_schedule_adapter_wed" to "Wednesday",
        "frag_schedule_adapter_thu" to "Thursday",
        "frag_schedule_adapter_fri" to "Friday",
        "frag_schedule_adapter_sat" to "Saturday",
        "frag_schedule_adapter_mode_label" to "Repeat Weekly",
        "frag_schedule_adapter_mode_weekly" to "Enable",
        "frag_schedule_adapter_mode_one_time" to "Disable",
        "frag_schedule_adapter_time_set" to "Set",
        "frag_schedule_adapter_time_cancel" to "Cancel",
        "frag_schedule_adapter_dep_at_label" to "Departure At",
        "frag_schedule_adapter_leave_time" to "Leave at %02d : %02d",


        "frag_loading_location_required_title" to "Location Service is not opened",
        "frag_loading_location_required_desc" to "You must enable location service to use this app",
        "frag_loading_location_required_proceed" to "Proceed",
        "frag_loading_bluetooth_required_title" to "Bluetooth is not entered",
        "frag_loading_bluetooth_required_desc" to "You must enable Bluetooth to use this app",
        "frag_loading_bluetooth_required_proceed" to "Proceed",
        "frag_profile_change_password" to "Change Password",
        "frag_main_err_user_rejoin_title" to "Error",
        "frag_main_err_user_rejoin_desc" to "%s cannot rejoin to this trip",
        "frag_main_err_user_rejoin_dismiss" to "Dismiss",
        "frag_main_list_rejoin_add_fc" to "Add Passenger",
        "frag_schedule_save_processing" to "Processing",
        "frag_schedule_save_error_title" to "Error",
        "frag_schedule_return_trip_title" to "Return Schedule",
        "frag_schedule_return_trip_desc" to "Do you want to create a return schedule?",
        "frag_schedule_return_trip_positive" to "Create",
        "frag_schedule_return_trip_neutral" to "Dismiss",
        "frag_schedule_return_trip_name" to "Return schedule for ",
        "frag_schedule_save_err_no_dep" to "You don't have departure information",
        "frag_schedule_save_err_no_arv" to "You don't have arrival information",
        "frag_schedule_save_err_no_schedule" to "You don't have vaild schedule",
        "frag_schedule_adapter_time_clear" to "Clear",
        "frag_side_menu_item_matches" to "Matches",
        "frag_match_list_title" to "Matches",
        "frag_match_list_no_match" to "No matches found",
        "frag_match_list_loading" to "Loading...",
        "frag_match_list_match_with" to "Matched with your trip to %s",
        "frag_match_title_default" to "Match",
        "frag_match_title" to "Match with %s",
        "frag_match_btn_ignore" to "Ignore",
        "frag_match_btn_ignored" to "Ignored",
        "frag_match_btn_connect" to "Connect",
        "frag_match_btn_connecting" to "Connecting",
        "frag_match_btn_connected" to "Connected",
        "frag_match_btn_chat" to "Chat",
        "frag_match_schedule_sunday" to "S",
        "frag_match_schedule_monday" to "M",
        "frag_match_schedule_tuesday" to "T",
        "frag_match_schedule_wednesday" to "W",
        "frag_match_schedule_thursday" to "T",
        "frag_match_schedule_friday" to "F",
        "frag_match_schedule_saturday" to "S",
        "frag_chat_title" to "Chat with %s",
        "frag_chat_title_default" to "Chat",
        "frag_chat_title_group" to "Group Chat",
        "frag_change_pwd_confirm_hint" to "Passwords do not match",
        "frag_setting_item_lite_to_full_progress_desc" to "%.1f%% downloaded",
        "frag_setting_item_lite_to_full_progress_completed" to "Completed, you need to re-open %s",
        "frag_setting_item_lite_to_full_close_app" to "Close App",
        "frag_setting_item_lite_to_full_download_failed" to "Download Failed",
        "frag_setting_item_lite_to_full_not_enough_storage" to "Download failed. There is not enough available storage.",
        "frag_setting_item_auto_cap_delay" to "Auto Capture Delay",
        "frag_setting_item_auto_cap_delay_desc" to "Auto capture delay when adding a passenger with camera",
        "frag_setting_item_auto_cap_delay_enabled" to "Delay 3s",
        "frag_setting_item_auto_cap_delay_disabled" to "Disable",
        "provider_incentive_msg_w_receipt" to "%s%sReceipt Number: %s",
        "frag_main_list_carpool_dismissed_desc" to "It seems like you dropped your last passenger, would you like to end your trip?",
        "frag_main_list_carpool_dismissed_remain_trip" to "No",
        "frag_main_list_carpool_dismissed_close_trip" to "Yes",
        "frag_main_list_add_fc_title" to "Take Photo of %s",
        "frag_main_list_add_fc_twins_found" to "Same Face Found",
        "provider_incentive_reject_general" to "Reward Not Granted! You're not qualified for this reward.",
        "frag_feedback_form_type" to "Report Type",
        "frag_feedback_form_cancel" to "Cancel",
        "frag_feedback_form_submit" to "Submit",
        "frag_feedback_form_submitting" to "Sending Report",
        "frag_feedback_form_submitted" to "Report Sent",
        "frag_feedback_form_attachment_permission_denied" to "You don't have permission to access Photos and Videos",
        "frag_feedback_form_attachment_failed" to "Failed to attach file",
        "frag_feedback_discard_title" to "Discard Changes",
        "frag_feedback_discard_desc" to "Do you want exit without reporting bug",
        "frag_feedback_discard_cancel" to "Cancel",
        "frag_feedback_discard_proceed" to "Exit",
        "frag_feedback_select_title" to "Feedback",
        "frag_feedback_select_unknown" to "Select Report Type",
        "frag_feedback_select_credit" to "Request Credit",
        "frag_feedback_select_tips" to "Verification Tips",
        "frag_feedback_select_credit_desc" to "Dispute a charge made in error, or for the wrong amount.",
        "frag_feedback_select_credit_label" to "Tell us what happened",
        "frag_feedback_select_credit_hint" to "Please mention what happened during your trip or why you are requesting the credit.",
        "frag_feedback_select_bug" to "Report Bug",
        "frag_feedback_select_bug_desc" to "Please provide as much detail about the issue as possible.",
        "frag_feedback_select_auto_report" to "AutoReport",
        "frag_feedback_select_bug_hint" to "What was the issue you experienced?",
        "frag_feedback_select_improvement" to "Suggest Improvement",
        "frag_feedback_select_improvement_desc" to "How we can improve your experience?",
        "frag_feedback_select_improvement_hint" to "How we can improve your experience?",
        "frag_feedback_select_question" to "Need Help or Question",
        "frag_feedback_select_question_desc" to "What are you trying to do, or would like clarification on?",
        "frag_feedback_select_question_hint" to "What are you trying to do, or would like clarification on?",
        "frag_feedback_selection_top_title" to "Help",
        "frag_feedback_selection_top_desc" to "Express Carpool Check Website",
        "frag_feedback_selection_common_questions_label" to "Common Questions",
        "frag_feedback_selection_privacy" to "Privacy",
        "frag_feedback_selection_missing_trip" to "Missing a Trip?",
        "frag_feedback_selection_missing_trip_desc" to "Missing a trip? Tell us what happened and we will comepensate you if applicable.",
        "frag_feedback_selection_missing_trip_label" to "Situation",
        "frag_feedback_selection_missing_trip_hint" to "Provide trip details",
        "frag_faq_selection_label" to "FAQ & Privacy",
        "frag_feedback_selection_contact_us" to "Contact Us",
        "frag_feedback_selection_contact_us_desc" to "Send us a message and we will reply back using the email associated with your account.",
        "frag_feedback_selection_contact_us_label" to " Your Message",
        "frag_feedback_selection_contact_us_hint" to "Write us a message",
        "frag_feedback_selection_send_feedback" to "Send us Feedback",
        "frag_feedback_selection_send_feedback_desc" to "We are always open to suggestions for how to make our application better.",
        "frag_feedback_selection_send_feedback_label" to "Feedback",
        "frag_feedback_selection_send_feedback_hint" to "Describe your experience or issue",
        "frag_feedback_form_item_reporter_label" to "Report From",
        "frag_feedback_form_item_email_label" to "Contact Email",
        "frag_feedback_form_item_email_desc" to "Enter Your Contact Email",
        "frag_feedback_form_item_description_label" to "Comments",
        "frag_feedback_form_item_description_desc" to "Any additional comments.",
        "frag_feedback_form_item_include_gpx_label" to "Include GPS Track",
        "frag_feedback_form_item_include_gpx_desc" to "Include GPS track when report this issue",
        "frag_feedback_form_item_attachment_label" to "Attachments",
        "frag_feedback_form_item_attachment_desc" to "Add Attachments",
        "frag_feedback_form_faq" to "Frequently Asked Questions",
        "frag_feedback_form_error_invalid_email" to "Please enter a valid contact email",

        "frag_loading_critical_update_proceed" to "Update",
        "frag_activation_profile_picture_hint" to "Click to take profile picture",
        "frag_activation_code_medium" to "We send the verification code via %s",
        "frag_activation_mfa_hint" to "Verification Code",
        "frag_activation_code_resend" to "Resend Code",
        "frag_activation_activate" to "Confirm",

        "module_real_face_sns_low_light" to "Sorry, Face image not clear enough for validation.",

        "input_placeholder_required" to "(required)",
        "input_placeholder_optional" to "(optional)",
        "input_vehicle_name_required" to "Car Name",
        "input_transponder_id_required" to "Transponder ID",
        "input_license_plate_required" to "License Plate",

        "general_error_wifi_title" to "Connection Error",
        "general_error_wifi_desc" to "We are unable to reach our server on the Wifi network you are connected to.  Please check your Wifi's internet connection or switch to wireless internet access.",
        "general_error_network_title" to "Connection Error",
        "general_error_network_desc" to "We are not able to reach our server, please check your internet connection.",
        "general_error_network_retry" to "Retry",
        "general_error_network_dismiss" to "Dismiss",
        "general_error_dismiss" to "Dismiss",

        "sdk_trip_ctrl_close_camera_dismiss_modal_title" to "Cancel Trip?",
        "sdk_trip_ctrl_close_camera_dismiss_modal_content" to "You will not receive an HOV benefit for this trip.",
        "sdk_trip_ctrl_close_trip_ended" to "Trip Ended",
        "sdk_trip_ctrl_close_trip_cancelled" to "Trip Cancelled",
        "sdk_trip_ctrl_create_need_verify_single" to "You need to verify this passenger.",
        "sdk_trip_ctrl_create_need_verify_multi" to "You need to verify these passengers.",
        "sdk_trip_ctrl_create_need_verify_positive" to "Verify",
        "sdk_trip_ctrl_create_need_verify_neutral" to "Cancel Trip",
        "sdk_trip_ctrl_create_need_verify_negative_multi" to "Drop these passengers",
        "sdk_trip_ctrl_create_need_verify_negative_single" to "Drop this passenger",
        "sdk_trip_ctrl_submit_group_shot_msg" to "You have to submit images",
        "sdk_trip_ctrl_submit_group_shot_warning" to "Your may not get your reward if you don't submit images",
        "sdk_trip_ctrl_submit_group_shot_confirm" to "Submit",
        "sdk_trip_ctrl_submit_group_shot_cancel" to "Cancel",
        "sdk_trip_ctrl_request_credit_msg" to "Do you want to request a credit",
        "sdk_trip_ctrl_request_credit_confirm" to "Yes",
        "sdk_trip_ctrl_request_credit_cancel" to "No",
        "sdk_trip_ctrl_verify_hov_retry_title" to "Verification Failed",
        "sdk_trip_ctrl_verify_hov_retry_desc" to "Do you want to retry?",
        "sdk_trip_ctrl_verify_hov_retry_retry" to "Retry",
        "sdk_trip_ctrl_verify_hov_retry_cancel" to "Cancel",
        "sdk_request_credit_title" to "Request Credit",
        "sdk_request_credit_desc" to "Tell us what happened and we will compensate you if applicable.",
        "sdk_request_credit_comment_label" to "Comments",
        "sdk_request_credit_attachment_label" to "Screenshot",
        "sdk_request_credit_attachment_desc" to "Submit screenshots to help us understand the issue",
        "sdk_request_credit_submit_btn" to "Submit",
        "sdk_request_credit_cancel_btn" to "Cancel",
        "sdk_request_credit_uploading" to "Cancel",
        "sdk_request_credit_discard_title" to "Discard Changes",
        "sdk_request_credit_discard_desc" to "Do you want exit without reporting bug",
        "sdk_request_credit_discard_cancel" to "Cancel",
        "sdk_request_credit_discard_proceed" to "Exit",
        "sdk_request_credit_discard_complete" to "Request credit cancelled.",
        "sdk_request_credit_general_error_msg" to "Unable to request credit. Please try again.",

        "request_credit_answer_sunglasses" to "Sunglasses",
        "request_credit_answer_glasses" to "Glasses",
        "request_credit_answer_masks" to "Face coverings/Masks",
        "request_credit_answer_hats" to "Hats",

        "shake_feedback_popup_title" to "Shake Twice to Send Feedback",
        "frag_main_gps_low_dismiss" to "Dismiss",
        "shake_feedback_popup_body" to "You shook your device twice! Your feedback is valuable to us.",
        "shake_feedback_popup_send_feedback" to "Send Feedback",

        "tipsheet_title" to "Tip Sheet",
        "tipsheet_done_button" to "Continue",

        "trip_limit_err_title" to "Daily Limit Reached",
        "trip_limit_err" to "You have reached the daily limit of 4 carpool trips. Please try again tomorrow.",

        "frag_main_keep_app_open_title" to "Keep App on Screen",
        "frag_main_keep_app_open_desc" to "Please keep app open on the screen to ensure you get your benefit. Alternatively, turn off low power mode.",
        "frag_main_keep_app_open_positive" to "Got it",
        "frag_main_keep_app_open_negative" to "Dismiss",
        "frag_main_battery_settings_title" to "Change Battery Settings",
        "frag_main_battery_settings_desc" to "Please tap Battery and select Unrestricted to earn carpool credits.",
        "frag_main_battery_settings_positive" to "Go to Settings",
        "frag_main_battery_settings_negative" to "Dismiss",
        "verification_questions_activity_ans_all" to "Please answer all the questions",
        "ts99_tipsheet" to "How to Verify",

        "enter_polygon_dialog_title" to "Enter Polygon Event",
        "enter_polygon_dialog_message" to "Would you like to start a carpool?",
        "adhoc_carpool_start_msg" to "Do you want to start a carpool trip? Say yes to qualify for this benefit.",
        "rewardOccLabel" to "Occupancy Required: ",
        "enter_polygon_dialog_positive" to "Yes",
        "enter_polygon_dialog_negative" to "No",
        "onb_mic_permissions_title" to "Microphone Permissions",
        "onb_mic_permissions_body" to "This permission is required to record audio response during an ad-hoc trip",
        "frag_setting_item_adhoc" to "Ad Hoc Trip",
        "frag_setting_item_adhoc_enable" to "Enable",
        "frag_setting_item_adhoc_disable" to "Disable",
        "frag_setting_tag_trip" to "Trip",
        "frag_setting_record_audio_permissions_text" to "Please enable MICROPHONE Permissions to use Ad Hoc trips",

        "ad-hoc-verify-alert" to "Please note, you have the next 5 minutes to initiate your trip verification process. Would you like to verify?",
        "ad_hoc_text_message" to "Please verify to grant your carpool benefit.",
        "ad_hoc_text_positive_btn" to "Yes, verify HOV",
        "ad_hoc_text_negative_btn" to "Dismiss",
        "ad_hoc_text_title" to "Verify Carpool",
        "ad_hoc_text_neutral_btn" to "Cancel",
        "ad_hoc_text_time_remaining" to "Time Remaining: ",
        "ad_hoc_text_confirm_title" to "Cancel Carpool",
        "ad_hoc_text_confirm_message" to "Are you sure you want to cancel your trip?",
        "ad_hoc_text_confirm_positive_btn" to "Yes",
        "ad_hoc_text_confirm_negative_btn" to "No",

        "carpool_credit_available_title" to "Carpool Credit Available",
        "carpool_credit_available_message" to "Verify your carpool at your destination to receive your HOV benefit",

        "camera_tip_close_left_eye" to "Close left eye",
        "frag_main_incentive_status_granted_adhoc" to "Granted",
        "frag_main_tts_msg_starting_carpool" to "Starting carpool",
        "ad_hoc_trip_stopped_notification_msg" to "If you are carpooling, please verify to receive your carpool benefit.",

        "onb_location_permissions_title" to "Location Permissions",
        "onb_location_permissions_body" to "Peach Pass Verify requires location data to confirm eligibility of carpool benefits in your area.",
        "offline_trip_close_pending_body" to "Please make sure to connect to internet to get the carpool benefit.",

        "start_trip_occupancy_confirmation_title" to "Please confirm that you have 3 passengers in your vehicle for the trip you are starting.",
        "start_trip_occupancy_confirmation_yes" to "Confirm",
        "start_trip_occupancy_confirmation_no" to "Cancel",
        "end_trip_occupancy_confirmation_title" to "Please confirm there are at least 3 passengers.",
        "end_trip_occupancy_confirmation_yes" to "Confirm",
        "end_trip_occupancy_confirmation_no" to "Cancel",

        "frag_main_ready_carpool_title" to "You're ready to carpool!",
        "frag_main_ready_carpool_description" to "All carpoolers will be reverified at the end of the trip",
        "frag_main_ready_carpool_confirmation_yes" to "Got it",
        "frag_main_ready_carpool_change_cars" to "Change Cars",

        "frag_main_benefit_granted_to" to "Toll Waived",
        "frag_main_cancel_trip_no_incentive" to "Are you sure you want to end the trip?",

        "frag_car_info_edit_on" to "Tap on a vehicle to edit information.",
        "frag_car_info_edit_off" to "Tap on a car to use for your next carpool trip.",
        "frag_car_toolbar_title" to "Vehicles",
        "main_fragment_no_vehicle_title" to "No Vehicles found",
        "main_fragment_no_vehicle_message" to "Please add a vehicle to proceed",
        "main_fragment_no_vehicle_positive" to "Add Vehicle",
        "main_fragment_no_vehicle_neutral" to "Cancel",
        "frag_profile_add_new_vehicle" to "Add New Vehicle",
        "frag_car_delete_title" to "Delete Vehicle?",
        "frag_car_delete_message" to "Are you sure you want to delete this vehicle?",
        "frag_car_delete_positive" to "Yes",
        "frag_car_delete_neutral" to "No",
        "frag_car_delete_last_title" to "Action not allowed",
        "frag_car_delete_last_message" to "At least one vehicle is required to use the app.",
        "frag_car_delete_last_positive" to "Got it",

        "tvl_status_0_title" to "Title tvl 0",
        "tvl_status_0_desc" to "Description for tvl status 0",
        "tvl_status_1_title" to "Title tvl 1",
        "tvl_status_1_desc" to "Description for tvl status 1",
        "tvl_status_2_title" to "Title tvl 2",
        "tvl_status_2_desc" to "Description for tvl status 2",
        "tvl_status_3_title" to "Title tvl 3",
        "tvl_status_3_desc" to "Description for tvl status 3",
        "tvl_status_4_title" to "Title tvl 4",
        "tvl_status_4_desc" to "Description for tvl status 4",
        "tvl_status_5_title" to "Title tvl 5",
        "tvl_status_5_desc" to "Description for tvl status 5",
        "tvl_status_6_title" to "Title tvl 6",
        "tvl_status_6_desc" to "Description for tvl status 6",
        "tvl_status_0_positive" to "Ok",
        "tvl_status_0_neutral" to "Dismiss",

        // Onboarding pages
        "onboarding_title_0" to "Easily Verify Your Carpool",
        "onboarding_subtitle_0" to "Gather all occupants in the camera frame at the start and end of your trip. If someone is leaving your carpool, please ensure you reverify.",
        "onboarding_title_1" to "For Best Results",
        "onboarding_subtitle_1" to "Ensure faces are clearly visible and well-lit. Use landscape mode for easier verification.",
        "onboarding_title_2" to "User Data Privacy",
        "onboarding_subtitle_2" to "We never capture or store any images. Tap the link to learn more.",
        "onboarding_title_3" to "Safety",
        "onboarding_subtitle_3" to "Please verify before you start your trip. You cannot interact with the app while driving.",
        "onboarding_link_text_3" to "Learn more about your privacy",
        "onboarding_title_4" to "Earn Pilot Credit on the I-680",
        "onboarding_subtitle_4" to "When using the app, please drive on the I-680 between Martinez and Dublin.",

        "server_offer_express680_success_message" to "Credit Pending Reverification",

        "frag_permissions_location_text" to "Please enable Location Permissions to use the app",
        "frag_permissions_camera_scan_text" to "Please enable Camera Permissions to scan the transponder",

        "car-selector-v2-add-car" to "Add Car",
        "trip-history-contact-us-title" to "Contact Peach Pass for any concerns.",
        "profile_page_personal_details_title" to "Personal Details.",

        "frag_profile_current_vehicle_label" to "Current Vehicle",
        "frag_profile_manage_vehicles_label" to "Manage Vehicles",
        "frag_profile_edit_account_label" to "Edit Account Details",
        "frag_profile_save_account_label" to "Save Changes",
        "frag_profile_delete_account_label" to "Delete Account",
        "frag_profile_manage_account_label" to "Manage Peach Pass Account",
        "frag_profile_save_account_profile" to "Saving Profile",
        "frag_profile_save_account_confirm_title" to "Account Details Updated",
        "frag_profile_save_account_confirm_desc" to "Changes made here will not update your Peach Pass account.",
        "frag_profile_save_account_confirm_yes" to "Got it",

        "frag_profile_delete_account_title" to "Are you sure you want to delete your account?",
        "frag_profile_delete_account_desc" to "If you delete your account, you will lose access, trip history and will have to reregister.",
        "frag_profile_delete_account_positive" to "Yes, delete account",
        "frag_profile_delete_account_negative" to "No",

        "frag_vehicle_delete_title" to "Delete Vehicle?",
        "frag_vehicle_delete_desc" to "Are you sure you want to delete this vehicle?",
        "frag_vehicle_delete_positive" to "Yes",
        "frag_vehicle_delete_negative" to "No",

        "is_running" to "is running.",
        "okay" to "Ok",
        "end_trip_offline_success_msg" to "Offline Trip(s) Reported",

        "phone-uneditable-alert-title" to "Cannot Edit Phone Number in the App",
        "phone-uneditable-alert-desc" to "To change your phone number, please contact customer support via the Peach Pass website.",
        "phone-uneditable-alert-yes" to "Go to Peach Pass Website",
        "phone-uneditable-alert-no" to "Dismiss",
        "frag_permissions_allow" to "Allow",
        "frag_no_gps_title" to "Location Unavailable",
        "frag_no_gps_desc" to "Peach Pass Verify requires GPS to grant HOV status.  Please enable location services on your phone.",
        "frag_no_gps_positive" to "Ok",
        "new_device_alert_title" to "New Phone?",
        "new_device_alert_desc" to "Using multiple devices with the same account simultaneously can lead to inaccurate trip tracking.", // "Trip tracking inaccuracy" alert modal
        "confirm_understanding_action" to "Got it",

        "recovered_from_another_device_title" to "Trip recovered from another device",
        "recovered_from_another_device_desc" to "Make sure only one device is tracking this trip to ensure proper operation.",

        "user_not_found_err" to "User not found",
        "forgot_password_user_doesnt_exist" to "This phone number has not been registered.",
        "forgot_password_user_doesnt_exist_positive" to "OK",

        "frag_profile_update_name_required" to "Name is required",
        "frag_profile_update_email_required" to "Email is required",
        "frag_profile_update_phone_required" to "Phone is required",
        "frag_profile_update_phone_invalid" to "Invalid mobile",
        "frag_profile_update_email_invalid" to "Invalid email",

        "cancel_trip_with_reward_alert_desc" to "Are you sure you want to cancel your trip? The toll for this trip will be charged.",

    )
        )
    }
