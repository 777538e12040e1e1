/*
 * Groups the Gson request bodies and response models for retrieving matches and for connecting to
 * or disconnecting from another user.
 */
package com.lantetix.rf.entities.schedules

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RFMatchHttp {
    class Response {
        /**
         * Extends ArrayList, so a JSON array response deserializes straight into this type.
         */
        class Retrieve : ArrayList<MatchedResult>()

        class Connect(@Expose @SerializedName("status") val status: Boolean)

        class Disconnect(@Expose @SerializedName("status") val status: Boolean)
    }

    /**
     * Here parent_sched_id fills scheduleId and sched_id fills matchedUserScheduleId, so the
     * property names differ from the JSON keys.
     */
    class MatchedResult(
        @Expose
        @SerializedName("matched_user")
        val matchedUserId: String,
        @Expose @SerializedName("start_time")
        val startTime: String,
        @Expose @SerializedName("parent_sched_id")
        val scheduleId: String,
        @Expose @SerializedName("sched_id")
        val matchedUserScheduleId: String,
    )

    class Body {
        class Retrieve(@Expose @SerializedName("user_id") val userId: String)

        class Connect(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("connection_user_id") val targetUserId: String,
        )

        class Disconnect(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("connection_user_id") val targetUserId: String,
        )
    }

}
