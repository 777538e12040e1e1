/*
 * Gson model for a popup message whose trigger is login by default; two popups count as equal
 * whenever their message ids match.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeliverPopup(@Expose @SerializedName("message_id") val id: String = "keep_app_open",
                        @Expose @SerializedName("message_type") val type: String = "text",
                        @Expose @SerializedName("trigger") val trigger: String = "login",
                        @Expose @SerializedName("message") val message: String?,
                        @Expose @SerializedName("message_lang_id") val messageId: String? = null,
                        @Expose @SerializedName("time_out") val timeout: Long = 0L) {

    /**
     * Equality and hashCode use id only, so a set keeps one popup per id even when the texts
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeliverPopup

        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
