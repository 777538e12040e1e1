/*
 * Holds Gson-mapped request and reply shapes keyed by the SerializedName JSON fields: a
 * transponder id and email are sent, and a status flag and nullable message come back.
 */
package com.lantetix.core.entities.localized

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UTHttp {

    class Body {

        data class ExpressPass(@Expose @SerializedName("transponder_id") val epId: String,
                               @Expose @SerializedName("email_id") var email: String)
    }

    class Response {

        data class ExpressPass(@Expose @SerializedName("status") val status: Boolean,
                               @Expose @SerializedName("message") val message: String?)
    }
}
