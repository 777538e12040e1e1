/*
 * Describes, as Kotlin data classes mapped by Gson annotations, the JSON bodies sent for trip
 * actions and the JSON replies read back. Request shapes sit under Body, reply shapes under
 * Response, and shared rider, reward and audit-answer records sit directly under TripHttp. Because
 * of that split, one record such as RiderStatus can go out inside a close request and come back
 * inside a reply. Each property's wire key comes from @SerializedName, not from its Kotlin name.
 * Some bodies also compute extra fields while being constructed, such as a nested "trip" object or
 * a mirrored user id. Those values follow the constructor arguments and are fixed once the object
 * exists.
 */
package com.lantetix.core.entities.trip

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * Being abstract, it cannot be built itself and only groups the types below. Kotlin nested classes
 * hold no reference to an outer instance, so each one is built on its own, e.g.
 * TripHttp.Body.CreateTrip(...).
 */
abstract class TripHttp {

    /**
     * Request payloads, plus the Resp holder; as with TripHttp, nesting gives only a name prefix
     * and never requires a Body instance.
     */
    abstract class Body {

        /**
         * Adds riders to an existing trip. riderMap is written as a JSON object whose keys are the
         * map keys and whose values are RiderEntry objects.
         */
        data class AddPassenger(
                @SerializedName("trip_id")
                @Expose
                val tripId: String,
                @SerializedName("riders")
                @Expose
                val riderMap: Map<String, RiderEntry>
        )

        data class CloseOfflineTrip(
            @SerializedName("trip_id")
            @Expose
            val tripId: String,
            @SerializedName("auto_close")
            @Expose
            val autoClose: Boolean,

            @SerializedName("current_location")
            @Expose
            val closeLocation: DoubleArray,
            @SerializedName("end_address")
            @Expose
            val endAddress: String,
            @SerializedName("route_points")
            @Expose
            val route: List<RoutePoint>,
            @SerializedName("occupancy")
            @Expose
            val occupancy: Int,

            @SerializedName("riders")
            @Expose
            val riders: Map<String, RiderStatus> ?= null,
            @SerializedName("unknown_riders")
            @Expose
            val unknowns: Map<String, UnknwonRiderStatus> ?= null,
            @SerializedName("pending_rewards")
            @Expose
            var pendingRewards: List<IncentiveRecord> ?= null,

            @field:SerializedName("photo_count")
            @Expose
            val submitGroupShot: Int,
            @field:SerializedName("logFile")
            @Expose
            var logFile: String ?,
            @field:SerializedName("attempts_reverify")
            @Expose
            val attempts_reverify: Int,
            @field:SerializedName("xfactor")
            @Expose
            val xfactor: Int,
            @field:SerializedName("reverify_camera_dwell_time_1")
            @Expose
            val reVerifyCameraDwellTime1: Float,
            @field:SerializedName("reverify_camera_dwell_time_2")
            @Expose
            val reVerifyCameraDwellTime2: Float ?,
            @field:SerializedName("ambient_light_reverify")
            @Expose
            val ambientLightReVerify: Float,

            @SerializedName(value="distance")
            @Expose var distance: Float?,
            @SerializedName(value="vehicle_id")
            @Expose var vehicleId: String?,
            @SerializedName(value="end_time_epoch")
            @Expose var endTimeEpoch: Long?,
            @SerializedName(value="tvl_status")
            @Expose var tvlStatus: String?,
            @SerializedName(value="tvl_as_of_file")
            @Expose var tvlAsOfFile: String?,

            // Markers that this was a trip which started/ended offline
            @SerializedName(value="started_offline")
            @Expose val startedOffline: Boolean,
            @SerializedName(value="ended_offline")
            @Expose val endedOffline: Boolean
        ) {
            // Holds the riders under "rider_list" when there are any
            @Expose
            @SerializedName(value = "trip")
            val tripRaws: Map<String, Any?> = hashMapOf<String, Any?>()
                    .also { map ->
                        if (riders?.isNotEmpty()==true)
                            // The same riders map object goes in here, so the payload carries it
                            // twice: under "riders" and under "trip.rider_list".
                            // isNotEmpty()==true folds the null case into false, e.g. riders =
                            // null leaves the map empty and "trip" is sent as {}.
                            map["rider_list"] = riders
                    }
        }



        /**
         * Reply holder nested inside Body rather than Response; it is reached as Body.Resp.Basic.
         */
        abstract class Resp {

            data class Basic(
                    @SerializedName("status")
                    val status: String ?= null
            )
        }

        /**
         * Online counterpart of CloseOfflineTrip with the same wire keys. Here endTimeEpoch is a
         * required Long, and riders, unknowns and pendingRewards have no defaults, so callers must
         * pass null explicitly. currentLocation is a DoubleArray, so the generated equals compares
         * that array by reference, not by its coordinates.
         */
        data class CloseTrip(
                @Expose
                @SerializedName("trip_id")
                val tripId: String,
                @Expose
                @SerializedName("auto_close")
                val autoClose: Boolean,
                @Expose
                @SerializedName("current_location")
                val currentLocation: DoubleArray,
                @Expose
                @SerializedName("end_address")
                val endAddress: String,
                @Expose
                @SerializedName("route_points")
                val route: List<RoutePoint>,
                @Expose
                @SerializedName("occupancy")
                val occupancy: Int,
                @Expose
                @SerializedName("riders")
                val riders: Map<String, RiderStatus>?,
                @Expose
                @SerializedName("unknown_riders")
                val unknowns: Map<String, UnknwonRiderStatus>?,
                @Expose
                @SerializedName("pending_rewards")
                var pendingRewards: List<IncentiveRecord>?,
                @Expose
                @SerializedName("photo_count")
                val submitGroupShot: Int,
                @Expose
                @SerializedName("logFile")
                var logFile: String?,
                @Expose
                @SerializedName("attempts_reverify")
                val attemptsReVerify: Int,
                @Expose
                @SerializedName("xfactor")
                val xfactor: Int,
                @Expose
                @SerializedName("reverify_camera_dwell_time_1")
                val reVerifyCameraDwellTime1: Float,
                @Expose
                @SerializedName("reverify_camera_dwell_time_2")
                val reVerifyCameraDwellTime2: Float?,
                @Expose
                @SerializedName("ambient_light_reverify")
                val ambientLightReVerify: Float,
                @Expose
                @SerializedName("distance")
                var distance: Float?,
                @Expose
                @SerializedName("vehicle_id")
                var vehicleId: String?,
                @Expose
                @SerializedName("end_time_epoch")
                var endTimeEpoch: Long,
                @Expose
                @SerializedName("tvl_status")
                var tvlStatus: String?,
                @Expose
                @SerializedName("tvl_as_of_file")
                var tvlAsOfFile: String?,
                @Expose
                @SerializedName("started_offline")
                val startedOffline: Boolean,
                @Expose
                @SerializedName("ended_offline")
                val endedOffline: Boolean
        ) {
            // Declared in the class body, so it is outside equals, hashCode, toString and copy's
            // parameters. copy() still runs init again, so a copy with new riders gets a matching
            // "trip" object.
            @Expose
            @SerializedName("trip")
            val tripRaws: Map<String, Any?>

            init {
                // The rider list is only sent when there are riders
                tripRaws = HashMap()
                // The cast is needed because tripRaws is typed as a read-only Map; it is a HashMap
                // at this point, so the put succeeds. e.g. riders = {"7": status} gives "trip":
                // {"rider_list": {"7": {...}}}, while null or empty riders give "trip": {}.
                if (riders != null && riders.isNotEmpty()) {
                    (tripRaws as HashMap<String, Any>)["rider_list"] = riders
                }
            }
        }

        /**
         * Lists trips closed while offline as "offline_trip_info": [{"trip_id": ...,
         * "trip_close_time": ...}]; an empty list is sent as [].
         */
        data class PendingOfflineTrips(
            @Expose @SerializedName("offline_trip_info")
            val offlineTripInfo: List<OfflineTripInfo>
        )

        /**
         * One entry of PendingOfflineTrips; tripCloseTimeInMs travels under "trip_close_time".
         */
        data class OfflineTripInfo(
            @Expose @SerializedName("trip_id")
            val tripId: String,
            @Expose @SerializedName("trip_close_time")
            val tripCloseTimeInMs: Long
        )

        /**
         * Start-trip payload. Some keys are camelCase (isAdHocTrip, passengerCameraDwellTime,
         * ambientLightVerify, appLoadTime) while the rest are snake_case, so a new field's key
         * must copy the server's spelling exactly. Nullable fields such as vehiclePlate, riders or
         * appVersion are left out of the JSON when null, under Gson's default of not writing
         * nulls.
         */
        data class CreateTrip(
            @Expose @SerializedName("region_code")
            val region: String,
            @Expose @SerializedName("owner_id")
            val ownerId: String,
            @Expose @SerializedName("isAdHocTrip")
            val isAdHocTrip: Boolean,
            @Expose @SerializedName("vehicle_plate")
            val vehiclePlate: String?,
            @Expose @SerializedName("transponder_id")
            val transponderId: String,
            @Expose @SerializedName("riders")
            val riders: Map<String, RiderEntry>?,
            @Expose @SerializedName("start_location")
            val startLocation: DoubleArray,
            @Expose @SerializedName("start_location_address")
            val startAddress: String,
            @Expose @SerializedName("start_type")
            val startType: String,
            @Expose @SerializedName("passengerCameraDwellTime")
            val passengerCameraDwellTime: Float,
            @Expose @SerializedName("ambientLightVerify")
            val ambientLightVerify: Float,
            @Expose @SerializedName("appLoadTime")
            val appLoadTime: Float,
            @Expose @SerializedName("bundle_id")
            val bundleId: String,
            @Expose @SerializedName("entry_audit_fail_answer_id")
            val entryAuditFailAnswerId: String?,
            @Expose @SerializedName("version")
            val appVersion: String?,
            @Expose @SerializedName("vehicle_id")
            var vehicleId: String?,
            @Expose @SerializedName("force_create_new_trip")
            var forceCreateNewTrip: Boolean,
            @Expose @SerializedName("start_time_from_epoch")
            var startTimeFromEpoch: Long,
        )

        /**
         * Per-rider proximity result for a trip, carrying audit_val and audit_real as integers;
         * tripId and riderId are var and can be reassigned after construction.
         */
        data class CloseTripProximity(
            @Expose @SerializedName("trip_id")
            var tripId: String,
            @Expose @SerializedName("rider_id")
            var riderId: String,
            @Expose @SerializedName("audit_val")
            val audit: Int,
            @Expose @SerializedName("audit_real")
            val auditReal: Int,
        )

        /**
         * Despite its Kotlin name, phone is sent under "user_id"; the reply shape is
         * Response.SignUpUserNextRound.
         */
        data class SignUpUserNextRound(
            @SerializedName("user_id")
            @Expose
            val phone: String,
            @SerializedName("next_program_signed_up")
            @Expose
            val nextProgramSignedUp: Boolean,
        )

        /**
         * Links a transponder id to a trip; the reply shape is Response.SetTripTransponder.
         */
        data class SetTripTransponder(
            @SerializedName("trip_id")
            @Expose
            val tripId: String,
            @SerializedName("transponder_id")
            @Expose
            val transponderId: String,
        )

        /**
         * Every parameter has a default, so Kotlin also emits a no-arg constructor.
         * SaveEntryAuditFailAnswers() starts with a null user, an empty answer list and null
         * comments, to be filled through the var properties. The reply is
         * Response.SaveEntryAuditFailAnswers.
         */
        data class SaveEntryAuditFailAnswers(

            // user_id
            @SerializedName("user_id")
            @Expose
            var userId: String? = null,

            @SerializedName("entry_audit_fail_answers")
            @Expose
            var entryAuditFailAnswers: ArrayList<EntryAuditFailAnswers> = ArrayList(),

            // Comments
            @SerializedName("comments")
            @Expose
            var comments: String? = null
        )

        /**
         * Asks for a trip to recover for ownerId; the reply shape is Response.RecoveryTrip. phone
         * lives in the body, so equals considers only ownerId, and copy(ownerId = x) recomputes
         * phone as x.
         */
        data class RecoveryTrip(
            @SerializedName("owner_id")
            @Expose
            val ownerId: String
        ) {
            // Sent as user_id alongside owner_id; always mirrors ownerId
            @Deprecated("deprecated in future")
            @SerializedName("user_id")
            @Expose
            val phone: String = ownerId
        }

        /**
         * Rider as sent when starting or joining a trip. Score arrays are nullable and dropped
         * from the JSON when null under Gson defaults, and bound defaults to 0. The arrays make
         * equals compare by reference. The body adds "registered" from userId, e.g. "4821" → true,
         * "-42" → true (toLongOrNull accepts a sign), "guest_2" → false, and a number too long for
         * Long → false. Though private, Gson still writes that flag.
         */
        data class RiderEntry(
            @SerializedName("id")
            @Expose
            val userId: String,

            @SerializedName("name")
            @Expose
            val name: String?,

            @SerializedName("signature")
            @Expose
            val signature: FloatArray?,

            @SerializedName("audit_real")
            @Expose
            val auditReal: Int?,

            @SerializedName("real_scores")
            @Expose
            val realScores: FloatArray?,

            @SerializedName("laplacian_scores")
            @Expose
            val laplacians: IntArray?,

            @SerializedName("luminosity_scores")
            @Expose
            val luminosities: FloatArray?,

            @SerializedName("entry_face_relational_widths")
            @Expose
            val facePercentages: FloatArray?,

            @SerializedName("bound")
            @Expose
            val bound: Int = 0
        ) {
            /**
             * Body properties such as this one are not constructor parameters, so they stay
             * outside equals, hashCode and copy; every new RiderEntry starts with false.
             */
            @SerializedName("masked")
            @Expose
            var hasMask = false
                private set

            /**
             * With the setter private, code outside RiderEntry can read "is_left" but cannot
             * change it, so a new entry always sends false here.
             */
            @SerializedName("is_left")
            @Expose
            var isLeft = false
                private set

            // A registered user's id is purely numeric
            @SerializedName("registered")
            @Expose
            private val isRegistered = !(userId.contains('_') || userId.contains(' ')) &&
                    userId.toLongOrNull() != null

            /**
             * A constant 1 sent as "audit_val" on every RiderEntry. It cannot be passed in, and as
             * a body property it takes no part in equals.
             */
            @Suppress("UNUSED")
            @SerializedName("audit_val")
            @Expose
            val audit = 1
        }

        /**
         * Score arrays for a face that has no rider id; each one is nullable and, under Gson
         * defaults, omitted when null.
         */
        data class RiderUnknown(
            @SerializedName("real_scores")
            @Expose
            val realScores: FloatArray?,

            @SerializedName("laplacian_scores")
            @Expose
            val laplacians: IntArray?,

            @SerializedName("luminosity_scores")
            @Expose
            val luminosities: FloatArray?
        )


        /**
         * Trip update carrying the current position, a direction string and the device id and
         * model; the reply shape is Response.UpdateTrip.
         */
        data class UpdateTrip(
            @Expose
            @SerializedName("trip_id")
            val tripId: String,
            @Expose
            @SerializedName("current_location")
            val currentLocation: DoubleArray,
            @Expose
            @SerializedName("direction")
            val direction: String,
            @Expose
            @SerializedName("device_id")
            val deviceId:String,
            @Expose
            @SerializedName("model")
            val model: String,
        )

        /**
         * Pairs a trip id with a list of android.graphics.Bitmap objects under the key "photos";
         * the reply is Response.SubmitGroupShot.
         */
        data class SubmitGroupShot(
            @Expose
            @SerializedName("trip_id")
            val tripId: String,
            @Expose
            @SerializedName("photos")
            val imagesBase64: List<Bitmap>,
        )

        /**
         * Sends route points for a trip under "points". routes defaults to a new empty ArrayList,
         * so building it without points sends "points": []. tripId and distance stay nullable
         * vars.
         */
        data class UpdateLocation(
            @Expose
            @SerializedName("trip_id")
            var tripId: String?,
            @Expose
            @SerializedName("distance")
            var distance: Float?,
            @Expose
            @SerializedName("points")
            val routes:List<RoutePoint> = ArrayList<RoutePoint>()
        )

        /**
         * Sends per-rider changes keyed by the map's keys, each value a RiderUpdateStatus; the
         * reply is Response.UpdatePassenger.
         */
        data class UpdatePassenger(
            @Expose
            @SerializedName("trip_id")
            val tripId:String,
            @Expose
            @SerializedName("riders")
            val riders: Map<String,RiderUpdateStatus>
        )

        /**
         * Carries only the user id, under "user_id", in a property named phone.
         */
        data class TripRecoveryProximity(
            @Expose
            @SerializedName("user_id")
            var phone: String,
        )

        /**
         * Status request for an owner in a region; surveyOnly and ignoreTripLimit are sent as
         * plain booleans. phone is derived in the body, so copy(ownerId = ...) recomputes it and
         * equals ignores it.
         */
        data class SurveyStatus(@Expose
                                 @SerializedName("owner_id")
                                 val ownerId: String,
                                 @Expose
                                 @SerializedName("survey_only")
                                 val surveyOnly: Boolean,
                                 @Expose
                                 @SerializedName("region")
                                 val regionCode: String,
                                 @Expose
                                 @SerializedName("ignore_trip_limit")
                                 val ignoreTripLimit: Boolean
        ) {
            // Also sent as "user_id", always equal to the owner id.
            @Expose
            @SerializedName("user_id")
            @Deprecated("deprecated in future")
            val phone: String = ownerId
        }

    }

    /**
     * One answered audit question: the question ids and the chosen Options. options is a non-null
     * ArrayList, so an answer with no choices is sent as "options": [].
     */
    data class EntryAuditFailAnswers(
        @Expose
        @SerializedName("question_id")
        var questionId: String?,
        @Expose
        @SerializedName("question_lang_id")
        var questionLangId: String?,
        @Expose
        @SerializedName("options")
        var options: ArrayList<Options>,
    )


    /**
     * Represents details of incentive reward
     */
    data class IncentiveRecord(

        @SerializedName("reward_id")
        @Expose
        val incentiveId : String,

        @SerializedName("name")
        @Expose
        val incentiveName : String,

        @SerializedName("offer_id")
        @Expose
        val claimedOfferId : String,

        @SerializedName("claim_time")
        @Expose
        val redeemTime : String,

        @SerializedName("succeed_msg")
        @Expose
        val serverMsg : String? = null,

        @SerializedName("cluster_id")
        @Expose
        val clusterId: String? = null,

        @SerializedName("spot_id")
        @Expose
        val notifiedSpot: String? = null,

        @SerializedName("claim_method")
        @Expose
        val claimMethod : Int = 0
    )

    /**
     * One chosen option of an audit answer, identified by option and language ids, both nullable.
     */
    data class Options(
        @SerializedName("lang_id")
        @Expose
        var langId: String?,

        @SerializedName("option_id")
        @Expose
        var optionId: String?
    )

    /**
     * Full rider state used in close requests and in replies: audit values, entry measurements,
     * exit measurements and signature data. Without a no-arg constructor, Gson builds reply
     * instances without running the constructor. A missing key can then leave a non-null field
     * such as name null. The isRegistered initializer also does not run, so the flag holds the
     * reply's "registered" value or false. When built in Kotlin, e.g. "305" → true and "rider 1" →
     * false.
     */
    data class RiderStatus(
        @Expose @SerializedName("id") val userId: String,
        @Expose @SerializedName("name") val name: String,
        @Expose @SerializedName("bound") val bound: Int,
        @Expose @SerializedName("audit_val") val audit: Int,
        @Expose @SerializedName("audit_real") val auditReal: Int,
        @Expose @SerializedName("audit_req") var auditRequired: Int,
        @Expose @SerializedName("distance") var distance: Float,

        //  ---- ENTRY ----
        @Expose @SerializedName("real_scores") val realScoresEntry: FloatArray?,
        @Expose @SerializedName("laplacian_scores") val laplaciansEntry: IntArray?,
        @Expose @SerializedName("luminosity_scores") val luminositiesEntry: FloatArray?,
        @Expose @SerializedName("entry_face_relational_widths") val facePercentagesEntry: FloatArray?,
        @Expose @SerializedName("masked") var hasMaskEntry: Boolean,

        //  ---- EXIT ----
        @Expose @SerializedName("exit_real_scores") val realScoresExit: FloatArray?,
        @Expose @SerializedName("exit_laplacian_scores") val laplaciansExit: IntArray?,
        @Expose @SerializedName("exit_luminosity_scores") val luminositiesExit: FloatArray?,
        @Expose @SerializedName("exit_face_relational_widths") val facePercentagesExit: FloatArray?,
        @Expose @SerializedName("exit_masked") var hasMaskExit: Boolean,
        @Expose @SerializedName("signature_score") val similarity: Float?,
        @Expose @SerializedName("signature") var signature: FloatArray?,
        @Expose @SerializedName("is_left") var isLeft: Boolean,
    ) {
        // A registered rider has a purely numeric id
        @Expose @SerializedName("registered")
        private val isRegistered = !userId.contains('_') && !userId.contains(' ') && (userId.toLongOrNull() != null)
    }


    /**
     * Rider change sent through UpdatePassenger. Unlike RiderStatus, auditRequired may be null,
     * and hasMask defaults to false. isRegistered comes from userId at construction, e.g. "88" →
     * true and "88_a" → false. "8 8" → false too, because toLongOrNull rejects the space.
     */
    data class RiderUpdateStatus(
        @Expose
        @SerializedName("id")
        val userId: String,

        @Expose
        @SerializedName("name")
        val name: String,

        @Expose
        @SerializedName("bound")
        val bound: Int,

        @Expose @SerializedName("audit_val") val audit: Int,
        @Expose @SerializedName("audit_real") val auditReal: Int,
        @Expose @SerializedName("real_scores") val realScores: FloatArray?,
        @Expose
        @SerializedName("audit_req")
        var auditRequired: Int?,

        @Expose
        @SerializedName("distance")
        var distance: Float,

        @Expose
        @SerializedName("signature")
        var signature: FloatArray?,

        @Expose
        @SerializedName("is_left")
        var isLeft: Boolean,

        @Expose
        @SerializedName("masked")
        var hasMask: Boolean = false

    ) {
        // A purely numeric id without an underscore marks a registered user.
        @Expose
        @SerializedName("registered")
        private val isRegistered: Boolean = !userId.contains('_') && userId.toLongOrNull() != null

    }

    /**
     * Exit measurements for an unidentified face, sent as the values of the "unknown_riders" map
     * in both close payloads. Here "audit_real" is a Boolean, while RiderStatus and RiderEntry
     * carry the same key as an Int.
     */
    data class UnknwonRiderStatus(
        @Expose @SerializedName("exit_real_scores") val realness: FloatArray?,
        @Expose @SerializedName("exit_laplacian_scores") val laplacian: IntArray?,
        @Expose @SerializedName("exit_luminosity_scores") val luminosity: FloatArray?,
        @Expose
        @SerializedName("exit_face_relational_widths")
        val facePercentage: FloatArray?,
        @Expose @SerializedName("exit_masked") val hasMask: Boolean,
        @Expose @SerializedName("audit_real") val isReal: Boolean
    )


    /**
     * Reply shapes read back from the server; Response is a plain class, and its nested types need
     * no Response instance.
     */
    class Response {
        /**
         * Reply to trip creation. No constructor default covers every parameter, so Gson allocates
         * it without calling the constructor. A reply without "riders" therefore leaves riders
         * null despite the emptyMap() default and non-null type. The key "survey_Link" must match
         * the reply's casing exactly.
         */
        data class CreateTrip (
            @SerializedName("message")
            @Expose
            val message: String,

            @SerializedName("start_time")
            @Expose
            val startTime: String,

            @SerializedName("trip_id")
            @Expose
            val tripId: String,

            @SerializedName("audit")
            @Expose
            val audit: Int,

            @SerializedName("audit_code")
            @Expose
            val auditRequired: Int,

            @SerializedName("riders")
            @Expose
            val riders: Map<String, RiderStatus> = emptyMap(),

            @SerializedName("survey_Link")
            @Expose
            val surveyLink: String
        )

        /**
         * Reply to closing a trip. As with CreateTrip, the "" default for surveyLink does not
         * apply when Gson builds it, so a missing "survey_Link" leaves it null.
         */
        data class CloseTrip (
            @SerializedName("eventstatus")
            @Expose
            var status: String,

            @SerializedName("survey_Link")
            @Expose
            var surveyLink: String = "",

            @SerializedName("reward_status")
            @Expose
            var rewardStatus: String
        )

        /**
         * Reply to an offline close; the reply's "reward_status" lands in status.
         */
        data class CloseOfflineTrip (
            @SerializedName("reward_status")
            @Expose
            var status: String
        )

        /**
         * Reads riders from either "rider" or "riders"; when serialized, it is written under
         * "rider".
         */
        data class AddPassenger (
            @SerializedName( value = "rider", alternate = ["riders"])
            @Expose
            val riders: Map<String, RiderStatus>
        )

        /**
         * With every parameter defaulted, Kotlin emits a no-arg constructor. Gson calls it, so i
         * is 1 unless the reply holds an "i" key.
         */
        data class DropPassenger (val i: Int = 1)

        /**
         * Has no fields, so Gson maps any reply object to an empty instance and skips all of its
         * keys.
         */
        class ClearPassenger


        /**
         * Reply to Body.RecoveryTrip. isInTrip comes from "active_trip" and reads false if that
         * key is missing; trip comes from "trip_data" and is nullable. The nested RecoveryData
         * repeats the keys of SurveyStatus.RecoveryData as a separate type. The same rules on
         * missing keys and array equality hold for it.
         */
        data class RecoveryTrip(
            @Expose @SerializedName("active_trip") val isInTrip: Boolean,
            @Expose @SerializedName("last_trip") val lastTrip: String?,
            @Expose @SerializedName("auto_close") val lastTripAutoClosed: Boolean?,
            @Expose @SerializedName("warning_number") val warningNumber: Int?,
            @Expose @SerializedName("trip_data") val trip: RecoveryData?,
            @Expose @SerializedName("survey_Link") val surveyLink: String
        ) {
            /**
             * Keys match SurveyStatus.RecoveryData field for field; changing one without the other
             * makes the two replies parse the same JSON differently. riders is declared as
             * HashMap, so Gson builds a HashMap for "rider_list".
             */
            data class RecoveryData(

                @Expose @SerializedName("region") val region: String,
                @Expose @SerializedName("isAdHocTrip") val isAdHocTrip: Boolean,
                @Expose @SerializedName("eventstatus") val tripStatus: String,
                @Expose @SerializedName("distance") val distance: Float,
                @Expose @SerializedName("vehicle_plate") val vehiclePlate: String?,
                @Expose @SerializedName("route") val route: List<RoutePoint>,
                @Expose @SerializedName("start_location") val startLocation: DoubleArray,
                @Expose @SerializedName("is_facecount") val isFaceCount: Boolean,
                @Expose @SerializedName("end_time_epoch") val endTimeEpoch: Long,
                @Expose @SerializedName("owner_id") val ownerId: String,
                @Expose @SerializedName("modified_on") val lastModified: String,
                @Expose @SerializedName("records") var records: List<IncentiveRecord>?,
                @Expose @SerializedName("trip_id") val tripId: String,
                @Expose @SerializedName("trip_date") val tripDate: String,
                @Expose @SerializedName("end_time") val endTime: String,
                @Expose @SerializedName("start_time_from") val startTime: String,
                @Expose @SerializedName("start_time_from_epoch") val startTimeEpoch: Long,
                @Expose @SerializedName("audit_code") val audit: Int,
                @Expose @SerializedName("start_location_address") val startAddress: String,
                @Expose @SerializedName("current_location") val currentLocation: DoubleArray,
                @Expose @SerializedName("direction") private val direction: String?,
                @Expose @SerializedName("is_valid") val isValid: Boolean,
                @Expose @SerializedName("occupancy") val occupancy: Int,
                @Expose @SerializedName("rider_list") val riders: HashMap<String, RiderStatus>?,
                @Expose @SerializedName("transponder_id") val tripTransponder : String? = null

            )
        }

        /**
         * Reply to the Body.SurveyStatus request. Every flag except isInTrip is a nullable
         * Boolean, so a flag missing from the reply stays null rather than false. isInTrip, a
         * plain Boolean, reads false when "active_trip" is missing.
         */
        data class SurveyStatus(
            @Expose @SerializedName("active_trip") val isInTrip: Boolean,
            @Expose @SerializedName("survey_Link") val surveyLink: String?,
            @Expose @SerializedName("title") val surveyTitle: String?,
            @Expose @SerializedName("body") val surveyBody: String?,
            @Expose @SerializedName("promo_achieved") val isPromoAchieved: Boolean?,
            @Expose @SerializedName("daily_limit_achieved") val isDailyLimitAchieved: Boolean?,
            @Expose @SerializedName("program_expired") val isProgramExpired: Boolean?,
            @Expose @SerializedName("next_program_signed_up") val isNextProgramSignedUp: Boolean?,
            @Expose @SerializedName("inactive_user") val isInactiveUser: Boolean?,
            @Expose @SerializedName("trip_data") val trip: RecoveryData?
        ) {
            /**
             * Gson usually builds RecoveryData without calling its constructor, because it has no
             * no-arg constructor. A missing key then leaves even non-null fields null, and
             * tripTransponder skips its null default. Keys differ from property names, so
             * "eventstatus" fills tripStatus. The DoubleArray fields compare by reference, so two
             * recoveries with equal coordinates are not equal.
             */
            //trip recovery response
            data class RecoveryData (
                @SerializedName("region")
                @Expose
                val region: String,
                @SerializedName("isAdHocTrip")
                @Expose
                val isAdHocTrip: Boolean,
                @SerializedName("eventstatus")
                @Expose
                val tripStatus: String,
                @SerializedName("distance")
                @Expose
                val distance: Float,
                @SerializedName("vehicle_plate")
                @Expose
                val vehiclePlate: String?,
                @SerializedName("route")
                @Expose
                val route: List<RoutePoint>,
                @SerializedName("start_location")
                @Expose
                val startLocation: DoubleArray,
                @SerializedName("is_facecount")
                @Expose
                val isFaceCount: Boolean,
                @SerializedName("end_time_epoch")
                @Expose
                val endTimeEpoch: Long,
                @SerializedName("owner_id")
                @Expose
                val ownerId: String,
                @SerializedName("modified_on")
                @Expose
                val lastModified: String,
                @SerializedName("records")
                @Expose
                var records: List<IncentiveRecord>?,
                @SerializedName("trip_id")
                @Expose
                val tripId: String,
                @SerializedName("trip_date")
                @Expose
                val tripDate: String,
                @SerializedName("end_time")
                @Expose
                val endTime: String,
                @SerializedName("start_time_from")
                @Expose
                val startTime: String,
                @SerializedName("start_time_from_epoch")
                @Expose
                val startTimeEpoch: Long,
                @SerializedName("audit_code")
                @Expose
                val audit: Int,
                @SerializedName("start_location_address")
                @Expose
                val startAddress: String,
                @SerializedName("current_location")
                @Expose
                val currentLocation: DoubleArray,
                @SerializedName("direction")
                @Expose
                private val direction: String?,
                @SerializedName("is_valid")
                @Expose
                val isValid: Boolean,
                @SerializedName("occupancy")
                @Expose
                val occupancy: Int,
                @SerializedName("rider_list")
                @Expose
                val riders: HashMap<String, RiderStatus>?,

                @SerializedName("transponder_id")
                @Expose
                val tripTransponder: String? = null
            )
        }

        /**
         * Reply to saving audit answers. answerId is read from "entry_audit_fail_answer_id", the
         * same key that Body.CreateTrip carries as entryAuditFailAnswerId.
         */
        data class SaveEntryAuditFailAnswers(
            @Expose @SerializedName("entry_audit_fail_answer_id") var answerId: String,
            @Expose @SerializedName("status") var status: Boolean
        )

        /**
         * Outcome of a rider update; the reply's "result" lands in isUpdated.
         */
        data class RiderClose(
            @Expose @SerializedName("result") val isUpdated: Boolean,
            @Expose @SerializedName("message") val message: String
        )

        /**
         * Outcome of Body.SubmitGroupShot; message is nullable, while status is a plain Boolean
         * that reads false when missing.
         */
        data class SubmitGroupShot(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("message") val message: String?
        )

        /**
         * Outcome of Body.SetTripTransponder, read from "status" and "message".
         */
        data class SetTripTransponder(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("message") val message: String
        )

        /**
         * Outcome of Body.SignUpUserNextRound, reading only "status".
         */
        data class SignUpUserNextRound(
            @Expose @SerializedName("status") val status: Boolean
        )

        /**
         * Per-rider audit state read during recovery; phone is filled from "user_id".
         */
        data class RiderRecovery(
            @Expose @SerializedName("user_id") val phone: String,
            @Expose @SerializedName("audit_val") val audit: Int,
            @Expose @SerializedName("audit_req") val auditRequired: Int
        )

        /**
         * Reply to Body.UpdateLocation; tripId is a var, so it can be replaced after parsing.
         */
        data class UpdateLocation (
            @SerializedName("message")
            @Expose
            val message: String,
            @SerializedName("trip_id")
            @Expose
            var tripId: String,
        )

        /**
         * Same key handling as AddPassenger: "rider" or "riders" on read, "rider" on write.
         */
        data class UpdatePassenger(
            @Expose @SerializedName(alternate = ["riders"], value = "rider") val riders: Map<String, RiderStatus>
        )

        /**
         * Reply to Body.UpdateTrip, read from "message" and "trip_id".
         */
        data class UpdateTrip(
            @Expose @SerializedName("message") val message: String, @Expose @SerializedName("trip_id") var tripId: String
        )
    }
}
