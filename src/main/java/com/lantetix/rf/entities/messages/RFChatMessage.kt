/*
 * Chat message model for Gson, written under snake_case names; only @Expose fields are included
 * when Gson is configured to honor that annotation. Each instance records its own creation time
 * and a fresh random messageId, so neither value comes from the constructor arguments.
 */
package com.lantetix.rf.entities.messages

import android.os.Build
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.time.Clock
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID

/**
 * A chat message.
 */
class RFChatMessage(
    @Expose
    @SerializedName("sender_id")
    val senderId: String,

    @Expose
    @SerializedName("type")
    var type: Int,

    // Can be string or something like image's link.
    @Expose
    @SerializedName("content")
    var contentRaw: String,

    @Expose
    @SerializedName("location")
    var location: LatLng? = null

) {
    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2
        const val TYPE_LATLNG = 3
    }

    // TS in milliseconds
    @Expose
    @SerializedName("timestamp_gmt")
    val timestampGMT: Long = TimeZone.getDefault().run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Clock.system(toZoneId()).millis()
        } else {
            Calendar.getInstance(this).time.time
        }
    }

    // Message Id
    @Expose
    @SerializedName("message_id")
    val messageId: String = UUID.randomUUID().toString()

}
