package com.lantetix.core.entities.trip

import android.graphics.Bitmap
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds no state of its own; it only groups the nested JSON body classes.
 */
abstract class TripHttp {

    abstract class Body {

        /**
         * currentLocation is an array, so the generated equals and hashCode compare it by
         * identity, not by its contents.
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

        data class SubmitGroupShot(
            @Expose
            @SerializedName("trip_id")
            val tripId: String,
            @Expose
            @SerializedName("photos")
            val imagesBase64: List<Bitmap>,
        )

        /**
         * routes defaults to an empty list, so "points" is sent as an empty array when no points
         * are passed.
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

        data class UpdatePassenger(
            @Expose
            @SerializedName("trip_id")
            val tripId:String,
            @Expose
            @SerializedName("riders")
            val riders: Map<String,RiderUpdateStatus>
        )

        /**
         * The value sent under "user_id" is held in a field named phone.
         */
        data class TripRecoveryProximity(
            @Expose
            @SerializedName("user_id")
            var phone: String,
        )

        /**
         * phone is set from ownerId in the class body, so it stays out of equals, hashCode and
         * copy parameters but follows ownerId on copy.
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

}
