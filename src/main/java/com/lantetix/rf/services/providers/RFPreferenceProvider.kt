/*
 * Keeps app state in Android SharedPreferences: launch and login flags, asset and language version
 * checks, onboarding URIs, the app configuration, the last location, the preferred vehicle and the
 * device id. Two stores are used. Methods with a nullable Context go through getPreference, which
 * opens a private file, and most of them fall back to a default when the context is null. Methods
 * with a non-null Context use the core provider's sharedPreference() extension instead. Some
 * writes call commit, which blocks and reports success, and others call apply, which returns
 * before the disk write ends. The evaluate methods both compare the stored value and replace it.
 */
package com.lantetix.rf.services.providers

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.utils.RFConstant
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type
import com.lantetix.core.services.providers.RFPreferenceProvider as CorePreferenceProvider

object RFPreferenceProvider {

    /**
     * Name of the private preferences file that getPreference opens by default.
     */
    private val keyPreference = "RFPreference_Key"
    private val keyFirstlaunch = "RFFirst_Launch_Flag"
    private val KEY_FIRST_OPEN = "RFFirstOpen"
    private val KEY_FIRST_LOGIN = "RFFirstLogin"
    private val KEY_DEVICE_ID = "RFDeviceId"
    private val KEY_VIDEO_DIALOG = "RFVideoDialog"
    private val KEY_PREFERRED_VEHICLE = "Preferred_Vehicle"
    private val KEY_PREFERRED_VEHICLE_USER_ID = "Preferred_Vehicle_User_ID"
    private val keyLanguageVersion = "RFLanguage_Version"
    private val keyPersistUser = "RFUser_Persist_info"
    private val keyNotifyProfileRedo = "RFUser_Redo_Profile_Picture"
    private val keyAssetVersion = "RFAsset_Version"
    private val keyAssetRegion = "RFAsset_Region"
    private val keyOnBoardings = "RFOnBoardingList"
    private val keyOnBoarding = "RFOnBoardings"
    private val keyLastLocation = "RFLocation_Last"
    private val keyAppConfig = "RFConfigurations"
    private val keyAppConfigDebug = "RFConfigDebug"
    private val keyDebugEnabled = "RFEnable_Debug_Settings"
    private val KEY_AD_HOC = "RFAdHoc"

    /**
     * Gson adapter that writes a Uri as its string form and reads it back with Uri.parse.
     */
    private class UriGsonHelper: JsonSerializer<Uri>, JsonDeserializer<Uri> {
        override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonPrimitive(src?.toString())
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Uri {
            return Uri.parse(json?.asString)
        }
    }

    /**
     * Gson adapter that stores a Bitmap as Base64 text of a JPEG at quality 100, with NO_WRAP so
     * the string has no line breaks.
     */
    private class BitmapGsonHelper: JsonSerializer<Bitmap>, JsonDeserializer<Bitmap> {
        override fun serialize(src: Bitmap?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            val outputStream = ByteArrayOutputStream()
            src?.compress(Bitmap.CompressFormat.JPEG,100,outputStream)
            return JsonPrimitive(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP))
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Bitmap {
            val bytes = Base64.decode(json?.asString, Base64.NO_WRAP)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so this line
            // throws NullPointerException in that case.
            return bitmap!!
        }
    }

    /**
     * Returns true once per install. The first call finds no key, writes false and returns true,
     * and later calls return the stored false. With a null context nothing is written, so each
     * such call returns true.
     */
    fun isFirstLaunch(context: Context?): Boolean {
        val preferences: SharedPreferences = getPreference(context) ?: return true

        return if (preferences.contains(keyFirstlaunch)) {
            val saveResult = preferences.getBoolean(keyFirstlaunch, false)
            saveResult
        }
        else {
            val editor = preferences.edit()
            editor.putBoolean(keyFirstlaunch, false)
            editor.apply()
            true
        }
    }

    fun isFirstTrip(context: Context?): Boolean {
        // This key is declared locally rather than with the fields; it follows the same once-only
        // pattern as isFirstLaunch.
        val keyFirstTrip = "RFFirst_Trip_Flag"
        val preferences: SharedPreferences = getPreference(context) ?: return true

        return if (preferences.contains(keyFirstTrip)) {
            val value = preferences.getBoolean(keyFirstTrip, false)
            value
        }
        else {
            val editor = preferences.edit()
            editor.putBoolean(keyFirstTrip, false)
            editor.apply()
            true
        }
    }

    /**
     * Clears only the private file; the core store, which holds the ad-hoc flag, first-open and
     * first-login flags and the device id, is left untouched. The commit result is returned.
     */
    fun clearAllPref(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        preference.edit().apply{
            clear()
            return commit()
        }
    }

    /**
     * Returns true only when the stored version and the stored region both equal the arguments.
     * Otherwise it stores the new pair and returns false, so a repeated identical call returns
     * true. Example: stored 2.0 and "A", called with 2.0 and "B", gives false and saves "B". The
     * floats are compared exactly.
     */
    fun evaluateAssetsVersion(context: Context?, region: String, version: Float): Boolean {
        var result = false
        val preference = getPreference(context) ?: return result
        val savedRegion = preference.getString(keyAssetRegion, null)

        when {
            preference.getFloat(keyAssetVersion, -1f) == version && savedRegion == region -> {
                result = true
            }
            else -> {
                val editor = preference.edit()
                editor.putString(keyAssetRegion, region)
                editor.putFloat(keyAssetVersion, version)
                editor.apply()
            }
        }

        return result
    }

    fun saveAdHocState(context: Context, isAdHoc: Boolean) {
        // with(CorePreferenceProvider) puts the sharedPreference() extension in scope; commit
        // writes synchronously on the calling thread.
        with(CorePreferenceProvider) { context.sharedPreference() }.edit().apply{
            putBoolean(KEY_AD_HOC, isAdHoc)
            commit()
        }
    }

    fun loadAdHocState(context: Context): Boolean {
        return with(CorePreferenceProvider) { context.sharedPreference() }.getBoolean(KEY_AD_HOC, false)
    }

    /**
     * Only ever writes false. isFirstOpen defaults to true, so it reports true until this method
     * has run once.
     */
    fun saveFirstOpen(context: Context) {
        with(CorePreferenceProvider) { context.sharedPreference() }.edit().apply{
            putBoolean(KEY_FIRST_OPEN, false)
            commit()
        }
    }

    fun isFirstOpen(context: Context): Boolean {
        return with(CorePreferenceProvider) { context.sharedPreference() }.getBoolean(KEY_FIRST_OPEN, true)
    }

    /**
     * Unlike saveFirstOpen, the caller chooses the value; isFirstLogin returns true while the key
     * is absent.
     */
    fun saveFirstLogin(value: Boolean, context: Context) {
        with(CorePreferenceProvider) { context.sharedPreference() }.edit().apply{
            putBoolean(KEY_FIRST_LOGIN, value)
            commit()
        }
    }

    fun isFirstLogin(context: Context): Boolean {
        return with(CorePreferenceProvider) { context.sharedPreference() }.getBoolean(KEY_FIRST_LOGIN, true)
    }

    /**
     * Same compare-then-store rule as evaluateAssetsVersion, on the version alone. Example: stored
     * 3.0, called with 3.1, returns false and saves 3.1.
     */
    fun evaluateLanguageVersion(context: Context?, version: Float): Boolean {
        var result = false
        val preference = getPreference(context) ?: return result
        when {
            preference.getFloat(keyLanguageVersion, -1f) == version -> {
                result = true
            }
            else -> {
                val editor = preference.edit()
                editor.putFloat(keyLanguageVersion, version)
                editor.apply()
            }
        }

        return result
    }

    /**
     * Returns true whenever the key existed, whatever commit reports, and false when there was
     * nothing to remove.
     */
    fun clearOnBoardingInfo(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        if(preference.contains(keyOnBoardings)) {
            preference.edit().apply{
                remove(keyOnBoardings)
                commit()
            }
            return true
        }
        return false
    }

    fun saveOnBoardings(context: Context?, list: List<Uri>): Boolean {
        var result = false
        val preference = getPreference(context) ?: return result
        preference.edit()?.apply {
            val sources = arrayListOf<String>()
            for (source in list)
                sources.add(source.toString())

            // Converting to a set merges duplicate URIs and drops the list order, so
            // loadOnBoardings may return them in another order. An empty list stores an empty set.
            val jolly1 = sources.toSet()
            putStringSet(keyOnBoardings, jolly1)
            result = commit()
        }

        return result
    }

    fun loadOnBoardings(context: Context?): List<Uri> {
        var result = listOf<Uri>()
        val preference = getPreference(context) ?: return result
        // runCatching swallows any failure while reading or parsing, leaving result as the empty
        // list.
        kotlin.runCatching {
            result = preference.getStringSet(keyOnBoardings, emptySet())?.toList()?.map { Uri.parse(it) } ?: listOf()
        }
        return result
    }

    /**
     * Removes the persisted user record together with the redo-profile flag, so a later
     * hasRedoProfileNotify returns false. The commit result is returned.
     */
    fun clearPersistInfo(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        val editor = preference.edit()

        if(preference.contains(keyPersistUser))
            editor.remove(keyPersistUser)
        if(preference.contains(keyNotifyProfileRedo))
            editor.remove(keyNotifyProfileRedo)

        return editor.commit()
    }

    fun saveConfig(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        val editor = preference.edit()

        // The attributes and debug settings are stored as JSON strings; loadConfig reads them back
        // into the same RFConstant fields. The method returns true whatever commit reports.
        editor.putString(keyAppConfig, Gson().toJson(RFConstant.attributes))
        editor.putString(keyAppConfigDebug, Gson().toJson(RFConstant.debugs))
        editor.putBoolean(keyDebugEnabled, RFConstant.debugEnabled)

        editor.commit()
        return true
    }

    fun loadConfig(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        // Each JSON blob is parsed on its own, so a parse failure leaves that RFConstant field at
        // its current value and does not stop the other field from loading.
        preference.getString(keyAppConfig, null)?.also {
            kotlin.runCatching {
                RFConstant.attributes = Gson().fromJson(it, RFConstant.Attributes::class.java)
            }
        }
        preference.getString(keyAppConfigDebug, null)?.also {
            kotlin.runCatching {
                RFConstant.debugs = Gson().fromJson(it, com.lantetix.core.utils.RFConstant.DebugCtrls::class.java)
            }
        }
        // A missing flag switches debug mode off, even if it was on in memory before.
        RFConstant.debugEnabled = preference.getBoolean(keyDebugEnabled, false)
        return true
    }

    fun setRedoProfileNotify(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        val editor = preference.edit()
        editor.putBoolean(keyNotifyProfileRedo, true)
        return editor.commit()
    }

    /**
     * Read-once flag: a stored true is removed as it is read, so after setRedoProfileNotify the
     * first call returns true and the next returns false.
     */
    fun hasRedoProfileNotify(context: Context?): Boolean {
        val preference = getPreference(context) ?: return false
        val value = preference.getBoolean(keyNotifyProfileRedo, false)
        if(value)
            preference.edit().remove(keyNotifyProfileRedo).apply()
        return value
    }

    fun saveLastLocation(context: Context?, location: RFLocation?): Boolean {
        // Rejects null locations and any coordinate that is 0.0, NaN or infinite. Example:
        // latitude 0.0 with longitude 12.5 returns false and writes nothing.
        if(location == null) return false
        return try {
            if(location?.latitude == 0.0) return false
            if(location?.longitude == 0.0) return false
            if(location?.latitude?.isNaN() == true) return false
            if(location?.longitude?.isNaN() == true) return false
            if(location?.latitude?.isInfinite() == true) return false
            if(location?.longitude?.isInfinite() == true) return false
            
            val preference = getPreference(context) ?: return false
            val editor = preference.edit()

            // Saved as a JSON map of plain fields, with the provider defaulting to "passive";
            // loadLastLocation reads back these same keys.
            val jolly = mapOf(
                    "lat" to location?.latitude,
                    "lng" to location?.longitude,
                    "alt" to location?.altitude,
                    "bearing" to location?.bearing,
                    "speed" to location?.speed,
                    "accuracy" to location?.accuracy,
                    "provider" to (location?.provider ?: "passive")
            )
            editor.putString(keyLastLocation, Gson().toJson(jolly))
            // apply returns before the write reaches disk, so true means the value was queued, not
            // persisted.
            editor.apply()

            true
        }
        catch (e: Throwable) {
            RFLog.e(javaClass.simpleName, "Save Last Location Error", e)
            false
        }
    }

    fun loadLastLocation(context: Context?): RFLocation? {
        val preference = getPreference(context) ?: return null
        return try {
            val json = preference.getString(keyLastLocation, null) ?: return null
            // Gson reads every number in an untyped Map as a Double, so each value is cast to
            // Number and converted. A missing provider returns null, and a missing numeric key
            // throws inside the try, so the method also returns null.
            val jolly = Gson().fromJson(json, Map::class.java) as Map<*, *>
            val provider = jolly["provider"] as? String ?: return null
            val location = RFLocation(Location(provider)).apply {
                latitude = (jolly["lat"] as Number).toDouble()
                longitude = (jolly["lng"] as Number).toDouble()
                altitude = (jolly["alt"] as Number).toDouble()
                bearing = (jolly["bearing"] as Number).toFloat()
                speed = (jolly["speed"] as Number).toFloat()
                accuracy = (jolly["accuracy"] as Number).toFloat()
            }

            location
        }
        catch (e: Throwable) {
            RFLog.e(javaClass.simpleName, "Retrieve Last Location Error", e)
            null
        }
    }

    /**
     * A null vehicle writes nothing but still returns true when the preferences opened. The user
     * id is stored next to the vehicle id so loadPreferredVehicle can tie the choice to one user.
     */
    fun savePreferredVehicle(context: Context?, userId: String, vehicle: VehicleInfo?): Boolean {
        getPreference(context)?.also {
            it.edit().apply {
                vehicle?.also {
                    putString(KEY_PREFERRED_VEHICLE_USER_ID, userId)
                    putString(KEY_PREFERRED_VEHICLE, vehicle.id)
                }
            }.apply()
        } ?: return false
        return true
    }

    /**
     * Returns the saved vehicle id only when the stored user id equals userId, so another user
     * gets null.
     */
    fun loadPreferredVehicle(context: Context?, userId: String): String? {
        var result: String? = null
        getPreference(context)?.also { preference ->
            preference.getString(KEY_PREFERRED_VEHICLE_USER_ID, null)?.also { savedUserId ->
                if(savedUserId == userId) {
                    result = preference.getString(KEY_PREFERRED_VEHICLE, null)
                }
            }
        }
        return result
    }

    /**
     * Only ever sets the flag to true; loadVideoDialog returns false until this has run.
     */
    fun saveVideoDialog(context: Context?): Boolean {
        getPreference(context)?.also {
            it.edit().apply {
                putBoolean(KEY_VIDEO_DIALOG, true)
            }.apply()
        } ?: return false
        return true
    }

    fun loadVideoDialog(context: Context?): Boolean {
        val preference = getPreference(context)
        return preference!!.getBoolean(KEY_VIDEO_DIALOG, false)
    }

    /**
     * The device id lives in the core store, so clearAllPref does not erase it.
     */
    fun saveDeviceId(context: Context, id: String) {
        with(CorePreferenceProvider) { context.sharedPreference() }.edit().apply{
            putString(KEY_DEVICE_ID, id)
            commit()
        }
    }

    fun loadDeviceId(context: Context): String? {
        return with(CorePreferenceProvider) { context.sharedPreference() }.getString(KEY_DEVICE_ID, null)
    }

    /**
     * A null context yields null, which most callers here turn into their default result.
     * MODE_PRIVATE limits the file to this app's user id.
     */
    private fun getPreference(context: Context?, preferenceName: String = keyPreference): SharedPreferences? {
        return context?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }
}
