/*
 * Defines Gson-serialized payloads for the schedule HTTP API: request bodies under Body, response
 * bodies under Response, and Model, the per-schedule record inside a download response. Only
 * fields marked @Expose are mapped, each to the snake_case JSON key named by @SerializedName.
 * Requests send points as coordinate arrays, while Model receives them as separate latitude and
 * longitude numbers. Model.toSchedule turns one downloaded record into the core RFSchedule,
 * parsing its day keys and time strings into the timeline.
 */
package com.lantetix.rf.entities.schedules

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.schedules.RFSchedule
import com.lantetix.core.services.providers.RFLog

/**
 * Classes that contain payloads for different API request and responses.
 */
class RFScheduleHttp {
    /**
     * Request bodies; Update carries the same fields as Create plus sched_id, which names the
     * schedule being changed.
     */
    class Body {
        class Download (@Expose @SerializedName("user_id") val userId: String)
        /**
         * schedule maps day keys to time strings, the same shape Model.toSchedule parses on the
         * way back; start_point and end_point are sent as coordinate arrays.
         */
        class Create (@Expose @SerializedName("user_id") val userId: String,
                      @Expose @SerializedName("region_code") val regionCode: String,
                      @Expose @SerializedName("sched_name") val scheduleName: String?,
                      @Expose @SerializedName("schedule") val schedules: Map<String, List<String>>,
                      @Expose @SerializedName("start_point") val depLatLng: DoubleArray,
                      @Expose @SerializedName("origin_address") val depAddress: String,
                      @Expose @SerializedName("end_point") val arvLatLng: DoubleArray,
                      @Expose @SerializedName("destination_address") val arvAddress: String)
        class Update (@Expose @SerializedName("user_id") val userId: String,
                      @Expose @SerializedName("region_code") val regionCode: String,
                      @Expose @SerializedName("sched_id") val scheduleId: String,
                      @Expose @SerializedName("sched_name") val scheduleName: String?,
                      @Expose @SerializedName("schedule") val schedules: Map<String, List<String>>,
                      @Expose @SerializedName("start_point") val depLatLng: DoubleArray,
                      @Expose @SerializedName("origin_address") val depAddress: String,
                      @Expose @SerializedName("end_point") val arvLatLng: DoubleArray,
                      @Expose @SerializedName("destination_address") val arvAddress: String)
        class Delete (@Expose @SerializedName("sched_id") val scheduleId: String)
    }


    /**
     * HTTP response body.
     */
    class Response {
        /**
         * data holds one Model per schedule returned for the user.
         */
        class Download (@Expose @SerializedName("status") val status: Boolean,
                        @Expose @SerializedName("message") val message: String,
                        @Expose @SerializedName("data") val schedules: List<Model>)
        class Create (@Expose @SerializedName("status") val status: Boolean,
                      @Expose @SerializedName("sched_id") val scheduleId: String)
        /**
         * The returned sched_id is read into newScheduleId, kept apart from the id sent in
         * Body.Update.
         */
        class Update (@Expose @SerializedName("status") val status: Boolean,
                      @Expose @SerializedName("sched_id") val newScheduleId: String)
        class Delete (@Expose @SerializedName("status") val status: Boolean)
    }


    /**
     * The schedule data transfer model (HTTP response part).
     */
    class Model (@Expose @SerializedName("sched_id") val scheduleId: String,
                 @Expose @SerializedName("sched_name") val scheduleName: String?,
                 @Expose @SerializedName("schedule") val schedules: Map<String, List<String>>,
                 @Expose @SerializedName("start_lat") val depLat: Double,
                 @Expose @SerializedName("start_lng") val depLng: Double,
                 @Expose @SerializedName("origin_address") val depAddress: String,
                 @Expose @SerializedName("end_lat") val arvLat: Double,
                 @Expose @SerializedName("end_lng") val arvLng: Double,
                 @Expose @SerializedName("destination_address") val arvAddress: String,
                 @Expose @SerializedName("available") val available: String,
                 @Expose @SerializedName("active") val isActive: Boolean) {


        /////////////
        /// APIs ///
        ////////////

        /**
         * To the core schedule entity.
         */
        fun toSchedule(): RFSchedule {
            // Coordinates and addresses are set before the timeline is parsed, so the schedule
            // still carries them if parsing fails below.
            val newSchedule =
                    RFSchedule(this.scheduleId,
                            this.scheduleName,
                            LatLng(this.depLat, this.depLng),
                            this.depAddress,
                            LatLng(this.arvLat, this.arvLng),
                            this.arvAddress)

            // map builds the whole list before putAll runs. One bad entry, such as a non-numeric
            // day key or a day with an empty time list, throws here, and then no day from this
            // record reaches the timeline; the error is only logged.
            try {
                newSchedule.timeline.putAll(this.schedules.entries.map {
                    // Keys "1" to "7" run from Monday to Sunday; any other integer, such as "0" or
                    // "8", also becomes SUNDAY.
                    Pair(when (it.key.toInt()) {
                        1 -> RFSchedule.WeekDay.MONDAY
                        2 -> RFSchedule.WeekDay.TUESDAY
                        3 -> RFSchedule.WeekDay.WEDNESDAY
                        4 -> RFSchedule.WeekDay.THURSDAY
                        5 -> RFSchedule.WeekDay.FRIDAY
                        6 -> RFSchedule.WeekDay.SATURDAY
                        7 -> RFSchedule.WeekDay.SUNDAY
                        else -> RFSchedule.WeekDay.SUNDAY
                    }, it.value.map { val hours = it.substringBefore(':', "0")
                        // Minutes are the text between the first and second colon: "08:30:00"
                        // gives "30", so the pair is (8, 30).
                        val minutes = it.substringAfter(':', "0").substringBefore(':', "0")
                        Pair(hours.toInt(), minutes.toInt())
                    }.first())
                })
            } catch (e: Throwable) { RFLog.e(javaClass.name, "toSchedule", e) }

            // Returned even when timeline parsing failed.
            return newSchedule
        }
    }
}
