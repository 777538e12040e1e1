/*
 * Defines the Gson request and reply for asking for trip credit: the body carries the trip and
 * user ids, free-text comments, yes/no answers about the passengers and face covering, and
 * optional Base64 log and metadata; the reply gives a message and a survey link.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestCreditHttp {

    /**
     * tripId may be null; faceCoverOptions serializes as a JSON object of option names to flags.
     */
    class Body(
        @SerializedName("trip_id")
        @Expose
        val tripId:String?,
        @SerializedName("user_id")
        @Expose
        val userId:String,
        @SerializedName("comments")
        @Expose
        val comments:String,
        @SerializedName("same_people")
        @Expose
        val samePeople:Boolean,
        @SerializedName("covered_faces")
        @Expose
        val coveredFaces:Boolean,
        @SerializedName("backseat_passengers")
        @Expose
        val backseatPassengers:Boolean,
        @SerializedName("children")
        @Expose
        val children:Boolean,
        @SerializedName("face_cover_options")
        @Expose
        val faceCoverOptions:Map<String, Boolean>,
        @SerializedName("logFile")
        @Expose
        val logBase64:String?,
        @SerializedName("metaData")
        @Expose
        val metaBase64:String?
    )
    class Response(
        @SerializedName("message")
        @Expose
        val message:String,
        @SerializedName("survey_link")
        @Expose
        val surveyLink:String
    )

}
