package com.lantetix.rf.pages.schedule.one

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's geocoder service for the schedule tests: each point's address from [lines], the nearest one given. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        /** Known places: (latitude, longitude) to the address line the device gives for points near it. */
        val lines = LinkedHashMap<Pair<Double, Double>, String>()

        @JvmStatic
        @Implementation
        fun isPresent(): Boolean = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        lines.entries.minByOrNull { (point, _) -> Math.hypot(point.first - latitude, point.second - longitude) }
            ?.let { (point, line) -> listOf(Address(Locale.US).apply { setAddressLine(0, line); this.latitude = point.first; this.longitude = point.second }) }
            ?: listOf()
}
