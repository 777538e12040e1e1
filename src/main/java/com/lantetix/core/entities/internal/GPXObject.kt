/*
 * Builds a GPX 1.1 document in memory and writes it to a file. The setters each replace one part
 * of the state: metadata fields, tracks keyed by name, or the waypoint list. Each setter returns
 * the same instance, so calls can be chained. saveToFile then rebuilds the root tag from that
 * state in a fixed order (metadata with the save time, then tracks, then waypoints). Because the
 * root is rebuilt on every save, the setters and saves can run in any order and repeat.
 */
package com.lantetix.core.entities.internal

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.lantetix.core.entities.trip.RoutePoint
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.isMockedLocation
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("unused", "MemberVisibilityCanBePrivate")
class GPXObject {

    private val mainObj = XMLTag("gpx")

    private val metaObj = XMLTag("metadata")

    private var metaFields = listOf<XMLTag>()

    private val wptsObj = arrayListOf<XMLTag>()

    private val trksObj = hashMapOf<String, XMLTag>()

    /**
     * Formats times in UTC with a literal Z suffix. Note that SimpleDateFormat is not thread-safe,
     * and this one instance is shared by all setters and saves.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", RFConstant.LOCALE).apply { timeZone = TimeZone.getTimeZone("UTC") }

    init {
        mainObj.setAttributes(
                "xmlns" to "http://www.topografix.com/GPX/1/1",
                "version" to "1.1",
                "creator" to "Example Tracks Co."
        )
    }

    /**
     * Clears metaObj here as well as keeping metaFields, because saveToFile rebuilds metaObj from
     * metaFields alone.
     */
    fun setMetaData(name: String, desc: String, author: String): GPXObject { metaObj.clearChildren(); metaFields = listOf(XMLTag("name", name), XMLTag("desc", desc), XMLTag("author", author)); metaObj.addChildren(metaFields); return this }

    fun setTrackSegment(locations: List<Location>): GPXObject { return setTrackSegment(null, locations) }
    fun setTrackSegment(name: String?, locations: List<Location>): GPXObject {
        // A null name maps to the key "", so a second unnamed segment replaces the first unnamed
        // one instead of adding a track.
        val nm = name ?: ""
        trksObj.remove(nm)
        val children = locations.map {
            // Bearing and speed use Locale.US with two decimals, so 12.3 becomes "12.30" with a
            // dot whatever the device locale.
            return@map XMLTag("trkpt").setAttribute("lat", it.latitude).setAttribute("lon", it.longitude).addChildren(
                    XMLTag("fix", "2d"),
                    XMLTag("time", dateFormatter.format(Date(it.time))),
                    XMLTag("magvar", String.format(Locale.US, "%.2f", it.bearing)),
                    XMLTag("speed", String.format(Locale.US, "%.2f", it.speed)),
                    XMLTag("src", if (it.isMockedLocation()) "Mocked ${it.provider}" else it.provider ?: ""))
        }
        // trksObj is a HashMap, so when several tracks are saved their order in the file is not
        // defined.
        trksObj[nm] = XMLTag("trk").addChildren(
                XMLTag("name", name ?: ""),
                XMLTag("trkseg").addChildren(children))
        return this
    }

    /**
     * Replaces any earlier waypoints from either overload, and each point's events are written as
     * a JSON string in desc.
     */
    fun setWaypoints(routes: List<RoutePoint>): GPXObject {
        val gson = Gson()
        wptsObj.clear()
        wptsObj.addAll(
                routes.mapIndexed { index, it ->
                    return@mapIndexed XMLTag("wpt").setAttribute("lat", it.latitude).setAttribute("lon", it.longitude).addChildren(
                            XMLTag("name", "Event $index"),
                            XMLTag("fix", "2d"),
                            XMLTag("time", dateFormatter.format(Date(it.timeInSec * 1000))),
                            XMLTag("magvar", String.format(Locale.US, "%.2f", it.bearing)),
                            XMLTag("speed", String.format(Locale.US, "%.2f", it.speed)),
                            XMLTag("desc", gson.toJson(it.events))
                    )
                }
        )
        return this
    }

    /**
     * Builds the same point fields as setTrackSegment but writes them as numbered waypoints,
     * replacing the current list.
     */
    fun setWaypoints(locations: List<Location>, ar: Boolean): GPXObject {
        val children = locations.mapIndexed { index, it ->
            return@mapIndexed XMLTag("wpt").setAttribute("lat", it.latitude).setAttribute("lon", it.longitude).addChildren(
                    XMLTag("name", "Waypoint $index"),
                    XMLTag("fix", "2d"),
                    XMLTag("time", dateFormatter.format(Date(it.time))),
                    XMLTag("magvar", String.format(Locale.US, "%.2f", it.bearing)),
                    XMLTag("speed", String.format(Locale.US, "%.2f", it.speed)),
                    XMLTag("src", if (it.isMockedLocation()) "Mocked ${it.provider}" else it.provider ?: ""))
        }
        wptsObj.clear()
        wptsObj.addAll(children)
        return this
    }

    /**
     * Returns the result of mainObj.saveToFile for the given file and override flag.
     */
    fun saveToFile(file: File, override: Boolean): Boolean {
        val now = dateFormatter.format(Date())
        mainObj.clearChildren()
        // Clearing both tags first stops repeated saves from stacking extra metadata, time or
        // track children onto the root.
        metaObj.clearChildren()
        metaObj.addChildren(metaFields)
        mainObj.addChildren(
                metaObj.addChildren(XMLTag("time", now))
        )
        mainObj.addChildren(trksObj.values)
        mainObj.addChildren(wptsObj)
        return mainObj.saveToFile(file, override)
    }

    fun saveToFile(context: Context): File? {
        // Names the file after the current time in milliseconds inside the app cache directory.
        val file = File(context.cacheDir, "${System.currentTimeMillis()}.gpx")
        // On a failed write, any partial file is deleted and null is returned, so callers get
        // either a written file or nothing.
        if (!saveToFile(file, true)) {
            if (file.exists()) {
                file.delete()
            }
            return null
        }
        return file
    }

}
