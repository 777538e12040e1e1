/*
 * Builds a Gson that reads and writes only fields marked with @Expose, and registers one adapter
 * for each of several Android and map types. Each adapter maps its type to a compact JSON form: a
 * string for Uri, RFSize and Bitmap, and an object for LatLng, Location and RFLocation. The two
 * location adapters share the same key names and defaults. Values that the platform offers only on
 * newer API levels are written and restored only when the running SDK supports them, so JSON
 * written on an older device lacks those keys.
 */
package com.lantetix.core.services.providers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.geograph.RFLocation
import java.io.ByteArrayOutputStream

/**
 * Holds no state; create() builds a new Gson on each call, so callers decide whether to keep and
 * share the instance.
 */
object GsonProvider {

    fun create(): Gson {
        return GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(
                Uri::class.java,
                UriAdapter()
            )
            .registerTypeAdapter(
                RFSize::class.java,
                RFSizeAdapter()
            )
            .registerTypeAdapter(
                LatLng::class.java,
                LatLngAdapter()
            )
            .registerTypeAdapter(
                Bitmap::class.java,
                BitmapAdapter()
            )
            .registerTypeAdapter(
                Location::class.java,
                LocationAdapter()
            )
            .registerTypeAdapter(
                RFLocation::class.java,
                RFLocationAdapter()
            )
            .serializeSpecialFloatingPointValues()
            .create()
    }

    /**
     * Stores a Uri as its string form and rebuilds it with Uri.parse. A null Uri reaches
     * value(String) as null, which JsonWriter writes as JSON null.
     */
    class UriAdapter : TypeAdapter<Uri>() {
        override fun write(out: JsonWriter?, value: Uri?) {
            out?.value(value?.toString())
        }

        override fun read(reader: JsonReader?): Uri? {
            return reader?.nextString()?.let {
                Uri.parse(it)
            }
        }
    }

    /**
     * Encodes a size as one string of width, 'x' and height; for example, width 640 and height 480
     * become "640x480".
     */
    class RFSizeAdapter : TypeAdapter<RFSize>() {
        override fun write(out: JsonWriter?, value: RFSize?) {
            out?.value("${value?.width}x${value?.height}")
        }

        /**
         * Splits the string at the first 'x', so "640x480" gives 640 and 480. If either side is
         * not an integer, as in "640xabc", the result is null. A string with no 'x', such as
         * "640", gives 640 for both sides, because substringBefore and substringAfter each return
         * the whole string when the separator is missing.
         */
        override fun read(reader: JsonReader?): RFSize? {
            val value = reader?.nextString()
            val width = value?.substringBefore('x')?.toIntOrNull()
            val height = value?.substringAfter('x')?.toIntOrNull()
            return if (width != null && height != null)
                RFSize(
                    width = width,
                    height = height
                )
            else null
        }
    }

    /**
     * Writes a LatLng as an object with "lat" and "lng" keys, or as JSON null for a null value.
     */
    class LatLngAdapter : TypeAdapter<LatLng>() {
        override fun write(out: JsonWriter?, value: LatLng?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            out?.beginObject()
            out?.name("lat")
            out?.value(value?.latitude)
            out?.name("lng")
            out?.value(value?.longitude)
            out?.endObject()
        }

        /**
         * Reads an object whose keys may come in any order. Longitude is accepted under "lon",
         * "long" or "lng", and any other key is skipped, so extra fields do not break parsing.
         */
        override fun read(reader: JsonReader?): LatLng? {
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return null
            }
            reader?.beginObject()
            var lat = Double.MAX_VALUE
            var lon = Double.MAX_VALUE
            while (reader?.hasNext() == true) {
                // Inside an object, hasNext() being true means the next token is a name. A
                // non-name token would map to the empty key and fall through to skipValue.
                val name = if (reader.peek() == JsonToken.NAME) reader.nextName() else ""
                when(name) {
                    "lat" -> {
                        // The peek() result is unused. nextDouble also accepts a quoted number
                        // such as "12.5", so string-encoded coordinates parse too.
                        reader.peek()
                        lat = reader.nextDouble()
                    }
                    "lon", "long", "lng" -> {
                        reader.peek()
                        lon = reader.nextDouble()
                    }
                    else -> reader.skipValue()
                }
            }
            // endObject runs in also, after the LatLng is built, so the reader is past the closing
            // brace when the value is returned to Gson.
            return LatLng(lat, lon)
                .also {
                    reader?.endObject()
                }
        }
    }

    /**
     * Stores a bitmap as a JPEG data URI at quality 100 so that it fits in a JSON string. JPEG is
     * lossy and has no alpha channel, so a round trip does not keep exact pixels or transparency.
     */
    class BitmapAdapter : TypeAdapter<Bitmap>() {
        override fun write(out: JsonWriter?, value: Bitmap?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            val stream = ByteArrayOutputStream()
            value?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            // NO_WRAP keeps the Base64 text on one line, so the JSON string holds no embedded
            // newlines.
            val data = Base64.encodeToString(stream.toByteArray(),Base64.NO_WRAP)
            out?.value("data:image/jpeg;base64,$data")
        }

        /**
         * Removes the data URI prefix written above if it is present; removePrefix leaves other
         * strings unchanged, so bare Base64 is decoded as a whole.
         */
        override fun read(reader: JsonReader?): Bitmap {
            val data = reader?.nextString()?.removePrefix("data:image/jpeg;base64,")
            val picture = Base64.decode(data, Base64.NO_WRAP)
            return BitmapFactory.decodeByteArray(picture, 0, picture.size)
        }
    }

    /**
     * Writes a flat object. Provider, latitude, longitude and elapsed_realtime_nanos are written
     * for any non-null value. Each optional reading is written only when the Location reports
     * having it, so a reader can tell an absent value from zero.
     */
    class LocationAdapter : TypeAdapter<Location>() {
        override fun write(out: JsonWriter?, value: Location?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            out?.beginObject()
            out?.name("provider")
            out?.value(value?.provider)
            out?.name("latitude")
            out?.value(value?.latitude)
            out?.name("longitude")
            out?.value(value?.longitude)
            if (value?.hasAccuracy() == true) {
                out?.name("accuracy")
                out?.value(value.accuracy)
            }
            if (value?.hasBearing() == true) {
                out?.name("bearing")
                out?.value(value.bearing)
            }
            // bearingAccuracyDegrees and hasBearingAccuracy exist only from API 26 (O), so this
            // SDK check keeps them from being called on older devices.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (value?.hasBearingAccuracy() == true) {
                    out?.name("bearing_accuracy")
                    out?.value(value.bearingAccuracyDegrees)
                }
            }
            if (value?.hasSpeed() == true) {
                out?.name("speed")
                out?.value(value.speed)
            }
            // Speed accuracy has the same API 26 requirement as bearing accuracy.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (value?.hasSpeedAccuracy() == true) {
                    out?.name("speed_accuracy")
                    out?.value(value.speedAccuracyMetersPerSecond)
                }
            }
            out?.name("elapsed_realtime_nanos")
            out?.value(value?.elapsedRealtimeNanos)
            // Elapsed realtime uncertainty exists only from API 29 (Q).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if(value?.hasElapsedRealtimeUncertaintyNanos() == true) {
                    out?.name("elapsed_realtime_uncertainty_nanos")
                    out?.value(value.elapsedRealtimeUncertaintyNanos)
                }
            }
            if (value?.hasAltitude() == true) {
                out?.name("altitude")
                out?.value(value.altitude)
            }
            // Vertical accuracy is written only when present, on API 26 or higher.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && value?.hasVerticalAccuracy() == true) {
                out?.name("altitude_accuracy")
                out?.value(value.verticalAccuracyMeters)
            }
            // isMock exists from API 31 (S). From that level it is written even when false, while
            // older devices omit the key entirely.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                out?.name("is_mock")
                out?.value(value?.isMock)
            }
            out?.endObject()
        }

        /**
         * Each field starts at a sentinel that marks it as not read: NaN for the optional numbers,
         * "passive" for the provider, 0 for elapsed time and false for is_mock. Keys may come in
         * any order, and unknown keys are skipped.
         */
        override fun read(reader: JsonReader?): Location? {
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return null
            }
            var provider = "passive"
            var latitude = Double.NaN
            var longitude = Double.NaN
            var accuracy = Float.NaN
            var bearing = Float.NaN
            var bearingAccuracy = Float.NaN
            var speed = Float.NaN
            var speedAccuracy = Float.NaN
            var elapsedRealtimeNanos = 0L
            var elapsedRealtimeUncertaintyNanos = Double.NaN
            var altitude = Double.NaN
            var altitudeAccuracy = Float.NaN
            var isMock = false

            reader?.beginObject()
            while (reader?.hasNext() == true) {
                // Inside an object, hasNext() being true means a name comes next; the empty-string
                // branch only routes an unexpected token to skipValue.
                val name = if (reader.peek() == JsonToken.NAME) reader.nextName() else ""
                when(name) {
                    "provider" -> {
                        reader.peek()
                        provider = reader.nextString()
                    }
                    "latitude" -> {
                        reader.peek()
                        latitude = reader.nextDouble()
                    }
                    "longitude" -> {
                        reader.peek()
                        longitude = reader.nextDouble()
                    }
                    "accuracy" -> {
                        reader.peek()
                        // Float fields are read as double and then narrowed with toFloat to match
                        // the Location setters. For example, 3.25 stays 3.25f, while very large
                        // values become Float.POSITIVE_INFINITY, which the finite checks below
                        // then drop.
                        accuracy = reader.nextDouble().toFloat()
                    }
                    "bearing" -> {
                        reader.peek()
                        bearing = reader.nextDouble().toFloat()
                    }
                    "bearing_accuracy" -> {
                        reader.peek()
                        bearingAccuracy = reader.nextDouble().toFloat()
                    }
                    "speed" -> {
                        reader.peek()
                        speed = reader.nextDouble().toFloat()
                    }
                    "speed_accuracy" -> {
                        reader.peek()
                        speedAccuracy = reader.nextDouble().toFloat()
                    }
                    "elapsed_realtime_nanos" -> {
                        reader.peek()
                        // nextLong accepts an integral JSON number or numeric string, such as
                        // 123456789. A fractional value makes it throw instead of truncating.
                        elapsedRealtimeNanos = reader.nextLong()
                    }
                    "elapsed_realtime_uncertainty_nanos" -> {
                        reader.peek()
                        elapsedRealtimeUncertaintyNanos = reader.nextDouble()
                    }
                    "altitude" -> {
                        reader.peek()
                        altitude = reader.nextDouble()
                    }
                    "altitude_accuracy" -> {
                        reader.peek()
                        altitudeAccuracy = reader.nextDouble().toFloat()
                    }
                    "is_mock" -> {
                        reader.peek()
                        isMock = reader.nextBoolean()
                    }
                    else -> reader.skipValue()
                }
            }

            // Latitude and longitude are required: if either key is missing, its NaN sentinel
            // makes this throw NumberFormatException before the Location is returned. Each
            // optional value is passed to its setter only when it is finite. Because a setter call
            // is what marks that value as present on the Location, skipping a NaN sentinel leaves
            // the reading absent.
            return Location(provider).apply {
                if (latitude.isNaN()) throw NumberFormatException("latitude is not a number")
                else this.latitude = latitude
                if (longitude.isNaN()) throw NumberFormatException("longitude is not a number")
                else this.longitude = longitude
                if (!altitude.isInfinite() && !altitude.isNaN()) {
                    this.altitude = altitude
                }
                if(!accuracy.isInfinite() && !accuracy.isNaN()) {
                    this.accuracy = accuracy
                }
                if (!bearing.isInfinite() && !bearing.isNaN()) {
                    this.bearing = bearing
                }
                if (!bearingAccuracy.isInfinite() && !bearingAccuracy.isNaN()) {
                    // Setters for API 26 values are skipped on older devices, so bearing accuracy
                    // read from JSON is dropped there.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.bearingAccuracyDegrees = bearingAccuracy
                    }
                }
                if (!speed.isInfinite() && !speed.isNaN()) {
                    this.speed = speed
                }
                if (!speedAccuracy.isInfinite() && !speedAccuracy.isNaN()) {
                    if (!speedAccuracy.isInfinite() && !speedAccuracy.isNaN()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            this.speedAccuracyMetersPerSecond = speedAccuracy
                        }
                    }
                }
                // elapsedRealtimeNanos is assigned in all cases, so a payload without that key
                // yields 0.
                this.elapsedRealtimeNanos = elapsedRealtimeNanos
                if (!elapsedRealtimeUncertaintyNanos.isInfinite() && !elapsedRealtimeUncertaintyNanos.isNaN()) {
                    // The uncertainty setter exists only from API 29 (Q); below that level the
                    // parsed value is discarded.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        this.elapsedRealtimeUncertaintyNanos = elapsedRealtimeUncertaintyNanos
                    }
                }
                if(!altitude.isInfinite() && !altitude.isNaN()) {
                    this.altitude = altitude
                }
                if(!altitudeAccuracy.isInfinite() && !altitudeAccuracy.isNaN()) {
                    // Vertical accuracy is restored under the "altitude_accuracy" key that the
                    // writer uses, and only on API 26 or higher.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.verticalAccuracyMeters = altitudeAccuracy
                    }
                }

                // Below API 31 (S) the parsed is_mock value is discarded, matching the writer,
                // which omits it there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    this.isMock = isMock
                }
            }
                .also {
                    // endObject is called after every field is applied, so the reader sits past
                    // the closing brace when Gson resumes with the enclosing value.
                    reader?.endObject()
                }
        }
    }

    /**
     * Writes through RFLocation's own accessors but uses exactly the key names, order and SDK
     * gates of LocationAdapter.write, so JSON from either writer has the same shape.
     */
    class RFLocationAdapter : TypeAdapter<RFLocation>() {
        override fun write(out: JsonWriter?, value: RFLocation?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            out?.beginObject()
            out?.name("provider")
            out?.value(value?.provider)
            out?.name("latitude")
            out?.value(value?.latitude)
            out?.name("longitude")
            out?.value(value?.longitude)
            if (value?.hasAccuracy() == true) {
                out?.name("accuracy")
                out?.value(value.accuracy)
            }
            if (value?.hasBearing() == true) {
                out?.name("bearing")
                out?.value(value.bearing)
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (value?.hasBearingAccuracy() == true) {
                    out?.name("bearing_accuracy")
                    out?.value(value.bearingAccuracyDegrees)
                }
            }
            if (value?.hasSpeed() == true) {
                out?.name("speed")
                out?.value(value.speed)
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (value?.hasSpeedAccuracy() == true) {
                    out?.name("speed_accuracy")
                    out?.value(value.speedAccuracyMetersPerSecond)
                }
            }
            out?.name("elapsed_realtime_nanos")
            out?.value(value?.elapsedRealtimeNanos)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if(value?.hasElapsedRealtimeUncertaintyNanos() == true) {
                    out?.name("elapsed_realtime_uncertainty_nanos")
                    out?.value(value.elapsedRealtimeUncertaintyNanos)
                }
            }
            if (value?.hasAltitude() == true) {
                out?.name("altitude")
                out?.value(value.altitude)
            }
            // Vertical accuracy is written only when present and only on API 26 or higher, under
            // the "altitude_accuracy" key that both readers expect.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && value?.hasVerticalAccuracy() == true) {
                out?.name("altitude_accuracy")
                out?.value(value.verticalAccuracyMeters)
            }
            // From API 31 (S), is_mock is written even when false; older devices omit it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                out?.name("is_mock")
                out?.value(value?.isMock)
            }
            out?.endObject()
        }

        /**
         * Parses the same keys with the same defaults as LocationAdapter.read into a platform
         * Location, then wraps that Location in RFLocation. A change to the key set or defaults
         * has to be made in both readers to keep the two formats interchangeable.
         */
        override fun read(reader: JsonReader?): RFLocation? {
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return null
            }
            var provider = "passive"
            var latitude = Double.NaN
            var longitude = Double.NaN
            var accuracy = Float.NaN
            var bearing = Float.NaN
            var bearingAccuracy = Float.NaN
            var speed = Float.NaN
            var speedAccuracy = Float.NaN
            var elapsedRealtimeNanos = 0L
            var elapsedRealtimeUncertaintyNanos = Double.NaN
            var altitude = Double.NaN
            var altitudeAccuracy = Float.NaN
            var isMock = false

            reader?.beginObject()
            while (reader?.hasNext() == true) {
                // The empty-string fallback only routes a non-name token to skipValue; within an
                // object a name normally comes next.
                val name = if (reader.peek() == JsonToken.NAME) reader.nextName() else ""
                when(name) {
                    "provider" -> {
                        reader.peek()
                        provider = reader.nextString()
                    }
                    "latitude" -> {
                        reader.peek()
                        latitude = reader.nextDouble()
                    }
                    "longitude" -> {
                        reader.peek()
                        longitude = reader.nextDouble()
                    }
                    "accuracy" -> {
                        reader.peek()
                        accuracy = reader.nextDouble().toFloat()
                    }
                    "bearing" -> {
                        reader.peek()
                        bearing = reader.nextDouble().toFloat()
                    }
                    "bearing_accuracy" -> {
                        reader.peek()
                        bearingAccuracy = reader.nextDouble().toFloat()
                    }
                    "speed" -> {
                        reader.peek()
                        speed = reader.nextDouble().toFloat()
                    }
                    "speed_accuracy" -> {
                        reader.peek()
                        speedAccuracy = reader.nextDouble().toFloat()
                    }
                    "elapsed_realtime_nanos" -> {
                        reader.peek()
                        elapsedRealtimeNanos = reader.nextLong()
                    }
                    "elapsed_realtime_uncertainty_nanos" -> {
                        reader.peek()
                        elapsedRealtimeUncertaintyNanos = reader.nextDouble()
                    }
                    "altitude" -> {
                        reader.peek()
                        altitude = reader.nextDouble()
                    }
                    "altitude_accuracy" -> {
                        reader.peek()
                        altitudeAccuracy = reader.nextDouble().toFloat()
                    }
                    "is_mock" -> {
                        reader.peek()
                        isMock = reader.nextBoolean()
                    }
                    else -> reader.skipValue()
                }
            }
            // Latitude and longitude are required here too: a missing key leaves its NaN sentinel
            // and makes this throw before any RFLocation is built.
            val location = Location(provider).apply {
                if (latitude.isNaN()) throw NumberFormatException("latitude is not a number")
                else this.latitude = latitude
                if (longitude.isNaN()) throw NumberFormatException("longitude is not a number")
                else this.longitude = longitude
                if (!altitude.isInfinite() && !altitude.isNaN()) {
                    this.altitude = altitude
                }
                if(!accuracy.isInfinite() && !accuracy.isNaN()) {
                    this.accuracy = accuracy
                }
                if (!bearing.isInfinite() && !bearing.isNaN()) {
                    this.bearing = bearing
                }
                if (!bearingAccuracy.isInfinite() && !bearingAccuracy.isNaN()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.bearingAccuracyDegrees = bearingAccuracy
                    }
                }
                if (!speed.isInfinite() && !speed.isNaN()) {
                    this.speed = speed
                }
                if (!speedAccuracy.isInfinite() && !speedAccuracy.isNaN()) {
                    if (!speedAccuracy.isInfinite() && !speedAccuracy.isNaN()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            this.speedAccuracyMetersPerSecond = speedAccuracy
                        }
                    }
                }
                // A missing elapsed_realtime_nanos key leaves 0 here.
                this.elapsedRealtimeNanos = elapsedRealtimeNanos
                if (!elapsedRealtimeUncertaintyNanos.isInfinite() && !elapsedRealtimeUncertaintyNanos.isNaN()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        this.elapsedRealtimeUncertaintyNanos = elapsedRealtimeUncertaintyNanos
                    }
                }
                if(!altitude.isInfinite() && !altitude.isNaN()) {
                    this.altitude = altitude
                }
                if(!altitudeAccuracy.isInfinite() && !altitudeAccuracy.isNaN()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        this.verticalAccuracyMeters = altitudeAccuracy
                    }
                }
                // isMock is restored only on API 31 (S) or higher, the same levels at which the
                // writer emits it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    this.isMock = isMock
                }
            }
            // The finished Location is wrapped only after all its fields are set. endObject then
            // consumes the closing brace so the reader is positioned after this object.
            return RFLocation(location)
                .also {
                    reader?.endObject()
                }
        }
    }
}
