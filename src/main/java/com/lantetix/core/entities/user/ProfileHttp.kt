/*
 * Defines the JSON shapes exchanged for user records. The nested data classes under Body are
 * objects to be serialized, and those under Response are objects to be parsed. Each property is
 * bound to its wire key through Gson's @SerializedName, and @Expose marks it for inclusion when
 * Gson is built with excludeFieldsWithoutExposeAnnotation. There is no logic or shared state.
 * Renaming a Kotlin property leaves the JSON unchanged, while editing a @SerializedName string
 * changes it.
 */
package com.lantetix.core.entities.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.DeliverPopup
import com.lantetix.core.entities.Device
import com.lantetix.core.entities.asset.RFProfileConfigs

/**
 * Carries no members of its own and only qualifies the nested names, as in
 * ProfileHttp.Body.Delete.
 */
class ProfileHttp {

    /**
     * These are nested classes, not inner ones, so each body is built without any outer instance.
     * Many simple names here recur under Response, so references need the Body or Response
     * qualifier to tell them apart.
     */
    class Body {
        data class DeleteInCognito(
            @SerializedName("user_id")
            @Expose
            val userId: String)

        data class DownloadSignature(
            @SerializedName("user_id")
            @Expose
            val userId: String)

        data class DeleteUserInfo(
            @SerializedName("users")
            @Expose
            val users: List<String>)

        /**
         * Sends userId under the camelCase key userName, not the user_id key most other bodies
         * use.
         */
        data class Delete(
            @SerializedName("userName")
            @Expose
            val userId: String)

        /**
         * The properties are var, so a caller may adjust fields after construction. transponderId
         * is the only nullable field, and Gson omits null fields by default unless serializeNulls
         * is set, so a null transponder_id does not appear in the JSON.
         */
        data class UpdateProfile(
            @SerializedName("user_id")
            @Expose
            var userId: String,
            @SerializedName("email")
            @Expose
            var email: String,
            @SerializedName("first_name")
            @Expose
            var name: String,
            @SerializedName("transponder_id")
            @Expose
            var transponderId: String?)

        /**
         * surveyId serializes as a JSON number, and env is a free string the code does not
         * constrain.
         */
        data class UpdateSurvey(
            @SerializedName("user_id")
            @Expose
            var userId: String,
            @SerializedName("survey_id")
            @Expose
            var surveyId: Int,
            @SerializedName("env")
            @Expose
            var env: String)

        data class UserSurvey(
            @SerializedName("user_id")
            @Expose
            var userId: String)

        /**
         * Shares the user_id, email and first_name keys with UpdateProfile, but sends phone_number
         * instead of transponder_id, and every field is non-null.
         */
        data class UpdateUserInfo(
            @SerializedName("user_id")
            @Expose
            var userId: String,
            @SerializedName("email")
            @Expose
            var email: String,
            @SerializedName("first_name")
            @Expose
            var name: String,
            @SerializedName("phone_number")
            @Expose
            var phone: String)

        /**
         * The phone value is sent under the key user_name. isRealPerson carries neither
         * annotation. With an Expose-only Gson it is left out of the JSON; otherwise it is written
         * under its Kotlin name isRealPerson.
         */
        data class UploadPicture(
            @SerializedName("user_name")
            @Expose
            val phone: String,
            @SerializedName("profile_pic")
            @Expose
            val profilePictureBase64: String,
            val isRealPerson: Boolean
        )

        /**
         * The FloatArray serializes as a plain JSON array of numbers, so floatArrayOf(0.5f, 1.0f)
         * becomes [0.5,1.0].
         */
        data class UploadSignature(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("signature")
            @Expose
            val signature: FloatArray
        )

        /**
         * Both keys are non-null strings here, whereas UpdateVehicle sends region_code as
         * nullable.
         */
        data class DownloadVehicles(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("region_code")
            @Expose
            val regionCode: String
        )

        /**
         * Everything except userId is nullable. Under Gson's default null handling only the set
         * fields are sent: a body with just licensePlate filled yields user_id and license_plate
         * alone. The id property travels as vehicle_id and nickname as vehicle_name.
         */
        data class UpdateVehicle(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("vehicle_id")
            @Expose
            val id: String?,
            @SerializedName("vehicle_name")
            @Expose
            val nickname: String?,
            @SerializedName("license_plate")
            @Expose
            val licensePlate: String?,
            @SerializedName("transponder_id")
            @Expose
            val transponderId: String?,
            @SerializedName("region_code")
            @Expose
            val regionCode: String?,
            @SerializedName("make")
            @Expose
            val make: String?,
            @SerializedName("color")
            @Expose
            val color: String?,
            @SerializedName("model")
            @Expose
            val model: String?)

        /**
         * Identifies the vehicle by vehicle_id alone, with no user_id.
         */
        data class RemoveVehicle(
            @SerializedName("vehicle_id")
            @Expose
            val vehicleId: String)

        data class UserExist(
            @SerializedName("user_id")
            @Expose
            val userId: String)

        data class UserUUID(
            @SerializedName("phone")
            @Expose
            val phone: String,
            @SerializedName("email")
            @Expose
            val email: String)

        data class UserLanguage(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("language")
            @Expose
            val language: String)

        data class CognitoUserStatus(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("env")
            @Expose
            val env: String)

        /**
         * The region is sent under region_id, not the region_code key used by the vehicle bodies.
         */
        data class Audit(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("region_id")
            @Expose
            val region: String)

        /**
         * Like UploadPicture, this sends its identifier under user_name; here the property is
         * named userId.
         */
        data class Download(
            @SerializedName("user_name")
            @Expose
            val userId: String)

        /**
         * start_time and end_time are passed through as given, with no date parsing in this code.
         * A null bound is dropped from the JSON under Gson's default null handling.
         */
        data class TripHistory(
            @SerializedName("user_id")
            @Expose
            val userId: String,
            @SerializedName("start_time")
            @Expose
            val startTimeUTCString: String?,
            @SerializedName("end_time")
            @Expose
            val endTimeUTCString: String?)

        /**
         * Carries only the two plates, source then target, and no user_id.
         */
        data class ChangePlate(
            @SerializedName("source_license_plate")
            @Expose
            val oldPlate: String,
            @SerializedName("target_license_plate")
            @Expose
            val newPlate: String)
    }

    /**
     * Gson fills these classes reflectively. None has a no-argument constructor, so a key missing
     * from the JSON leaves its property at the JVM default (null, false or 0). This happens
     * whatever the Kotlin nullability or default value says.
     */
    class Response {
        /**
         * The status boolean is read as isDeleted, and a missing status key yields false.
         */
        data class DeleteInCognito(
            @SerializedName("status")
            @Expose
            val isDeleted: Boolean
        )

        data class DeleteUserInfo(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        data class Delete(
            @SerializedName("status")
            @Expose
            val isDeleted: Boolean
        )

        /**
         * completedSurveys holds plain strings while activeSurveys holds ActiveSurvey objects.
         * Either list is null when its key is absent.
         */
        data class UserSurvey(
            @SerializedName("completed_surveys")
            @Expose
            val completedSurveys: ArrayList<String>?,
            @SerializedName("active_surveys")
            @Expose
            val activeSurveys: ArrayList<ActiveSurvey>?
        )

        data class UpdateSurvey(
            @SerializedName("message")
            @Expose
            val message: String?
        )

        data class UpdateProfile(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        data class UpdateUserInfo(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        data class UserLanguage(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        /**
         * result is read into isUploaded and confidence into similarity. similarity stays null
         * when confidence is absent.
         */
        data class UploadPicture(
            @SerializedName("result")
            @Expose
            val isUploaded: Boolean,
            @SerializedName("confidence")
            @Expose
            val similarity: Float?,
            @SerializedName("message")
            @Expose
            val message: String?
        )

        data class UploadSignature(
            @SerializedName("status")
            @Expose
            val status: Boolean)

        /**
         * Every field is nullable. signature is parsed from a JSON number array into a FloatArray.
         */
        data class DownloadSignature(
            @SerializedName("message")
            @Expose
            val message: String?,
            @SerializedName("user_id")
            @Expose
            val userId: String?,
            @SerializedName("signature")
            @Expose
            val signature: FloatArray?
        )

        /**
         * hasVehicle and vehicles are parsed independently. A true status with a missing data key
         * therefore still leaves vehicles null.
         */
        data class DownloadVehicles(
            @SerializedName("status")
            @Expose
            val hasVehicle: Boolean,
            @SerializedName("data")
            @Expose
            val vehicles: ArrayList<VehicleInfo>?
        )

        /**
         * Here data holds a single VehicleInfo rather than the list returned in DownloadVehicles.
         */
        data class UpdateVehicle(
            @SerializedName("status")
            @Expose
            val status: Boolean,
            @SerializedName("data")
            @Expose
            val vehicleInfo: VehicleInfo?
        )

        data class RemoveVehicle(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        data class ChangePlate(
            @SerializedName("status")
            @Expose
            val status: Boolean
        )

        /**
         * status is read into exist, and an absent key gives false.
         */
        data class UserExist(
            @SerializedName("status")
            @Expose
            val exist: Boolean)

        data class UserUUID(
            @SerializedName("user_id")
            @Expose
            val userId: String
        )

        /**
         * userStatus is non-null in Kotlin, but it becomes null if user_status is absent, for the
         * reason noted on Response.
         */
        data class CognitoUserStatus(
            @SerializedName("user_status")
            @Expose
            val userStatus: String)

        /**
         * audit_code and facecount_audit parse as Int. A missing key leaves 0, and a fractional
         * value such as 1.5 makes Gson throw during parsing.
         */
        data class Audit(
            @SerializedName("audit_code")
            @Expose
            var audit: Int,
            @SerializedName("facecount_audit")
            @Expose
            var auditFaceCount: Int,
            @SerializedName("forced_audit")
            @Expose
            val isForced: Boolean)

        /**
         * Every field is nullable and var, so partially filled reward objects parse without error.
         * claimedMethod is an Int code that this code does not interpret.
         */
        data class Rewards(
            @SerializedName("claim_time")
            @Expose
            var claimTime: String?,
            @SerializedName("name")
            @Expose
            var name: String?,
            @SerializedName("reward_id")
            @Expose
            var rewardId: String?,
            @SerializedName("claimed_offline")
            @Expose
            var claimedOffline: Boolean?,
            @SerializedName("type")
            @Expose
            var type: String?,
            @SerializedName("claimed_method")
            @Expose
            var claimedMethod: Int?,
            @SerializedName("offer_id")
            @Expose
            var offerId: String?,
            @SerializedName("cluster_code")
            @Expose
            var clusterCode: String?,
            @SerializedName("granted")
            @Expose
            var granted: Boolean?
        )

        /**
         * One trip record. rewards nests Rewards objects and stays null when its key is absent.
         */
        data class TripArray(
            @SerializedName("trip_id")
            @Expose
            var tripId: String?,
            @SerializedName("auto_close")
            @Expose
            var autoClose: Boolean?,
            @SerializedName("occupancy")
            @Expose
            var occupancy: Int?,
            @SerializedName("is_valid")
            @Expose
            var isValid: Boolean?,
            @SerializedName("rewards")
            @Expose
            var rewards: ArrayList<Rewards>?,
            @SerializedName("reported_time")
            @Expose
            var reportedTime: String?,
            @SerializedName("license_plate")
            @Expose
            var licensePlate: String?,
            @SerializedName("transponder_id")
            @Expose
            var transponderId: String?
        )

        /**
         * Wraps the trips in trip_array alongside two separate nullable totals,
         * total_rewarded_trips and user_total_rewarded_trips.
         */
        data class TripHistory (
            @SerializedName("status")
            @Expose
            var status: Boolean?,
            @SerializedName("total_rewarded_trips")
            @Expose
            var totalRewardedTrips: Int?,
            @SerializedName("user_total_rewarded_trips")
            @Expose
            var userTotalRewardedTrips: Int?,
            @SerializedName("trip_array")
            @Expose
            var tripArray: ArrayList<TripArray>?
        )

        /**
         * transponder_id is read into utEP and message_prompts into deliverPopups. configSettings
         * is the only non-null type, yet a missing config_settings still leaves it null. Gson also
         * skips the = null defaults on deliverPopups and deviceList, so those fields end up null
         * from the absent keys rather than from the defaults.
         */
        data class Download(
            @SerializedName("userNotValid")
            @Expose
            val isNotValid: Boolean?,
            @SerializedName("photo_exist")
            @Expose
            val hasPhoto: Boolean?,
            @SerializedName("image")
            @Expose
            val profilePictureBase64: String?,
            @SerializedName("created_on")
            @Expose
            val createDate: String?,
            @SerializedName("name")
            @Expose
            val name: String?,
            @SerializedName("email")
            @Expose
            val email: String?,
            @SerializedName("phone_number")
            @Expose
            val phone: String?,
            @SerializedName("transponder_id")
            @Expose
            val utEP: String?,
            @SerializedName("face_similarity_threshold")
            @Expose
            val faceSimilarityThreshold: Float?,
            @SerializedName("message_prompts")
            @Expose
            val deliverPopups: List<DeliverPopup>? = null,
            @SerializedName("language")
            @Expose
            val language: String?,
            @SerializedName("config_settings")
            @Expose
            val configSettings: RFProfileConfigs,
            @SerializedName("device_list")
            @Expose
            val deviceList: List<Device>? = null
        )

        /**
         * A concrete subclass keeps TripArray in its generic superclass signature. As a result,
         * parsing a top-level JSON array into TripList yields TripArray elements rather than
         * generic maps, which a bare ArrayList type would lose to erasure.
         */
        class TripList : ArrayList<TripArray>()
    }
}
