/*
 * Keeps app state in one private SharedPreferences file: a first-launch flag, expiring tokens,
 * asset and language version markers, onboarding URIs, the signed-in user as JSON, configuration
 * globals, a one-shot profile-picture flag and the last location. Each public method opens the
 * store through getPreference and returns a neutral value (false, null or an empty list) when that
 * yields null. Some writes use commit, which writes synchronously and reports success; others use
 * apply, which returns before the write lands. Several reads also write: an expired token, an
 * unreadable user record or a set redo flag is removed when it is read.
 */
package com.lantetix.rf.services.holders

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import java.lang.reflect.Type

class RFPreferenceHolder(private val context: Context) {


    /**
     * Returns true only on the call that finds no flag, and at the same time stores false under
     * the flag so every later call returns false. An unavailable store counts as a first launch.
     */
    fun isFirstLaunch(): Boolean
    {
        val prefs = getPreference() ?: return true
        val first_flag = "RFFirst_Launch_Flag"

        if(!prefs.contains(first_flag)) {
            val edit = prefs.edit()
            edit.putBoolean(first_flag, false)
            edit.apply()
            return true
        }

        return prefs.getBoolean(first_flag, false)

    }


    /**
     * Removes every key in the file, including tokens, the user record and the saved
     * configuration, and reports whether the commit succeeded.
     */
    fun clearAllPref(): Boolean {
        val prefs = getPreference() ?: return false
        val edit = prefs.edit()
        edit.clear()
        return edit.commit()
    }

    /**
     * Keys are built from type, so type "id_token" writes "token_id_token_val" and
     * "token_id_token_exp", the pair clearToken removes. The expiry is compared against
     * System.currentTimeMillis in loadToken, so it must be epoch milliseconds.
     */
    fun saveToken(type: String, token: String, expiryEpoch: Long): Boolean {
        val prefs = getPreference() ?: return false
        val edit = prefs.edit()
        edit.putString("token_${type}_val", token)
        edit.putLong("token_${type}_exp", expiryEpoch)
        return edit.commit()
    }

    /**
     * The margin is 120000 ms. With an expiry of now + 90000 the token is dropped; with now +
     * 180000 it is returned. A missing expiry reads as 0, so a token saved without one is always
     * dropped.
     */
    fun loadToken(type: String): Pair<String, Long>? {
        val prefs = getPreference() ?: return null
        val token = prefs.getString("token_${type}_val", null)
        val expiryEpoch = prefs.getLong("token_${type}_exp", 0L)

        // Tokens expiring within the next two minutes are treated as expired and dropped
        return if (token != null && expiryEpoch > System.currentTimeMillis() + 2 * 60 * 1000) {
            token to expiryEpoch
        } else {
            prefs.edit().apply {
                remove("token_${type}_val")
                remove("token_${type}_exp")
                apply()
            }
            null
        }
    }

    /**
     * Clears only the "id_token" type; tokens saved under other types stay. The commit result is
     * not returned.
     */
    fun clearToken() {
        val prefs = getPreference() ?: return
        prefs.edit()
            .remove("token_id_token_val")
            .remove("token_id_token_exp")
            .commit()
    }

    /**
     * Returns true only when the stored version equals the argument. On a mismatch it stores the
     * new version and returns false, so the next call with that same version returns true. The
     * default of -1f makes the first call return false for any other version. The comparison is
     * exact float equality.
     */
    fun evaluateAssetsVersion(version: Float): Boolean
    {
        val prefs = getPreference() ?: return false

        val currentVersion = prefs.getFloat("RFAsset_Version", -1f)

        if(currentVersion != version) {
            val edit = prefs.edit()
            edit.putFloat("RFAsset_Version", version)
            edit.apply()
            return false
        }

        return true
    }

    /**
     * Works like evaluateAssetsVersion but keeps its own key, so the two versions are tracked
     * independently.
     */
    fun evaluateLanguageVersion(version: Float): Boolean
    {
        val prefs = getPreference() ?: return false

        val currentVersion = prefs.getFloat("RFLanguage_Version", -1f)

        if(currentVersion != version) {
            val edit = prefs.edit()
            edit.putFloat("RFLanguage_Version", version)
            edit.apply()
            return false
        }

        return true
    }

    /**
     * Returns false when nothing is stored. Once the key is present it returns true after the
     * removal, without checking the commit result.
     */
    fun clearOnBoardingInfo(): Boolean
    {
        val prefs = getPreference() ?: return false
        val key = "RFOnBoardingList"
        if(!prefs.contains(key)) return false
        val edit = prefs.edit()
        edit.remove(key)
        edit.commit()
        return true
    }
    /**
     * Converts a Uri to and from its string form for Gson.
     */
    private class UriGsonHelper : JsonSerializer<Uri>, JsonDeserializer<Uri> {
        override fun serialize(src: Uri?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(src?.toString())
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Uri {
            return Uri.parse(json?.asString)
        }
    }

    /**
     * Stored as a string set, so duplicate URIs collapse into one and the list order is not kept.
     */
    fun saveOnBoardings(list: List<Uri>): Boolean
    {
        val prefs = getPreference() ?: return false


        val edit = prefs.edit()
        edit.putStringSet("RFOnBoardingList", list.map { it.toString() }.toSet())
        return edit.commit()
    }

    fun loadOnBoardings(): List<Uri>
    {
        val prefs = getPreference() ?: return listOf()

        try {
            // The catch covers a value under this key that is not a string set, which getStringSet
            // rejects by throwing.
            val values = prefs.getStringSet("RFOnBoardingList", emptySet())

            return values?.toList()?.map { Uri.parse(it) } ?: listOf()
        }
        catch(t: Throwable){
            return listOf<Uri>()
        }
    }

    /**
     * Only fields marked with the Expose annotation are written, and Bitmap fields go through
     * BitmapGsonHelper as Base64 JPEG text. Because apply is used, true means the edit was queued,
     * not that it was written to disk.
     */
    fun saveSignInInfo(): Boolean
    {
        val prefs = getPreference() ?: return false

        try {
            val edit = prefs.edit()
            edit.putString("RFUser_Persist_info", GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Bitmap::class.java, BitmapGsonHelper())
                .create()
                .toJson(RFUserProvider.currentUser()))
            edit.apply()
            return true
        }
        catch(t: Throwable){
            RFLog.e("saveSignInInfo", t)
            return false
        }
    }

    /**
     * This builder has no Expose filter, so every field present in the stored JSON is read. A
     * record that fails to parse is removed, so later calls return null instead of failing again.
     */
    fun loadSignInInfo(): RFUserProvider?
    {
        val prefs = getPreference() ?: return null

        val info = prefs.getString("RFUser_Persist_info", null) ?: return null

        return try {
            GsonBuilder()
                .registerTypeAdapter(Bitmap::class.java, BitmapGsonHelper())
                .create()
                .fromJson(info, RFUserProvider::class.java)
        }
        catch(ignored: Throwable) {
            val edit = prefs.edit()
            edit.remove("RFUser_Persist_info")
            edit.commit()
            null
        }

    }

    /**
     * Removes only the user record and the redo flag. Tokens, configuration and version markers
     * stay in place.
     */
    fun clearPersistInfo(): Boolean
    {
        val prefs = getPreference() ?: return false

        val edit = prefs.edit()


        if(prefs.contains("RFUser_Persist_info")) {
            edit.remove("RFUser_Persist_info")
        }

        if(prefs.contains("RFUser_Redo_Profile_Picture"))
            edit.remove("RFUser_Redo_Profile_Picture")

        return edit.commit()

    }
    /**
     * Serializes a bitmap as a full-quality JPEG encoded as single-line Base64, and reverses that
     * on load. A decode failure throws, which loadSignInInfo catches before removing the record.
     */
    private class BitmapGsonHelper : JsonSerializer<Bitmap>, JsonDeserializer<Bitmap> {
        override fun serialize(src: Bitmap?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val byteArrayOutKey = java.io.ByteArrayOutputStream()
            src?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutKey)

            val byteArray = byteArrayOutKey.toByteArray()
            val encoded = android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP)
            return JsonPrimitive(encoded)
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Bitmap {
            val encoded = json?.asString
            val decodedBytes = android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP)
            return android.graphics.BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)!!
        }
    }

    /**
     * Every caller uses the default name, so all keys in this class share one private file.
     */
    private fun getPreference(preferenceName: String = "RFPreference_Key"): SharedPreferences? {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }


    /**
     * Snapshots the RFConstant globals as JSON, plus the debug switch. It returns true after the
     * synchronous commit has run.
     */
    fun saveConfig(): Boolean
    {
        val prefs = getPreference() ?: return false

        with (prefs.edit()) {
            putString("RFConfigurations", Gson().toJson(RFConstant.attributes))
            putString("RFConfigDebug", Gson().toJson(RFConstant.debugs))
            putBoolean("RFEnable_Debug_Settings", RFConstant.debugEnabled)
            commit()
            return true
        }
    }

    /**
     * Overwrites the RFConstant globals from the saved snapshot. A missing or unparsable entry
     * leaves the current value unchanged, while the debug switch falls back to false when its key
     * is absent.
     */
    fun loadConfig(): Boolean
    {
        val prefs = getPreference() ?: return false

        prefs.getString("RFConfigurations", null)?.let {
            try {
                RFConstant.attributes =
                    Gson().fromJson(it, RFConstant.Attributes::class.java)
            }
            catch(ignored: Throwable){

            }
        }

        prefs.getString("RFConfigDebug", null)?.let {
            try {
                RFConstant.debugs =
                    Gson().fromJson(it, com.lantetix.core.utils.RFConstant.DebugCtrls::class.java)
            }
            catch(ignored: Throwable){

            }

        }

        RFConstant.debugEnabled = prefs.getBoolean("RFEnable_Debug_Settings", false)

        return true
    }
    /**
     * Paired with hasRedoProfileNotify, this forms a one-shot signal. clearPersistInfo also
     * removes it.
     */
    fun setRedoProfileNotify(): Boolean
    {
        val prefs = getPreference() ?: return false

        val edit = prefs.edit()
        edit.putBoolean("RFUser_Redo_Profile_Picture", true)
        return edit.commit()
    }

    /**
     * Returns true at most once per setRedoProfileNotify call, because a true read removes the
     * flag right away.
     */
    fun hasRedoProfileNotify(): Boolean
    {
        val prefs = getPreference() ?: return false

        val result = prefs.getBoolean("RFUser_Redo_Profile_Picture", false)
        if(result)
            prefs.edit().remove("RFUser_Redo_Profile_Picture").apply()

        return result
    }

    fun saveLastLocation(location: com.lantetix.core.entities.geograph.RFLocation?): Boolean
    {
        // Rejects null, non-finite coordinates and a latitude or longitude of exactly 0.0. For
        // example, latitude 0.0 with longitude 10.0 is not saved.
        if(location == null || location.latitude == 0.0 || location.longitude == 0.0 || location.latitude.isNaN() || location.longitude.isNaN() ||                    location.latitude.isInfinite() || location.longitude.isInfinite())
            return false

        try {

            val prefs = getPreference() ?: return false

            val edit = prefs.edit()

            // A missing provider is stored as "passive", so loadLastLocation always finds one for
            // records written here.
            edit.putString("RFLocation_Last", Gson().toJson(
                mapOf(
                "lat" to location.latitude,
                "lng" to location.longitude,
                "alt" to location.altitude,
                "bearing" to location.bearing,
                "speed" to location.speed,
                "accuracy" to location.accuracy,
                "provider" to (location.provider ?: "passive")
            )))

            edit.apply()

            return true
        }
        catch(t: Throwable){
            RFLog.e(javaClass.simpleName, "Save Last Location Error", t)
        }

        return false
    }

    fun loadLastLocation(): com.lantetix.core.entities.geograph.RFLocation?
    {
        val prefs = getPreference() ?: return null


        try {
            val json = prefs.getString("RFLocation_Last", null) ?: return null

            val gson = Gson()
            // Gson reads JSON numbers in an untyped Map as Double, so each value is read as a
            // Number and then converted to the field type.
            val data = gson.fromJson(json, Map::class.java)

            // A record without a provider string returns null. A missing numeric key fails its
            // cast below and is logged by the catch, which also returns null.
            val provider = data["provider"] as? String ?: return null

            val location = com.lantetix.core.entities.geograph.RFLocation(Location(provider))

            location.latitude = (data["lat"] as Number).toDouble()
            location.longitude = (data["lng"] as Number).toDouble()
            location.altitude = (data["alt"] as Number).toDouble()
            location.bearing = (data["bearing"] as Number).toFloat()
            location.speed = (data["speed"] as Number).toFloat()
            location.accuracy = (data["accuracy"] as Number).toFloat()

            return location
        }
        catch(t: Throwable){
            RFLog.e(javaClass.simpleName, "Retrieve Last Location Error", t)
        }
        return null
    }
}
