/*
 * Gson models for the feedback-report call. Body describes the report, the device, the region
 * settings and the attachment file names. Response returns the report id, a bucket name and one
 * upload key for each attachment kind. The two nested RequestCredit classes each carry a trip id,
 * and the one inside Response also carries a message.
 */
package com.lantetix.rf.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.asset.RFRegionConfigs

class RFFeedbackHttp {
    // report id with the upload locations of its attachments
    class Response (
        @Expose @SerializedName("bug_id")
        val bugId: String,
        @Expose @SerializedName("bucket_name")
        val bucketName: String,
        @Expose @SerializedName("upload_image_key")
        val imageDir: String,
        @Expose @SerializedName("upload_video_key")
        val videoDir: String,
        @Expose @SerializedName("upload_gpx_key")
        val gpxDir: String,
        @Expose @SerializedName("upload_log_key")
        val logDir: String) {
        class RequestCredit (
            @Expose @SerializedName("trip_id")
            val tripId: String,
            @Expose @SerializedName("message")
            val message: String
        )
    }
    /**
     * appVersion and osVersion are Floats, so Gson writes them as JSON numbers rather than
     * strings.
     */
    class Body (
        @Expose @SerializedName("type")
        val reportType: String,
        @Expose @SerializedName("report_from")
        val reportFrom:String,
        @Expose @SerializedName("contact_email")
        val contactEmail: String,
        @Expose @SerializedName("description")
        val description:String,
        @Expose @SerializedName("app_version")
        val appVersion:Float,
        @Expose @SerializedName("language_code")
        val languageCode:String,
        @Expose @SerializedName("manufacture")
        val manufacture: String,
        @Expose @SerializedName("model")
        val model: String,
        @Expose @SerializedName("os_type")
        val osType: String,
        @Expose @SerializedName("os_version")
        val osVersion:Float,
        @Expose @SerializedName("region_code")
        val regionCode:String,
        @Expose @SerializedName("region_config")
        val regionConfig: RFRegionConfigs,
        @Expose @SerializedName("attachments")
        val attachmentInfo: AttachmentInfo
    ) {
        class RequestCredit (
            @Expose @SerializedName("trip_id")
            val tripId: String
        )
    }

    /**
     * Although the keys end in count, each field is a list of file names, which Gson writes as a
     * JSON array.
     */
    class AttachmentInfo (
        @Expose @SerializedName("image_count")
        val imageNames:List<String>,
        @Expose @SerializedName("video_count")
        val videoNames:List<String>,
        @Expose @SerializedName("gpx_count")
        val gpxNames:List<String>,
        @Expose @SerializedName("log_count")
        val logNames:List<String>
    )
}
