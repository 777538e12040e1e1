/*
 * Gson request and response shapes for uploading a push token: the body sends token, user id,
 * active flag and device id, plus the device maker, model, OS type and SDK level read from
 * android.os.Build when the object is built, and the response is a single status flag.
 */
package com.lantetix.rf.entities.user

import android.os.Build

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCMHttp {

    class Body {
        data class UploadFCMToken(
            @Expose
            @SerializedName(value = "fcm_token")
            val fcmToken: String,
            @Expose
            @SerializedName(value = "user_id")
            val userId: String,
            @Expose
            @SerializedName(value = "active")
            val isActive: Boolean,
            @Expose
            @SerializedName(value = "device_id")
            val deviceId: String
        ) {

            @Expose
            @SerializedName(value = "manufacturer")
            val manufacture: String = Build.MANUFACTURER

            @Expose
            @SerializedName(value = "model")
            val model: String = Build.MODEL

            @Expose
            @SerializedName(value = "os_type")
            val osType: String = "android"

            @Expose
            @SerializedName(value = "os_version")
            val osVersion: String = Build.VERSION.SDK_INT.toString()
        }
    }

    class Response {
        data class UploadFCMToken(
            @Expose
            @SerializedName(value = "status")
            val status: Boolean
        )

    }
}
