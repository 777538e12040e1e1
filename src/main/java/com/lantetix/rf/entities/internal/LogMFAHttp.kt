/*
 * Gson shapes for a phone carrier lookup and a confirmation log, each with a Body and a Response
 * nested type. The outer Body and Response take the same fields as the Log types.
 */
package com.lantetix.rf.entities.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class LogMFAHttp {
    class Body(
        @Expose @SerializedName("user_id") val userId: String,
        @Expose @SerializedName("confirmed") val confirmed: Boolean
    ) {
        class Carrier(
            @Expose @SerializedName("phone") val phone: String
        )

        class Log(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("confirmed") val confirmed: Boolean
        )
    }

    class Response(
        @Expose @SerializedName("status") val status: Boolean
    ) {
        /**
         * Because carrier is nullable, a reply that lacks it still parses.
         */
        class Carrier(
            @Expose @SerializedName("warn") val warn: Boolean,
            @Expose @SerializedName("carrier") val carrier: String?
        )

        class Log(
            @Expose @SerializedName("status") val status: Boolean
        )
    }
}
