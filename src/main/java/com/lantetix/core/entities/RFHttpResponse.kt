/*
 * Describes the JSON envelope around an API reply, mapped by Gson through the serialized names:
 * status code, executed version, message, a typed payload, request trace ids and optional error
 * details.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * T is the payload type chosen by the caller; the 404 default applies only to Kotlin calls that
 * omit code.
 */
class RFHttpResponse<T>(
    @SerializedName("ResponseCode")
    @Expose
    val code: Int = 404,
    @SerializedName("ExecutedVersion")
    @Expose
    val version: String,
    @SerializedName("Message")
    @Expose
    val message: String,
    @SerializedName("Payload")
    @Expose
    val data: T,
    @SerializedName("ApiRequestId")
    @Expose
    val ApiRequestId: String?,
    @SerializedName("LambdaRequestId")
    @Expose
    val LambdaRequestId: String?,
    @SerializedName("AWSTraceId")
    @Expose
    val AWSTraceId: String?,
    @SerializedName("errorType")
    @Expose
    val errorType: String? = null,
    @SerializedName("errorMessage")
    @Expose
    val errorMessage: String? = null,
    @SerializedName("trace")
    @Expose
    val errorTrace: List<String>? = null
)
