/*
 * Gson models for the error-report call, where Body is sent and Response is read back.
 */
package com.lantetix.rf.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request and response structures for error reporting
 */
class RFErrorHttp {
    data class Response (
        @Expose @SerializedName("error_id")
        val id: String,
        @Expose @SerializedName("message")
        val message: String)

    /**
     * phone is written under the key user_id, and the two detail fields default to null when not
     * given.
     */
    data class Body (
        @Expose @SerializedName("user_id")
        val phone: String,
        @Expose @SerializedName("api_called")
        val apiName: String,
        @Expose @SerializedName("device_details")
        val deviceDetails: String? = null,
        @Expose @SerializedName("error_details")
        val errorDetails: String? = null
    )
}
