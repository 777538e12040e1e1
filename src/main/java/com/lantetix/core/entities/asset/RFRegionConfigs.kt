/*
 * Holds one region's feature flags, numeric thresholds, limits, validation patterns and link
 * targets as a mutable object that Gson fills from JSON. Each property is tied by @SerializedName
 * to a JSON key, and the key often differs from the Kotlin name. Every property starts from a
 * declared default, so when Gson builds the object through the no-argument constructor, any key
 * missing from the payload leaves that default in place. The second constructor copies a chosen
 * subset of properties from another instance and leaves the rest at their defaults. Nothing here
 * checks values or the relations between them.
 */
package com.lantetix.core.entities.asset

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.RFBarcode

/**
 * Configs applied to each region
 * These are the flags to turn functions on/off
 */
open class RFRegionConfigs {
    /**
     * Version of region specific configs. Version of each region might be different
     */
    @Expose
    @SerializedName("version")
    var version = 1

    @Expose
    @SerializedName("proximity_enabled")
    var proximityEnabled: Boolean = false

    @Expose
    @SerializedName("facecount_enabled")
    var facecountEnabled = true

    @Expose
    @SerializedName("lite_version_enabled")
    var liteVersionEnabled: Boolean = false

    @Expose
    @SerializedName("transponder_required")
    var transponderRequired = true

    /**
     * The copy constructor does not copy this flag, so a copy always reports true, whatever the
     * source holds.
     */
    @Expose
    @SerializedName("license_plate_required")
    var licensePlateRequired = true

    /**
     * The Kotlin name differs from the JSON key trip_transponder_change, so search by the key when
     * tracing payloads.
     */
    @Expose
    @SerializedName("trip_transponder_change")
    var tripTransponderUpdatable = true

    @Expose
    @SerializedName("schedule_weekly_enabled")
    var scheduleWeeklyEnabled: Boolean = false

    @Expose
    @SerializedName("schedule_one_time_enabled")
    var scheduleOneTimeEnabled: Boolean = false

    @Expose
    @SerializedName("edit_profile_verify")
    var editProfileVerification = true

    @Expose
    @SerializedName("profile_picture_required")
    var profilePictureRequired: Boolean = false

    /**
     * The JSON key is driver_do_not_use_timeout. The default is 60, and this class sets no unit
     * for it.
     */
    @Expose
    @SerializedName("driver_do_not_use_timeout")
    var touchInterceptDelay = 60

    /**
     * By default the face thresholds sit in the order extreme 0.925 > warning 0.8 > differentiate
     * 0.75 = similarity 0.75. No code here keeps that order, so a payload can invert it.
     */
    @Expose
    @SerializedName("face_extreme_threshold")
    var faceExtremeThreshold = 0.925f

    @Expose
    @SerializedName("face_warning_threshold")
    var faceWarningThreshold = 0.8f

    @Expose
    @SerializedName("face_differentiate_threshold")
    var faceDifferentiateThreshold = 0.75f

    @Expose
    @SerializedName("face_similarity_threshold")
    var faceSimilarityThreshold = 0.75f

    @Expose
    @SerializedName("realface_smile_threshold")
    var faceSmilingThreshold = 0.5f

    /**
     * This property maps to the key face_twins_threshold. Its default of 0.775 lies between the
     * similarity default (0.75) and the warning default (0.8).
     */
    @Expose
    @SerializedName("face_twins_threshold")
    var faceGroupingThreshold = 0.775f

    /**
     * This is a free string that defaults to "ml". Any string from JSON is stored as given.
     */
    @Expose
    @SerializedName("realface_method")
    var realfaceMethod = "ml"

    @Expose
    @SerializedName("display_survey_side_menu")
    var displaySurveySideMenu: Boolean = false

    @Expose
    @SerializedName("send_log_file")
    var sendLogFile: Boolean = false

    /**
     * Only tAndCUrl and inviteOnlyUrl among the link properties are copied by the copy
     * constructor. privacyUrl, helpCenterUrl, faqUrl, contactUsUrl and externalAccountUrl revert
     * to their defaults in a copy.
     */
    @Expose
    @SerializedName("region_terms_condition_url")
    var tAndCUrl = "https://provider.example/terms-of-use/"

    @Expose
    @SerializedName("region_privacy_url")
    var privacyUrl = "https://provider.example/privacy-policy//"

    @Expose
    @SerializedName("region_help_center_url")
    var helpCenterUrl = "https://provider.example/"

    @Expose
    @SerializedName("region_faq_url")
    var faqUrl = "https://provider.example/terms-of-use/"

    @Expose
    @SerializedName("invite_only_signup_url")
    var inviteOnlyUrl = "https://provider.example/"

    @Expose
    @SerializedName("contact_us_url")
    var contactUsUrl = "https://tollaccount.example/contact_support"

    @Expose
    @SerializedName("external_account_url")
    var externalAccountUrl = "https://tollaccount.example/user/login"

    @Expose
    @SerializedName("sit_and_go")
    var enableSitNGo = true

    /**
     * The three lookaheads require at least one lowercase letter, one uppercase letter and one
     * digit, and .{8,} requires a total length of 8 or more. For example, "abcDEF12" matches,
     * while "abcdefgh" fails for lacking an uppercase letter and a digit.
     */
    @Expose
    @SerializedName("password_regex")
    var passwordPatterns = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9]).{8,}$"

    /**
     * The default accepts four or more ASCII letters or digits only. "AB12" matches, while "AB-12"
     * fails on the hyphen.
     */
    @Expose
    @SerializedName("transponder_regex")
    var transponderPatterns = "^[a-zA-Z0-9]{4,}$"

    /**
     * The default accepts 2 to 8 uppercase letters or digits. "ABC123" matches, "abc123" fails
     * because of the lowercase letters, and "A" fails on length.
     */
    @Expose
    @SerializedName("license_plate_regex")
    var licencePlatePatterns = "^[A-Z0-9]{2,8}$"

    /**
     * This is the only property typed by RFBarcode.Format, and its default is ALL_FORMATS.
     */
    @Expose
    @SerializedName("transponder_format")
    var transponderFormat: RFBarcode.Format = RFBarcode.Format.ALL_FORMATS

    @Expose
    @SerializedName("is_profile_editable")
    var isProfileEditable: Boolean = false

    @Expose
    @SerializedName("is_vehicle_editable")
    var isVehicleEditable: Boolean = false

    @Expose
    @SerializedName("ad_hoc_only")
    var adHocOnly: Boolean = false

    /**
     * The JSON key is pictureless. The copy constructor does not copy this property, so a copy is
     * true.
     */
    @Expose
    @SerializedName("pictureless")
    var imageless = true

    @Expose
    @SerializedName("send_signature")
    var sendSignature = true

    /**
     * This is the only nullable property. An explicit JSON null is stored as null, so readers must
     * handle three states.
     */
    @Expose
    @SerializedName("send_carpool_distance")
    var sendCarpoolDistance: Boolean? = true

    @Expose
    @SerializedName("group_shot_required")
    var forceGroupShotAtEnd = false

    @Expose
    @SerializedName("realface_ml_threshold")
    var realnessThreshold = 0.8f

    /**
     * The default of 3 is below the realnessSampleTotal default of 5. No code here ensures that
     * the required count stays at or below the total.
     */
    @Expose
    @SerializedName("real_frames_required")
    var realnessValidCount = 3

    @Expose
    @SerializedName("maximum_frames_allowed")
    var realnessSampleTotal = 5

    @Expose
    @SerializedName("min_relational_entry_face_width")
    var faceMinPercentageEntry = 0.1f

    @Expose
    @SerializedName("min_relational_exit_face_width")
    var faceMinPercentageExit = 0.1f

    @Expose
    @SerializedName("luminosity_threshold")
    var faceLuminosityThreshold = 0.2f

    @Expose
    @SerializedName("camera_timeout_base")
    var cameraTimeoutBase = 10

    @Expose
    @SerializedName("camera_timeout_factor")
    var cameraTimeoutFactor = 5

    @Expose
    @SerializedName("allow_offline_trip")
    var allowOfflineTrip = false

    /**
     * Despite its name, this holds an Int that defaults to 70, not a Boolean. It is not copied by
     * the copy constructor.
     */
    @Expose
    @SerializedName("blur_faces_in_groupshot")
    var blurFacesInGroupShot = 70

    /* whether the mirror check also asks for the eye-close test */
    @Expose
    @SerializedName("eye_test")
    var eyeTest = false

    @Expose
    @SerializedName("promo_enabled")
    var promoEnabled = false

    @Expose
    @SerializedName("bypass_entry_camera")
    var bypassEntryCamera = true

    /**
     * These are integer levels passed through unchecked, with defaults entryRealnessControl 3,
     * sendGroupshotCtrl 0 and trackingClass 3. The copy constructor copies only the first two.
     */
    @Expose
    @SerializedName("realness_entry_check")
    var entryRealnessControl = 3

    @Expose
    @SerializedName("send_groupshot_ctl")
    var sendGroupshotCtrl = 0

    @Expose
    @SerializedName("tracking_class")
    var trackingClass = 3

    @Expose
    @SerializedName("max_required_face")
    var maxDetectQuantity = 2

    @Expose
    @SerializedName("sunglass_detect")
    var sunglassesDetectEnabled: Boolean = false

    @Expose
    @SerializedName("mask_detect")
    var maskDetectEnabled: Boolean = true

    @Expose
    @SerializedName("registration_allowed")
    var allowRegistration: Boolean = true

    @Expose
    @SerializedName("reverify_retry_attempts")
    var verifyFailedCount = 3

    @Expose
    @SerializedName("pictureless_group_reverify_retries")
    var reverifyRetryCount = 1

    /**
     * The three tipsheet lists default to empty and take a JSON array of numbers.
     */
    @Expose
    @SerializedName("tipsheet_menu")
    var tipsheetOnboarding: List<Int> = emptyList()

    @Expose
    @SerializedName("tipsheet_verification")
    var tipsheetVerify: List<Int> = emptyList()

    @Expose
    @SerializedName("tipsheet_reverification")
    var tipsheetReverify: List<Int> = emptyList()

    @Expose
    @SerializedName("realness_curve_base")
    var realnessCurveBase = 1.5f

    /**
     * Shift applied to the realness score curve
     */
    @Expose
    @SerializedName("realness_score_shift")
    var realnessScoreShift = -1f

    /**
     * Realness score shift used on Android only
     */
    @Expose
    @SerializedName("realness_score_shift_android")
    var realnessScoreShiftAndroid = -5f

    @Expose
    @SerializedName("trip_auto_close")
    var noAuditAutoClose: Boolean = false

    /**
     * The key start_trip_while_moving reads like a flag, but the value is an Int that defaults to
     * 0.
     */
    @Expose
    @SerializedName("start_trip_while_moving")
    var tripStrategyLevel: Int = 0

    @Expose
    @SerializedName("allow_request_credit")
    var allowRequestCredit: Int = 0

    @Expose
    @SerializedName("app_disabled_in_motion")
    var appDisabledInMotion: Boolean = false

    @Expose
    @SerializedName("socket_live_tracking")
    var enableTripLiveUpdate: Boolean = false

    /**
     * The defaults are 17 for the expiry limit and 3 for the allowed offline trip count. Both are
     * copied, while allowOfflineTrip is not.
     */
    @Expose
    @SerializedName("offline_trip_expiry_time_limit")
    var offlineTripExpiryTimeLimit: Int = 17

    @Expose
    @SerializedName("number_of_offline_trips_allowed")
    var numberOfOfflineTripsAllowed: Int = 3

    /**
     * sideMenuItems is not copied by the copy constructor, but helpMenuItems is. A copy therefore
     * always has an empty side menu list.
     */
    @Expose
    @SerializedName("side_menu_items")
    var sideMenuItems: List<String> = emptyList()

    @Expose
    @SerializedName("help_menu_items")
    var helpMenuItems: List<String> = emptyList()

    @Expose
    @SerializedName("end_trip_inactivity_timer")
    var endTripInactivityTimer = 30

    /**
     * The defaults are 30 for the inactivity timer and 300 for the reminder prompt. This class
     * sets no unit for either.
     */
    @Expose
    @SerializedName("end_trip_reminder_prompt_timer")
    var endTripReminderPromptTimer = 300

    @Expose
    @SerializedName("mirror_check_enabled")
    var mirrorCheckEnabled = false

    /**
     * mirrorCheckEnabled and this threshold of 0.9 are copied, but eyeTest is not, so a copy
     * always has eyeTest false.
     */
    @Expose
    @SerializedName("mirror_check_similarity_threshold")
    var mirrorCheckSimilarityThreshold = 0.9f

    /**
     * Gson uses this no-argument constructor when one exists, which is why the field initializers
     * above take effect for keys the JSON omits.
     */
    constructor()

    /**
     * Copies a subset of the configs from another instance
     */
    constructor(other: RFRegionConfigs) {
        // Only the assigned properties carry over. The others keep their declared defaults, among
        // them adHocOnly, isProfileEditable, isVehicleEditable, allowOfflineTrip,
        // maxDetectQuantity and enableTripLiveUpdate. For example, a source with adHocOnly true
        // yields a copy with false.
        version = other.version
        proximityEnabled = other.proximityEnabled
        facecountEnabled = other.facecountEnabled
        liteVersionEnabled = other.liteVersionEnabled
        transponderRequired = other.transponderRequired
        tripTransponderUpdatable = other.tripTransponderUpdatable
        scheduleWeeklyEnabled = other.scheduleWeeklyEnabled
        scheduleOneTimeEnabled = other.scheduleOneTimeEnabled
        editProfileVerification = other.editProfileVerification
        touchInterceptDelay = other.touchInterceptDelay
        faceExtremeThreshold = other.faceExtremeThreshold
        faceWarningThreshold = other.faceWarningThreshold
        faceDifferentiateThreshold = other.faceDifferentiateThreshold
        faceSimilarityThreshold = other.faceSimilarityThreshold
        faceSmilingThreshold = other.faceSmilingThreshold
        faceGroupingThreshold = other.faceGroupingThreshold
        displaySurveySideMenu = other.displaySurveySideMenu
        sendLogFile = other.sendLogFile
        realfaceMethod = other.realfaceMethod
        tAndCUrl = other.tAndCUrl
        inviteOnlyUrl = other.inviteOnlyUrl
        enableSitNGo = other.enableSitNGo
        passwordPatterns = other.passwordPatterns
        transponderPatterns = other.transponderPatterns
        licencePlatePatterns = other.licencePlatePatterns
        transponderFormat = other.transponderFormat
        profilePictureRequired = other.profilePictureRequired
        sunglassesDetectEnabled = other.sunglassesDetectEnabled
        maskDetectEnabled = other.maskDetectEnabled
        verifyFailedCount = other.verifyFailedCount
        noAuditAutoClose = other.noAuditAutoClose
        tripStrategyLevel = other.tripStrategyLevel
        realnessThreshold = other.realnessThreshold
        realnessValidCount = other.realnessValidCount
        realnessSampleTotal = other.realnessSampleTotal
        cameraTimeoutBase = other.cameraTimeoutBase
        cameraTimeoutFactor = other.cameraTimeoutFactor
        allowRegistration = other.allowRegistration
        sendSignature = other.sendSignature
        entryRealnessControl = other.entryRealnessControl
        sendGroupshotCtrl = other.sendGroupshotCtrl
        allowRequestCredit = other.allowRequestCredit
        reverifyRetryCount = other.reverifyRetryCount
        appDisabledInMotion = other.appDisabledInMotion
        // Assignment copies the List references, so the copy and the source share the same list
        // objects rather than separate ones.
        tipsheetOnboarding = other.tipsheetOnboarding
        tipsheetVerify = other.tipsheetVerify
        tipsheetReverify = other.tipsheetReverify
        realnessCurveBase = other.realnessCurveBase
        realnessScoreShift = other.realnessScoreShift
        realnessScoreShiftAndroid = other.realnessScoreShiftAndroid
        offlineTripExpiryTimeLimit = other.offlineTripExpiryTimeLimit
        numberOfOfflineTripsAllowed = other.numberOfOfflineTripsAllowed
        bypassEntryCamera = other.bypassEntryCamera
        endTripInactivityTimer = other.endTripInactivityTimer
        endTripReminderPromptTimer = other.endTripReminderPromptTimer
        mirrorCheckEnabled = other.mirrorCheckEnabled
        mirrorCheckSimilarityThreshold = other.mirrorCheckSimilarityThreshold
        promoEnabled = other.promoEnabled
        helpMenuItems = other.helpMenuItems
    }
}
