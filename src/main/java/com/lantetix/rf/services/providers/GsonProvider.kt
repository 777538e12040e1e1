/*
 * Supplies Gson adapters for LatLng, RFSize, Bitmap and Double values. Each property getter builds
 * a new adapter on every read. The Keep annotations stop code shrinking from removing these
 * classes. Each adapter reads and writes its own JSON form with no state shared between them.
 */
package com.lantetix.rf.services.providers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.lantetix.core.entities.RFSize
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type
import java.math.BigDecimal

@androidx.annotation.Keep
object GsonProvider {

    /**
     * get() runs on each access, so two reads return two separate instances.
     */
    val latLngAdapter: TypeAdapter<LatLng> get() = LatLngAdapter()
    val rFSizeAdapter: RFSizeAdapter get() = RFSizeAdapter()
    val bitmapAdapter: BitmapGsonHelper get() = BitmapGsonHelper()
    /** Call form of bitmapAdapter. */
    @JvmName("bitmapAdapterOf")
    fun getBitmapAdapter() = bitmapAdapter
    val doubleAdapter: DoubleAdapter get() = DoubleAdapter()

    @androidx.annotation.Keep
    class LatLngAdapter: TypeAdapter<LatLng>() {

        // A null value is written as JSON null. Any other value is written as an object such as
        // {"lat":1.5,"lng":2.0}.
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

        override fun read(input: JsonReader?): LatLng? {
            // A JSON null is consumed and returned as null, matching what write emits for null.
            if (input?.peek() == JsonToken.NULL) {
                input?.nextNull()
                return null
            }
            // A key that is absent keeps this sentinel, so {"lat":1.5} passes Double.MAX_VALUE to
            // LatLng as the longitude.
            var lat = Double.MAX_VALUE
            var lng = Double.MAX_VALUE
            input?.beginObject()
            while (input?.hasNext() == true) {
                // A token that is not a name maps to "", which falls through to skipValue.
                val name = if (input.peek() === JsonToken.NAME) {
                    input.nextName()
                } else {
                    ""
                }
                // Longitude is accepted under "lon", "lng" or "long", but write emits only "lng".
                // Any other key's value is skipped.
                when (name) {
                    "lat" -> {
                        input.peek()
                        lat = input.nextDouble()
                    }
                    "lon", "lng", "long" -> {
                        input.peek()
                        lng = input.nextDouble()
                    }
                    else -> input.skipValue()
                }
            }
            val result = LatLng(lat, lng)
            input?.endObject()
            return result
        }
    }

    @androidx.annotation.Keep
    class RFSizeAdapter : TypeAdapter<RFSize?>() {

        override fun write(out: JsonWriter?, value: RFSize?) {
            // A size of 1920 by 1080 is written as "1920x1080". A null value is written as
            // "nullxnull", which read turns back into null.
            out?.value("${value?.width}x${value?.height}")
        }

        override fun read(input: JsonReader?): RFSize? {
            val stringiiSize = input?.nextString()
            // For "1920x1080" this gives 1920 and 1080. For "abc" both substring calls return the
            // whole string, so both parse to null and the result is null.
            val width = stringiiSize?.substringBefore('x')?.toIntOrNull()
            val height = stringiiSize?.substringAfter('x')?.toIntOrNull()
            return if(width != null && height != null) {
                RFSize(width = width, height = height)
            } else null
        }
    }

    @androidx.annotation.Keep
    class BitmapGsonHelper: JsonDeserializer<Bitmap>, JsonSerializer<Bitmap> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Bitmap {
            // The JPEG data-URI prefix is removed if present, so bare base64 input is also
            // accepted.
            val base64Image: String? = json?.asString?.removePrefix("data:image/jpeg;base64,")
            val decodedString: ByteArray? = Base64.decode(base64Image, Base64.NO_WRAP)
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString!!.size)!!
        }

        override fun serialize(src: Bitmap?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            val byteArrayBitmapStream = ByteArrayOutputStream()
            // The bitmap is compressed to JPEG at full quality. A null src leaves the stream
            // empty, so the result is the prefix alone.
            src?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream)
            val b = byteArrayBitmapStream.toByteArray()
            val imgString = Base64.encodeToString(b, Base64.NO_WRAP)
            return JsonPrimitive("data:image/jpeg;base64,$imgString")
        }
    }

    @androidx.annotation.Keep
    class DoubleAdapter: JsonSerializer<Double> {

        override fun serialize(src: Double?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            // BigDecimal.valueOf goes through Double.toString, so 0.1 is written as 0.1. A null
            // value is written as 0.0.
            return JsonPrimitive(BigDecimal.valueOf(src ?: 0.0))
        }
    }
}
