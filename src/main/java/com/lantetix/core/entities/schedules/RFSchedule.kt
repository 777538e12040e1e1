/*
 * Models a trip between a departure and an arrival point that runs either once at a fixed date or
 * weekly at one hour-and-minute slot per weekday. The Builder setters and applyChanges keep those
 * two modes exclusive. A mutable Builder collects edits and becomes a new schedule through
 * toSchedule or is merged into an existing one through applyChanges, while duplicate turns a
 * schedule back into a Builder. toCreateBody and toUpdateBody flatten the weekly slots into
 * weekday-number keys with formatted time strings, and getUpcomingObservable derives a display
 * label from the fixed date or from the next weekly slot.
 */
package com.lantetix.core.entities.schedules

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class RFSchedule(id: String, name: String?, depLatLng: LatLng, depAddress: String, arvLatLng: LatLng, arvAddress: String) {

    @Expose var id: String = id
    @Expose var name: String? = name
    @Expose var depLatLng: LatLng = depLatLng
    @Expose var depAddress: String = depAddress
    @Expose var arvLatLng: LatLng = arvLatLng
    @Expose var arvAddress: String = arvAddress
    /**
     * Weekly slots as (hour of day, minute) per WeekDay; map keys make it at most one slot per
     * day.
     */
    @Expose val timeline = HashMap<WeekDay, Pair<Int, Int>>(7)
    /**
     * One-off departure time; null means the schedule follows timeline instead.
     */
    @Expose var date: Date? = null

    /**
     * Only one-off schedules can expire, and the exact date instant already counts as expired;
     * weekly schedules always return false.
     */
    fun isExpired(): Boolean {
        val nowEpoch = System.currentTimeMillis()
        val scheduleDate = date
        return scheduleDate != null && nowEpoch - scheduleDate.time >= 0L
    }

    /**
     * Emits a label for the next departure, either one formatted string or, inside the last hour,
     * a countdown refreshed every 20 seconds until it reads "Expired".
     */
    fun getUpcomingObservable(): Observable<String> {
        return Observable.just(System.currentTimeMillis())
            .observeOn(Schedulers.io())
            .flatMap { nowEpoch ->
                val nowDay = nowEpoch / 86400000L
                // With no date and an empty timeline, getNextDate throws, and the exception
                // reaches subscribers as an error of the stream.
                val scheduleDate = date ?: getNextDate()
                val scheduleDay = scheduleDate.time / 86400000L
                val pattern = when {
                    scheduleDate.time < nowEpoch -> "\'Expired\'"
                    // More than six days ahead shows month, day and time.
                    scheduleDay - nowDay > 6 -> "MMM dd hh:mm a"
                    scheduleDay - nowDay > 1 -> "\'Next\' EEEE hh:mm a".let {
                        val nowCalendar = Calendar.getInstance()
                        val nowDOW = nowCalendar.get(Calendar.DAY_OF_WEEK)
                        val scheduleCalendar = Calendar.getInstance().apply { time = scheduleDate }
                        val scheduleDOW = scheduleCalendar.get(Calendar.DAY_OF_WEEK)
                        // Two to six days ahead: a weekday still to come this week shows its bare
                        // name, otherwise "Next" is prefixed; now Friday (6) and departure Monday
                        // (2) gives "Next Monday ...".
                        return@let if (nowDOW <= scheduleDOW) "EEEE hh:mm a" else "\'Next\' EEEE hh:mm a"
                    }
                    scheduleDay - nowDay > 0 -> "\'Tomorrow\' hh:mm a"
                    (scheduleDate.time - nowEpoch) / 3600000L > 0 -> "hh:mm a"
                    else -> null
                }

                // A null pattern means less than one hour remains, so a live countdown replaces
                // the fixed text.
                if (pattern != null) {
                    val simpleDateFormat = SimpleDateFormat(pattern, RFConstant.LOCALE)
                        .apply { timeZone = TimeZone.getDefault() }

                    Observable.just(simpleDateFormat.format(scheduleDate))
                } else {
                    // Tick count covers the remaining time; 5 minutes (300000 ms) gives 300000 /
                    // 20000 + 1 = 16 ticks at 0, 20, ... 300 seconds.
                    Observable.interval(0L, 20L, TimeUnit.SECONDS, Schedulers.io())
                        .take((scheduleDate.time - nowEpoch) / 20000L + 1L)
                        .map {
                            // Read from the clock on every tick, so late ticks do not drift the
                            // count.
                            val remainingMins =
                                (scheduleDate.time - System.currentTimeMillis()) / 60000L
                            // Integer division truncates: 90 seconds left gives 1 ("In 1 Minute"),
                            // under 60 seconds gives 0 ("Expired").
                            when {
                                remainingMins > 1 -> String.format("In %d Minutes", remainingMins)
                                remainingMins > 0 -> String.format("In %d Minute", remainingMins)
                                else -> "Expired"
                            }
                        }
                }
            }
    }

    /**
     * Returns the weekdays of this schedule whose slot falls within the other schedule's tolerance
     * window; empty timelines give an empty set.
     */
    fun getCommonDays(schedule: RFSchedule, toleranceInMin: Int): HashSet<WeekDay> {
        // Each slot becomes (mask - 1) * 86400 + hour * 60 + minute, widened by the tolerance and
        // clamped to [0, 519839]; Monday 8:30 with tolerance 15 gives 86910 and the window [86895,
        // 86925].
        val otherScheduleIntervals = schedule.timeline
            .map { (it.key.mask - 1) * 86400 + it.value.first * 60 + it.value.second }
            .map { originVal -> Pair((originVal - toleranceInMin).run { if (this > 0) this else 0 }, (originVal + toleranceInMin).run { if (this > 519839) 519839 else this }) }
            .toMutableList()

        val scheduleWeekdays = timeline
            .map { it.key to (it.key.mask - 1) * 86400 + it.value.first * 60 + it.value.second }

        return HashSet<WeekDay>().apply {
            // Every own slot is tested against every window; Monday 8:40 encodes to 86920, which
            // lies in the window above, so MONDAY is added, and the set drops repeats.
            scheduleWeekdays.forEach { (weekDay, timeInSecs) ->
                otherScheduleIntervals.forEach { (first, second) ->
                    if (timeInSecs in first..second) {
                        add(weekDay)
                    }
                }
            }
        }
    }

    /**
     * Copies only the non-null builder fields, so a null name cannot clear the current one.
     */
    fun applyChanges(builder: Builder): RFSchedule {
        if (builder.name != null) {
            name = builder.name
        }
        builder.depLatLng?.also { depLatLng = it }
        builder.depAddress?.also { depAddress = it }
        builder.arvLatLng?.also { arvLatLng = it }
        builder.arvAddress?.also { arvAddress = it }

        if (builder.date != null) {
            timeline.clear()
            date = builder.date
        }

        // Runs after the date branch, so a builder holding both a date and slots ends as weekly
        // with date null.
        if (builder.timeline.isNotEmpty()) {
            timeline.clear()
            date = null

            timeline.putAll(builder.timeline)
        }

        return this
    }

    /**
     * Unlike the Builder(from) constructor, this copies name as well.
     */
    fun duplicate(): Builder {
        return Builder().also { newBuilder ->
            newBuilder.name = name
            newBuilder.depLatLng = depLatLng
            newBuilder.depAddress = depAddress
            newBuilder.arvLatLng = arvLatLng
            newBuilder.arvAddress = arvAddress
            // Date is mutable, so it is cloned to keep later edits from reaching this schedule.
            newBuilder.date = date?.clone() as? Date

            newBuilder.timeline.putAll(timeline)
        }
    }

    /**
     * Each slot becomes one entry such as Monday 8:05 to "1" -> ["08:05:00.000Z"].
     */
    fun toUpdateBody(userId: String): RFScheduleHttp.Body.Update {
        val formattedTimeline = timeline.map {
            // Masks start at Sunday = 1, so mask - 1 gives Monday = 1 ... Saturday = 6, and
            // Sunday's 0 is sent as "7".
            val weekDayString = with(it.key.mask - 1) {
                if (this == 0) "7" else this.toString()
            }
            val averageTimeString = String.format(
                "%02d:%02d:00.000Z",
                it.value.first,
                it.value.second
            )
            weekDayString to listOf(averageTimeString)
        }.toMap()

        return RFScheduleHttp.Body.Update(
            userId,
            RFConstant.REGION,
            id,
            name,
            formattedTimeline,
            doubleArrayOf(depLatLng.latitude, depLatLng.longitude),
            depAddress,
            doubleArrayOf(arvLatLng.latitude, arvLatLng.longitude),
            arvAddress
        )
    }

    /**
     * For weekly schedules, picks the earliest slot after the current minute and builds its Date
     * in the default time zone.
     */
    private fun getNextDate(): Date {
        return this.date ?: run {
            val nowCalendar = Calendar.getInstance()
            val nowDOW = nowCalendar.get(Calendar.DAY_OF_WEEK)
            val nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY)
            val nowMin = nowCalendar.get(Calendar.MINUTE)

            // Ranks slots by mask * 10000 + hour * 100 + minute, e.g. Tuesday 7:45 gives 30745; a
            // slot at the current minute is not upcoming.
            val upcomingDay = timeline
                .filter { (it.key.mask > nowDOW) || (it.key.mask == nowDOW && it.value.first > nowHour) || (it.key.mask == nowDOW && it.value.first == nowHour && it.value.second > nowMin) }
                .minByOrNull { it.key.mask * 10000 + it.value.first * 100L + it.value.second }
            // With nothing left this week the earliest slot overall is used one week later; an
            // empty timeline throws here.
            val closestDay = upcomingDay
                ?: timeline.minByOrNull { it.key.mask * 10000 + it.value.first * 100L + it.value.second }!!

            // weekdays start with Sunday; without an upcoming slot this week, wrap to next week
            val weekDaysDifferent = (closestDay.key.mask + (if (upcomingDay != null) 0 else 7)) - nowDOW

            with(Calendar.getInstance()) {
                // Now Friday (6) with only a Monday (2) slot gives 2 + 7 - 6 = 3 days ahead;
                // seconds and milliseconds stay those of the current time.
                add(Calendar.MINUTE, weekDaysDifferent * 24 * 60)
                set(Calendar.HOUR_OF_DAY, closestDay.value.first)
                set(Calendar.MINUTE, closestDay.value.second)

                time
            }
        }
    }

    /**
     * Mutable draft of a schedule where every field may be unset until toSchedule or toCreateBody
     * checks it.
     */
    class Builder : Cloneable {
        var name: String? = null
        val timeline = HashMap<WeekDay, Pair<Int, Int>>(7)

        var depLatLng: LatLng? = null
        var depAddress: String? = null
        var arvLatLng: LatLng? = null
        var arvAddress: String? = null

        var date: Date? = null

        constructor() {
        }

        /**
         * Copies coordinates into new LatLng objects and the timeline into this map, but shares
         * the Date object and leaves name unset.
         */
        constructor(from: RFSchedule?) : this() {
            if(from != null) {
                depLatLng = LatLng(from.depLatLng.latitude, from.depLatLng.longitude)
                depAddress = from.depAddress

                arvLatLng = LatLng(from.arvLatLng.latitude, from.arvLatLng.longitude)
                arvAddress = from.arvAddress

                date = from.date
                timeline.putAll(from.timeline)
            }
        }

        fun name(name: String?): Builder {
            this.name = name
            return this
        }

        fun setDeparture(latLng: LatLng, address: String): Builder {
            depLatLng = latLng
            depAddress = address
            return this
        }

        fun setArrival(latLng: LatLng, address: String): Builder {
            arvLatLng = latLng
            arvAddress = address
            return this
        }

        /**
         * Choosing a one-off date drops all weekly slots.
         */
        fun setSchedule(date: Date): Builder {
            timeline.clear()
            this.date = date

            return this
        }

        /**
         * Setting a weekly slot drops any one-off date and replaces an earlier slot for the same
         * day.
         */
        fun setSchedule(dayOfWeek: WeekDay, hourOfDay: Int, minutes: Int): Builder {
            date = null
            timeline[dayOfWeek] = hourOfDay to minutes
            return this
        }

        fun clearSchedule(dayOfWeek: WeekDay): Builder {
            timeline.remove(dayOfWeek)
            return this
        }

        /**
         * Exchanges departure and arrival and returns the new (departure, arrival) addresses.
         */
        fun swapAddress(): Pair<String?, String?> {
            val swapDepLatLng = depLatLng
            val swapDepAddress = depAddress

            depLatLng = arvLatLng
            depAddress = arvAddress
            arvLatLng = swapDepLatLng
            arvAddress = swapDepAddress

            return depAddress to arvAddress
        }

        /**
         * New LatLng objects and a separate timeline map; the Date object is shared with this
         * builder.
         */
        public override fun clone(): Builder {
            return Builder().also { newBuilder ->
                newBuilder.name = name
                newBuilder.depLatLng = if(depLatLng == null) null else LatLng(depLatLng!!.latitude, depLatLng!!.longitude)
                newBuilder.depAddress = depAddress
                newBuilder.arvLatLng = if(arvLatLng == null) null else LatLng(arvLatLng!!.latitude, arvLatLng!!.longitude)
                newBuilder.arvAddress = arvAddress
                newBuilder.date = date

                newBuilder.timeline.putAll(timeline)
            }
        }

        /**
         * The new schedule shares the builder's Date object and gets its own copy of the timeline
         * map.
         */
        fun toSchedule(id: String): RFSchedule {
            // NPE if depLatLng, depAddress, arvLatLng or arvAddress is null
            return RFSchedule(id, name, depLatLng!!, depAddress!!, arvLatLng!!, arvAddress!!).apply {
                date = this@Builder.date
                timeline.putAll(this@Builder.timeline)
            }
        }

        /**
         * Checks departure before arrival, so the departure message wins when both are missing;
         * the timeline is formatted as in toUpdateBody.
         */
        @Throws(DataDoNotExistException::class)
        fun toCreateBody(userId: String): RFScheduleHttp.Body.Create {
            if(depLatLng == null || depAddress == null) {
                throw DataDoNotExistException("Departure Address is incorrect")
            } else if(arvLatLng == null || arvAddress == null) {
                throw DataDoNotExistException("Arrival Address is incorrect")
            }

            val formattedTimeline = timeline.map {
                val weekDayString = with(it.key.mask - 1) {
                    if (this == 0) "7" else this.toString()
                }
                val averageTimeString = String.format(
                    "%02d:%02d:00.000Z",
                    it.value.first,
                    it.value.second
                )
                weekDayString to listOf(averageTimeString)
            }.toMap()

            return RFScheduleHttp.Body.Create(
                userId,
                RFConstant.REGION,
                name,
                formattedTimeline,
                doubleArrayOf(depLatLng!!.latitude, depLatLng!!.longitude),
                depAddress!!,
                doubleArrayOf(arvLatLng!!.latitude, arvLatLng!!.longitude),
                arvAddress!!
            )
        }
    }

    /**
     * Masks match java.util.Calendar DAY_OF_WEEK values (Sunday = 1 to Saturday = 7), which
     * getNextDate compares against directly.
     */
    enum class WeekDay(val mask: Int) {
        SUNDAY(1),
        MONDAY(2),
        TUESDAY(3),
        WEDNESDAY(4),
        THURSDAY(5),
        FRIDAY(6),
        SATURDAY(7)
    }
}
