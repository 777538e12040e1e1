/*
 * Holds the server endpoint URLs the app posts to, one nullable string per operation, filled in by
 * Gson from a JSON object whose key for each property is given by its @SerializedName. Every
 * constructor parameter has a default, so Kotlin also emits a no-argument constructor. When Gson
 * uses it, keys absent from the JSON keep their defaults: null for most endpoints, and a preset
 * URL for region images, credit requests and entry-audit fail logs. The recovery-trip URL is read
 * from either "check_trip_status" or "checktripstatus". The entry-audit fail-log property has no
 * @SerializedName or @Expose, so with a Gson built to require @Expose it keeps its default. The
 * two properties in the class body are computed once per instance, outside the constructor, so
 * callers cannot pass them in.
 */
package com.lantetix.core.entities.asset

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.utils.serverUrl

/**
 * API endpoint URLs, mapped by Gson from their JSON keys.
 */
class RFUrlConfig(
    @SerializedName("get_region_images")
    @Expose
    val postRegionImageUrl: String? = "https://region-images.example/prod/manager/get_region_images",
    @SerializedName("update_profile_picture")
    @Expose
    val postUploadUserImage: String? = null,
    @SerializedName("signature_upload")
    @Expose
    val postUploadUserSignature: String? = null,
    @SerializedName("update_profile_info")
    @Expose
    val postUploadUserProfile: String? = null,
    @SerializedName("get_profile")
    @Expose
    val postDownloadUserProfile: String? = null,
    @SerializedName("update_user_info")
    @Expose
    val postUpdateProfileLanguage: String? = null,
    @SerializedName("download_signature")
    @Expose
    val postDownloadUserSignature: String? = null,
    @SerializedName("delete_user")
    @Expose
    val postDeleteUser: String? = null,
    @SerializedName("add_vehicle_info_new")
    @Expose
    val postUpdateVehicle: String? = null,
    @SerializedName("get_vehicle_by_user_id_new")
    @Expose
    val postDownloadVehicles: String? = null,
    @SerializedName("delete_vehicle_info_new")
    @Expose
    val postRemoveVehicle: String? = null,
    @SerializedName("trip_count")
    @Expose
    val postStatisticsDriver: String? = null,
    @SerializedName("monthly_rider_trips")
    @Expose
    val postStatisticsRider: String? = null,
    @SerializedName("get_trips")
    @Expose
    val postTripHistory: String? = null,
    @SerializedName("facecount")
    @Expose
    val postAWSRecognition: String? = null,
    @SerializedName("generate_embedding")
    @Expose
    val postGenerateEmbedding: String? = null,
    @SerializedName("upload_fcm_token")
    @Expose
    val postUploadFCMToken: String? = null,
    @SerializedName("cognito_delete_user")
    @Expose
    val postDeleteUserInCognito: String? = null,
    @SerializedName("check_user_exists")
    @Expose
    val postCheckUserExist: String? = null,
    @SerializedName("get_user_id_by")
    @Expose
    val postGetUserId: String? = null,
    @SerializedName("user_survey_check")
    @Expose
    val postUserSurveyCheck: String? = null,
    @SerializedName("update_user_surveys")
    @Expose
    val postUpdateUserSurvey: String? = null,
    @SerializedName("cognito_user_status")
    @Expose
    val postCognitoUserStatus: String? = null,
    @SerializedName("trip_history")
    @Expose
    val postSendTripHistory: String? = null,
    @SerializedName("get_user_schedule")
    @Expose
    val postDownloadUserSchedules: String? = null,
    @SerializedName("create_schedule")
    @Expose
    val postUploadUserSchedule: String? = null,
    @SerializedName("update_user_schedule")
    @Expose
    val postUpdateUserSchedule: String? = null,
    @SerializedName("delete_user_schedule")
    @Expose
    val postDeleteUserSchedule: String? = null,
    @SerializedName("retrieve_matches")
    @Expose
    val postRetrieveMatches: String? = null,
    @SerializedName("create_matching_connection")
    @Expose
    val postConnectMatching: String? = null,
    @SerializedName("delete_matching_connection")
    @Expose
    val postDisconnectMatching: String? = null,
    @SerializedName("start_conversation")
    @Expose
    val postLinkUser: String? = null,
    @SerializedName("permission_to_talk")
    @Expose
    val postCheckLink: String? = null,
    @SerializedName("createtrip")
    @Expose
    val postCreateTrip: String? = null,
    @SerializedName("updatetrip")
    @Expose
    val postUpdateTrip: String? = null,
    @SerializedName("update_location")
    @Expose
    val postUpdateLocation: String? = null,
    @SerializedName("closetrip")
    @Expose
    val postCloseTrip: String? = null,
    @SerializedName("close_offline_trip")
    @Expose
    val postCloseOfflineTrip: String? = null,
    @SerializedName(
        value = "check_trip_status",
        alternate = arrayOf("checktripstatus")
    )
    @Expose
    val postRecoveryTrip: String? = null,
    @SerializedName("photo_capture")
    @Expose
    val postSubmitGroupShot: String? = null,
    @SerializedName("save_entry_audit_fail_answers")
    @Expose
    val postEntryAuditFailAnswers: String? = null,
    @SerializedName("sign_up_for_next_program")
    @Expose
    val postSignUpUserNextRound: String? = null,
    @SerializedName("rider_status_update")
    @Expose
    val postRiderUpdate: String? = null,
    @SerializedName("get_rider_status")
    @Expose
    val postRiderRecovery: String? = null,
    @SerializedName("rider_trip_update")
    @Expose
    val postRiderClose: String? = null,
    @SerializedName("update_transponderid_midtrip")
    @Expose
    val postUpdateTripTransponder: String? = null,
    @SerializedName("get_rewards")
    @Expose
    val postDownloadIncentives: String? = null,
    @SerializedName("validate_reward")
    @Expose
    val postClaimIncentive: String? = null,
    @SerializedName("enter_message_polygon")
    @Expose
    val postNotifyIncentive: String? = null,
    @SerializedName("add_riders")
    @Expose
    val postAddPassenger: String? = null,
    @SerializedName("update_riders")
    @Expose
    val postUpdatePassenger: String? = null,
    @SerializedName("clear_riders")
    @Expose
    val postClearPassenger: String? = null,
    @SerializedName("utah_participant_check")
    @Expose
    val postUTExpressPassCheck: String? = null,
    @SerializedName("delete_utah_participant")
    @Expose
    val postUTExpressPassDelete: String? = null,
    @SerializedName("request_credit")
    @Expose
    val postRequestCredit: String? = "https://request-credit.example/",

    val postEntryAuditFailLogs: String? = "https://s3.console.aws.amazon.com/s3/buckets/entry-audit-fail-logs",
) {
    // Built at construction by passing a fixed base URL through serverUrl, so the value depends on
    // what that helper returns at that moment. The type is non-null, unlike the endpoints above,
    // because it always receives serverUrl's result instead of an optional JSON value. It has no
    // @Expose and no @SerializedName, so with a Gson that requires @Expose it keeps the computed
    // value whatever the JSON holds. Callers who need a different feedback endpoint have to change
    // the code here, since the JSON cannot supply one in that setup.
    val postCreateFeedback: String = serverUrl("https://create-feedback.example/")
    // Derived the same way as the feedback URL, from its own base address passed through
    // serverUrl, and likewise kept out of the JSON mapping when Gson requires @Expose.
    val postVoiceCmdAnalyze: String = serverUrl("https://voice-cmd-analyze.example/")
}
