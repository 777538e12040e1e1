/*
 * Gson models for an image comparison call: the request sends source and target image data as
 * strings, and the response returns a match flag and a confidence.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AWSRecognitionHttp {
    data class Body(@Expose @SerializedName("source_imageData") var pic0: String,
                    @Expose @SerializedName("target_imageData") var pic1: String)

    data class Response(@Expose @SerializedName("result") val isSame: Boolean,
                        @Expose @SerializedName("confidence") val similarity: Double)
}
