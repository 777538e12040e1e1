/*
 * Defines Gson-mapped JSON shapes for creating, downloading, updating and deleting schedules, and
 * turns downloaded entries into RFSchedule objects. Request bodies send start and end points as
 * double arrays. The downloaded Model carries them as separate latitude and longitude fields
 * instead. Model.toSchedule rebuilds LatLng values from those fields and fills the schedule's
 * timeline from the day-keyed map of time strings.
 */
package com.lantetix.core.entities.schedules

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.services.providers.RFLog

class RFScheduleHttp {

    class Body {

        /**
         * The schedule map and addresses are sent as given; Update carries the same fields plus
         * sched_id.
         */
        class Create(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("region_code") val regionCode: String,
            @Expose @SerializedName("sched_name") val scheduleName: String?,
            @Expose @SerializedName("schedule") val schedules: Map<String, List<String>>,
            @Expose @SerializedName("start_point") val depLatLng: DoubleArray,
            @Expose @SerializedName("origin_address") val depAddress: String,
            @Expose @SerializedName("end_point") val arvLatLng: DoubleArray,
            @Expose @SerializedName("destination_address") val arvAddress: String)

        class Download(@Expose @SerializedName("user_id") val userId: String)

        class Update(
            @Expose @SerializedName("user_id") val userId: String,
            @Expose @SerializedName("region_code") val regionCode: String,
            @Expose @SerializedName("sched_id") val scheduleId: String,
            @Expose @SerializedName("sched_name") val scheduleName: String?,
            @Expose @SerializedName("schedule") val schedules: Map<String, List<String>>,
            @Expose @SerializedName("start_point") val depLatLng: DoubleArray,
            @Expose @SerializedName("origin_address") val depAddress: String,
            @Expose @SerializedName("end_point") val arvLatLng: DoubleArray,
            @Expose @SerializedName("destination_address") val arvAddress: String)

        class Delete(@Expose @SerializedName("sched_id") val scheduleId: String)
    }

    class Response {

        class Create(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("sched_id") val scheduleId: String)

        class Update(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("sched_id") val newScheduleId: String)

        class Download(
            @Expose @SerializedName("status") val status: Boolean,
            @Expose @SerializedName("message") val message: String,
            @Expose @SerializedName("data") val schedules: List<Model>)

        class Delete(@Expose @SerializedName("status") val status: Boolean)
    }

    /**
     * Coordinates arrive as separate lat and lng doubles and available as a string; toSchedule
     * passes neither available nor isActive to RFSchedule.
     */
    class Model(
        @Expose @SerializedName("sched_id") val scheduleId: String,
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

        // On a malformed entry the error is logged and the schedule is returned without a timeline
        fun toSchedule(): RFSchedule {
            val sched = RFSchedule(scheduleId, scheduleName,
                LatLng(depLat, depLng), depAddress,
                LatLng(arvLat, arvLng), arvAddress)
            // map is inline, so the return inside the catch leaves toSchedule itself and putAll
            // never runs; one bad day leaves the whole timeline empty.
            sched.timeline.putAll(this.schedules.map {
                try {
                    // Keys 1 to 6 map to Monday through Saturday, and any other number, such as 0
                    // or 7, maps to Sunday; a non-numeric key throws NumberFormatException and
                    // ends in the catch.
                    val weekday = when(it.key.toInt()){
                        1 -> RFSchedule.WeekDay.MONDAY
                        2 -> RFSchedule.WeekDay.TUESDAY
                        3 -> RFSchedule.WeekDay.WEDNESDAY
                        4 -> RFSchedule.WeekDay.THURSDAY
                        5 -> RFSchedule.WeekDay.FRIDAY
                        6 -> RFSchedule.WeekDay.SATURDAY
                        else -> RFSchedule.WeekDay.SUNDAY
                    }
                    // "HH:mm[:ss]" -> (hour, minute); only the first time of each day is kept
                    val time = it.value.map {
                        // For "08:30:15", hh is 8 and mm is the text between the first and second
                        // colon, 30; a non-numeric part throws and is caught below.
                        val hh = it.substringBefore(':', "0").toInt()
                        val mm = it.substringAfter(':', "0").substringBefore(':', "0").toInt()
                        return@map hh to mm
                    }.first()
                    // Reaching this line means the day's list was non-empty, since .first() throws
                    // NoSuchElementException on an empty list and that also goes to the catch.
                    weekday to time
                }catch (e: Throwable){
                    RFLog.e(javaClass.name, "toSchedule", e)
                    return sched
                }
            })
            return sched
        }
    }
}
