/*
 * Holds the per-profile settings that arrive as JSON and are bound by Gson, with one nullable
 * property for each key named in its @SerializedName annotation. Gson fills the properties
 * reflectively and leaves null for any key the payload omits. The @Expose mark keeps a field
 * included for both reading and writing when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation. The class has no logic beyond a copy constructor, which
 * moves values field by field into a fresh instance, and all values live side by side as plain
 * mutable state.
 */
package com.lantetix.core.entities.asset

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.RFBarcode

// Configuration of the account profile
class RFProfileConfigs {

	/**
	 * Every property starts as null, so an absent key stays null rather than becoming false or 0.
	 * Each reader has to choose its own fallback, and a null passes through the copy constructor
	 * unchanged.
	 */
	@SerializedName("version")
	@Expose
	var version: Int? = null

	/**
	 * Typed Int, so the payload must carry a number for this key, because Gson fails when it tries
	 * to read a JSON true or false into an Int field.
	 */
	@SerializedName("blur_faces_in_groupshot")
	@Expose
	var blurFacesInGroupShot: Int? = null

	@SerializedName("group_shot_required")
	@Expose
	var forceGroupShotAtEnd: Boolean? = null

	@SerializedName("transponder_required")
	@Expose
	var transponderRequired: Boolean? = null

	@SerializedName("license_plate_required")
	@Expose
	var licensePlateRequired: Boolean? = null

	@SerializedName("pictureless")
	@Expose
	var imageless: Boolean? = null

	@SerializedName("schedule_weekly_enabled")
	@Expose
	var scheduleWeeklyEnabled: Boolean? = null

	@SerializedName("schedule_one_time_enabled")
	@Expose
	var scheduleOneTimeEnabled: Boolean? = null

	/**
	 * Gson maps the JSON string to an RFBarcode.Format constant by its name, and a string that
	 * matches no constant leaves this property null.
	 */
	@SerializedName("transponder_format")
	@Expose
	var transponderFormat: RFBarcode.Format? = null

	@SerializedName("facecount_enabled")
	@Expose
	var facecountEnabled: Boolean? = null

	@SerializedName("profile_picture_required")
	@Expose
	var profilePictureRequired: Boolean? = null

	@SerializedName("lite_version_enabled")
	@Expose
	var liteVersionEnabled: Boolean? = null

	@SerializedName("tracking_class")
	@Expose
	var trackingClass: Int? = null

	@SerializedName("sunglass_detect")
	@Expose
	var sunglassesDetectEnabled: Boolean? = null

	@SerializedName("mask_detect")
	@Expose
	var maskDetectEnabled: Boolean? = null

	@SerializedName("proximity_enabled")
	@Expose
	var proximityEnabled: Boolean? = null

	@SerializedName("reverify_retry_attempts")
	@Expose
	var verifyFailedCount: Int? = null

	@SerializedName("start_trip_while_moving")
	@Expose
	var tripStrategyLevel: Int? = null

	@SerializedName("trip_auto_close")
	@Expose
	var noAuditAutoClose: Boolean? = null

	@SerializedName("realface_ml_threshold")
	@Expose
	var realnessThreshold: Float? = null

	@SerializedName("real_frames_required")
	@Expose
	var realnessValidCount: Int? = null

	@SerializedName("maximum_frames_allowed")
	@Expose
	var realnessSampleTotal: Int? = null

	@SerializedName("camera_timeout_base")
	@Expose
	var cameraTimeoutBase: Int? = null

	@SerializedName("camera_timeout_factor")
	@Expose
	var cameraTimeoutFactor: Int? = null

	@SerializedName("registration_allowed")
	@Expose
	var allowRegistration: Boolean? = null

	@SerializedName("send_signature")
	@Expose
	var sendSignature: Boolean? = null

	@SerializedName("realness_entry_check")
	@Expose
	var entryRealnessControl: Int? = null

	@SerializedName("send_groupshot_ctl")
	@Expose
	var sendGroupshotCtrl: Int? = null

	@SerializedName("allow_request_credit")
	@Expose
	var allowRequestCredit: Int? = null
	
	@SerializedName("pictureless_group_reverify_retries")
	@Expose
	var reverifyRetryCount: Int? = null

	@SerializedName("app_disabled_in_motion")
	@Expose
	var appDisabledInMotion: Boolean? = null

	@SerializedName("realness_curve_base")
	@Expose
	var realnessCurveBase: Float? = null

	@SerializedName("realness_score_shift")
	@Expose
	var realnessScoreShift: Float? = null

	@SerializedName("realness_score_shift_android")
	@Expose
	var realnessScoreShiftAndroid: Float? = null

	@SerializedName("bypass_entry_camera")
	@Expose
	var bypassEntryCamera: Boolean? = null

	@SerializedName("end_trip_inactivity_timer")
	@Expose
	var endTripInactivityTimer: Int? = null

	@SerializedName("end_trip_reminder_prompt_timer")
	@Expose
	var endTripReminderPromptTimer: Int? = null

	@SerializedName("mirror_check_enabled")
	@Expose
	var mirrorCheckEnabled: Boolean? = null

	@SerializedName("mirror_check_similarity_threshold")
	@Expose
	var mirrorCheckSimilarityThreshold: Float? = null

	@SerializedName("luminosity_threshold")
	@Expose
	var faceLuminosityThreshold: Float? = null

	@SerializedName("max_required_face")
	@Expose
	var maxDetectQuantity: Int? = null

	@SerializedName("min_relational_entry_face_width")
	@Expose
	var faceMinPercentageEntry: Float? = null

	@SerializedName("min_relational_exit_face_width")
	@Expose
	var faceMinPercentageExit: Float? = null

	@SerializedName("edit_profile_verify")
	@Expose
	var editProfileVerification: Boolean? = null

	@SerializedName("driver_do_not_use_timeout")
	@Expose
	var touchInterceptDelay: Int? = null

	@SerializedName("face_extreme_threshold")
	@Expose
	var faceExtremeThreshold: Float? = null

	@SerializedName("face_warning_threshold")
	@Expose
	var faceWarningThreshold: Float? = null

	@SerializedName("face_differentiate_threshold")
	@Expose
	var faceDifferentiateThreshold: Float? = null

	@SerializedName("face_similarity_threshold")
	@Expose
	var faceSimilarityThreshold: Float? = null

	@SerializedName("realface_smile_threshold")
	@Expose
	var faceSmilingThreshold: Float? = null

	@SerializedName("face_twins_threshold")
	@Expose
	var faceGroupingThreshold: Float? = null

	@SerializedName("trip_transponder_change")
	@Expose
	var tripTransponderUpdatable: Boolean? = null

	@SerializedName("display_survey_side_menu")
	@Expose
	var displaySurveySideMenu: Boolean? = null

	@SerializedName("send_log_file")
	@Expose
	var sendLogFile: Boolean? = null

	/**
	 * Null when the key is absent and an empty list when the payload sends an empty array, so code
	 * reading these lists must handle both cases.
	 */
	@SerializedName("tipsheet_menu")
	@Expose
	var tipsheetOnboarding: List<Int>? = null

	@SerializedName("tipsheet_verification")
	@Expose
	var tipsheetVerify: List<Int>? = null

	@SerializedName("tipsheet_reverification")
	@Expose
	var tipsheetReverify: List<Int>? = null

	@SerializedName("side_menu_items")
	@Expose
	var sideMenuItems: List<String>? = null

	/**
	 * URLs are kept as raw strings, and this class does no parsing or validation on them.
	 */
	@SerializedName("region_privacy_url")
	@Expose
	var privacyUrl: String? = null

	@SerializedName("region_faq_url")
	@Expose
	var faqUrl: String? = null

	@SerializedName("region_terms_condition_url")
	@Expose
	var tAndCUrl: String? = null

	@SerializedName("is_profile_editable")
	@Expose
	var isProfileEditable: Boolean? = null

	@SerializedName("is_vehicle_editable")
	@Expose
	var isVehicleEditable: Boolean? = null

	@SerializedName("external_account_url")
	@Expose
	var externalAccountUrl: String? = null

	@SerializedName("realface_method")
	@Expose
	var realfaceMethod: String? = null


	/**
	 * Patterns are stored as plain text and never compiled here, so a malformed expression only
	 * surfaces where a caller builds a Regex from it. A null value means the payload sent no
	 * pattern.
	 */
	@SerializedName("password_regex")
	@Expose
	var passwordPatterns: String? = null

	@SerializedName("transponder_regex")
	@Expose
	var transponderPatterns: String? = null

	@SerializedName("license_plate_regex")
	@Expose
	var licencePlatePatterns: String? = null

	@SerializedName("invite_only_signup_url")
	@Expose
	var inviteOnlyUrl: String? = null


	@SerializedName("sit_and_go")
	@Expose
	var enableSitNGo: Boolean? = null

	@SerializedName("send_carpool_distance")
	@Expose
	var sendCarpoolDistance: Boolean? = null

	@SerializedName("allow_offline_trip")
	@Expose
	var allowOfflineTrip: Boolean? = null

	@SerializedName("socket_live_tracking")
	@Expose
	var enableTripLiveUpdate: Boolean? = null

	@SerializedName("contact_us_url")
	@Expose
	var contactUsUrl: String? = null

	@SerializedName("region_help_center_url")
	@Expose
	var helpCenterUrl: String? = null

	@SerializedName("ad_hoc_only")
	@Expose
	var adHocOnly: Boolean? = null

	@SerializedName("promo_enabled")
	@Expose
	var promoEnabled: Boolean? = null

	@SerializedName("offline_trip_expiry_time_limit")
	@Expose
	var offlineTripExpiryTimeLimit: Int? = null

	@SerializedName("number_of_offline_trips_allowed")
	@Expose
	var numberOfOfflineTripsAllowed: Int? = null

	@SerializedName("help_menu_items")
	@Expose
	var helpMenuItems: List<String>? = null



	/**
	 * Declared explicitly because the class has no primary constructor. Without it, the copy
	 * constructor would be the only constructor, so callers could not write RFProfileConfigs() and
	 * Gson would have no no-arg constructor to use.
	 */
	constructor()

	/**
	 * Copies the configuration values of another instance
	 *
	 * @param other reference to copy
	 */
	constructor(other: RFProfileConfigs): this() {
		// Assigns only the properties listed below. Any other property, for example
		// blurFacesInGroupShot, forceGroupShotAtEnd, licensePlateRequired or imageless, stays null
		// in the new instance, and a newly added property is carried over only once it gets a line
		// here.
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
		// The enum constant is shared as is, and since enum constants are singletons this
		// reference needs no deeper copy.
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
		// Lists are assigned by reference, so the copy and the source point at the same List
		// objects. If an underlying list is mutable, a change made through one instance is visible
		// through the other.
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
		// The source is read once during construction, so reassigning one of its properties
		// afterwards does not reach the copy.
		helpMenuItems = other.helpMenuItems
	}
}
