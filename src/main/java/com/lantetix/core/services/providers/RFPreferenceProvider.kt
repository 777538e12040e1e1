/*
 * A single object keeps SDK state in one private SharedPreferences file: scalar settings with
 * defaults, a stored location, and lists of content entities, each entity turned into a JSON
 * string with the app's Gson and kept in a string set. Save methods pair with load methods under
 * shared keys. The load side swallows parse failures, skipping a bad list entry or returning null
 * for a bad single object. The evaluate methods compare a stored asset version, and sometimes a
 * region, with incoming values and record the incoming values when they differ, so a second call
 * with the same values reports true.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import androidx.core.content.edit
import androidx.core.net.toUri
import com.google.gson.Gson
import com.lantetix.core.entities.OnBoardingAssetsV2
import com.lantetix.core.entities.RewardAssets
import com.lantetix.core.entities.TipSheet
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.entities.asset.RFRegionConfigs
import com.lantetix.core.entities.asset.RFUrlConfig

object RFPreferenceProvider {

    private const val TAG = "RFPreferenceProvider"

    /**
     * Every key below lives in this file; evaluateAssetsVersion alone uses a separate file named
     * by getPreference's default, with its keys written inline.
     */
    private const val SHARED_PREFERENCE_NAME = "com.lantetix.core.sp"
    private const val KEY_LANGUAGE_VERSION = "RFLanguage_Version"
    private const val KEY_LANGUAGE_REGION = "RFLanguage_Region"
    private const val KEY_ONBOARDNG_VERSION = "RFOnboarding_Version"
    private const val KEY_TIPSHEET_VERSION = "RFTipSheet_Version"
    private const val KEY_TIPSHEET_REGION = "RFTipSheet_Region"
    private const val KEY_ONBOARDNG_REGION = "RFOnboarding_Region"
    private const val KEY_REWARD_ASSETS_IMAGE_VERSION = "RFRewardAssetsImage_Version"
    /**
     * This key is shared by the V1 and V2 tip sheet save and load methods and by
     * loadTipSheetsV2withVideo, so whichever save ran last decides what each of them parses.
     */
    private const val KEY_TIPSHEET_CONTENT = "RFTipSheet_Content"
    private const val KEY_SIDEMENU_CONTENT = "RFSideMenu_Content"
    private const val KEY_HELPMENU_CONTENT = "RFHelpMenu_Content"
    private const val KEY_REWARDASSETS_CONTENT = "RFRewardAssets_Content"
    private const val KEY_ONBOARDNG_CONTENT = "RFOnboarding_Content"
    private const val KEY_REGION = "RFRegion_Code"
    private const val KEY_CONFIG_DETAIL = "RFConfig_Detail"
    private const val KEY_UID = "SDK_UID"
    private const val KEY_LOCATION = "SDK_LOCATION"
    private const val KEY_CONFIG_TIME = "RFConfig_Time"
    private const val KEY_TRACKING_LEVEL = "RFTracking_Level"
    private const val KEY_OFFLINE_TRIP_EXPIRY_LIMIT = "RFOfflineTripExpiryLimit"
    private const val KEY_NO_OF_OFFLINE_TRIPS_ALLOWED = "RFOfflineTripsAllowed"
    private const val KEY_OFFLINE_TRIPS_REMAINING = "RFOfflineTripsRemaining"
    private const val KEY_OFFLINE_TRIPS_COMPLETED = "RFOfflineTripsCompleted"
    private const val KEY_PROMO_TOTAL_LIMIT = "RFPromoTotalLimit"
    private const val KEY_PROMO_ENABLED = "RFPromoEnabled"
    private const val KEY_OFFER_LOWEST_OCCUPANCY = "RFOfferLowestOccupancy"
    private const val KEY_BYPASS_ENTRY_CAMERA = "bypass_entry_camera"

    private const val KEY_URLS = "RFUrls_Full"
    private const val KEY_SURVEY_SIDE_MENU = "survey_side_menu"
    private const val KEY_SEND_LOG_FILE = "send_log_file"


    /**
     * Mode 0 is Context.MODE_PRIVATE. Because this extension is declared inside the object, it can
     * be called on a Context only where this object's members are in scope; every method except
     * evaluateAssetsVersion goes through it.
     */
    fun Context.sharedPreference(): SharedPreferences {
        return getSharedPreferences(SHARED_PREFERENCE_NAME, 0)
    }

    //
    // Utility Methods
    //

    fun saveLocation(context: Context, location: Location): Boolean {
        val sp = context.sharedPreference()
        // The app's Gson, whose Location adapters write the fix's values rather than its fields
        val gson = GsonProvider.create()
        // edit without commit applies in the background, so true is returned before the write
        // reaches disk and whatever its outcome.
        sp.edit {
            putString(KEY_LOCATION, gson.toJson(location))
        }
        return true
    }

    fun loadLocation(context: Context): Location? {
        val sp = context.sharedPreference()
        val gson = GsonProvider.create()
        var location: Location? = null
        val json = sp.getString(KEY_LOCATION, null)
        if (json != null) {
            try {
                location = gson.fromJson(json, Location::class.java)
            } catch (e: Throwable) {
                // A stored value that no longer parses is removed synchronously, so later loads
                // return null at once instead of failing again; this call also returns null.
                sp.edit(commit = true) {
                    remove(KEY_LOCATION)
                }
            }
        }
        return location
    }

    fun clearLocation(context: Context): Boolean {
        // Committed on the calling thread; true is returned whatever commit reports.
        context.sharedPreference().edit(commit = true) {
            remove(KEY_LOCATION)
        }
        return true
    }

    /**
     * Returns the handle to a [SharedPreferences].
     *
     * @param context The [Context].
     * @param preferenceName The name for the preference file.
     * @return A [SharedPreferences] with the given name.
     * @see Context.getSharedPreferences
     */
    private fun getPreference(
        context: Context?,
        preferenceName: String = "RFPreference_Key"
    ): SharedPreferences? {
        // A null context gives null, which evaluateAssetsVersion turns into false; the default
        // name selects a file other than SHARED_PREFERENCE_NAME.
        return context?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }


    fun saveUID(context: Context, uid: String): Boolean {
        val sp = context.sharedPreference()
        // Committed before returning, so the UID is on disk before the caller goes on.
        sp.edit(commit = true) {
            putString(KEY_UID, uid)
        }
        return true
    }

    fun loadUID(context: Context): String? {
        val sp = context.sharedPreference()
        // Null until saveUID has run, and again after clearUID.
        return sp.getString(KEY_UID, null)
    }

    fun clearUID(context: Context): Boolean {
        context.sharedPreference().edit(commit = true) {
            remove(KEY_UID)
        }
        return true
    }

    /**
     * Reports true only when both the stored version and the stored region equal the arguments;
     * the defaults are -1f and the empty string. For example, stored 2.0 and "US" against 2.0 and
     * "CA" gives false and overwrites both, and a repeat call with 2.0 and "CA" then gives true.
     */
    fun evaluateLanguageVersion(context: Context, region: String, version: Float): Boolean {
        val sp = context.sharedPreference()
        val langVersion = sp.getFloat(KEY_LANGUAGE_VERSION, -1f)
        val langRegion = sp.getString(KEY_LANGUAGE_REGION, "")
        val isAvailable = langVersion == version && langRegion == region
        if (!isAvailable) {
            // Version and region are written in one editor so they are stored as a pair.
            sp.edit(commit = true) {
                putFloat(KEY_LANGUAGE_VERSION, version)
                putString(KEY_LANGUAGE_REGION, region)
                apply()
            }
        }
        return isAvailable
    }

    /**
     * Only the version decides the result: the region is stored alongside but never compared, so a
     * region change with an unchanged version still returns true.
     */
    fun evaluateTipSheetVersion(context: Context, region: String, version: Float): Boolean {
        val sp = context.sharedPreference()
        val tipSheetVersion = sp.getFloat(KEY_TIPSHEET_VERSION, -1f)
        loadTipSheets(context)

        val isAvailable = tipSheetVersion == version

        if (!isAvailable) {
            sp.edit(commit = true) {
                putFloat(KEY_TIPSHEET_VERSION, version)
                putString(KEY_TIPSHEET_REGION, region)
                apply()
            }
        }

        return isAvailable
    }

    /**
     * -1f when no version has been stored, the same default the evaluate methods compare against.
     */
    fun getTipSheetVersion(context: Context): Float {
        val sp = context.sharedPreference()
        return sp.getFloat(KEY_TIPSHEET_VERSION, -1f)
    }

    /**
     * Overwrites the version unconditionally, whereas evaluateTipSheetVersion writes only on a
     * mismatch.
     */
    fun updateTipSheetVersion(context: Context, version: Float) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putFloat(KEY_TIPSHEET_VERSION, version).apply()
        }
    }

    /**
     * Same version-only rule as evaluateTipSheetVersion: the region is recorded but not compared.
     */
    fun evaluateOnBoardingAssetsVersion(context: Context, region: String, version: Float): Boolean {
        val sp = context.sharedPreference()
        val assetsVersion = sp.getFloat(KEY_ONBOARDNG_VERSION, -1f)
        val isAvailable = assetsVersion == version
        if (!isAvailable) {
            sp.edit(commit = true) {
                putFloat(KEY_ONBOARDNG_VERSION, version)
                putString(KEY_ONBOARDNG_REGION, region)
                apply()

            }
        }

        return isAvailable
    }

    /**
     * Compares only the version and stores nothing but the version; the region argument is
     * ignored.
     */
    fun evaluateRewardAssetsImageVersion(context: Context, region: String, version: Float): Boolean {
        val sp = context.sharedPreference()
        val assetsVersion = sp.getFloat(KEY_REWARD_ASSETS_IMAGE_VERSION, -1f)
        val isAvailable = assetsVersion == version
        if (!isAvailable) {
            sp.edit(commit = true) {
                putFloat(KEY_REWARD_ASSETS_IMAGE_VERSION, version).apply()

            }
        }

        return isAvailable
    }


    /**
     * Uses the separate getPreference file and needs both version and region to match. The stored
     * region defaults to null, so nothing matches until a first call has stored both. A null
     * context returns false and writes nothing, so it keeps reporting false.
     */
    fun evaluateAssetsVersion(context: Context?, region: String, version: Float): Boolean {

        val sp = getPreference(context)

        if (sp == null) {
            return false
        }

        // These keys are written inline and belong to the separate preference file, not to the
        // constants above.
        val assetRegion = sp.getString("RFAsset_Region", null)
        val assetsVersion = sp.getFloat("RFAsset_Version", -1f)
        val isAvailable = assetsVersion == version && assetRegion == region


        if (!isAvailable) {
            val editor = sp.edit()
            editor.putString("RFAsset_Region", region)
            editor.putFloat("RFAsset_Version", version)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // an immediate repeat call already sees the new pair.
            editor.apply()

        }

        return isAvailable
    }

    /**
     * Each item becomes its own JSON string and the list is stored as a set. Identical entries
     * collapse into one and a set promises no order, so loading may return fewer items in a
     * different order; an empty list stores an empty set and loads back empty.
     */
    fun saveTipSheets(context: Context, tipSheets: List<TipSheet>): Boolean {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = tipSheets.map {
            gson.toJson(it)
        }
        editor.putStringSet(KEY_TIPSHEET_CONTENT, json.toSet())
        // commit finishes on the calling thread; its result is not checked, and true is returned
        // regardless.
        editor.commit()
        return true
    }


    fun loadTipSheets(context: Context): List<TipSheet> {

        var results: List<TipSheet> = listOf()
        // Null when nothing was saved, in which case the empty list is returned.
        val tipSheetSet = context.sharedPreference().getStringSet(KEY_TIPSHEET_CONTENT, null)

        tipSheetSet?.let {
            val gson = GsonProvider.create()
            val listOfTipSheet = mutableListOf<TipSheet>()
            for (sheet in tipSheetSet) {
                var parsedSheet: TipSheet? = null
                // A corrupt entry is dropped but stays in storage, so the rest of the set still
                // loads; for example, three stored strings with one unparsable give two sheets.
                try {
                    parsedSheet = gson.fromJson(sheet, TipSheet::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedSheet != null) {
                    listOfTipSheet.add(parsedSheet)
                }
            }
            results = listOfTipSheet
        }
        return results
    }

    /**
     * Writes the same key as saveTipSheets, replacing any V1 set stored there.
     */
    fun saveTipSheetsV2(context: Context, tipSheets: List<TipSheetV2>): Boolean {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = tipSheets.map {
            gson.toJson(it)
        }
        editor.putStringSet(KEY_TIPSHEET_CONTENT, json.toSet())
        editor.commit()
        return true
    }


    /**
     * Parses whatever set is under the shared key; entries Gson cannot read as TipSheetV2 are
     * dropped as in loadTipSheets.
     */
    fun loadTipSheetsV2(context: Context): List<TipSheetV2> {

        var results: List<TipSheetV2> = listOf()
        val tipSheetSet = context.sharedPreference().getStringSet(KEY_TIPSHEET_CONTENT, null)

        tipSheetSet?.let {
            val gson = GsonProvider.create()
            val listOfTipSheet = mutableListOf<TipSheetV2>()
            for (sheet in tipSheetSet) {
                var parsedSheet: TipSheetV2? = null
                try {
                    parsedSheet = gson.fromJson(sheet, TipSheetV2::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedSheet != null) {
                    listOfTipSheet.add(parsedSheet)
                }
            }
            results = listOfTipSheet


        }
        return results
    }


    /**
     * Same set encoding as saveTipSheets under the onboarding key, with the same loss of
     * duplicates and order.
     */
    fun saveOnboardingAssetsV2(context: Context, tipSheets: List<OnBoardingAssetsV2>): Boolean {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = tipSheets.map {
            gson.toJson(it)
        }
        editor.putStringSet(KEY_ONBOARDNG_CONTENT, json.toSet())
        editor.commit()
        return true
    }

    /**
     * Mirror of loadTipSheetsV2 for the onboarding key: a missing set gives an empty list, and bad
     * entries are skipped.
     */
    fun loadOnboardingAssetsV2(context: Context): List<OnBoardingAssetsV2> {

        var results: List<OnBoardingAssetsV2> = listOf()
        val tipSheetSet = context.sharedPreference().getStringSet(KEY_ONBOARDNG_CONTENT, null)

        tipSheetSet?.let {
            val gson = GsonProvider.create()
            val listOfTipSheet = mutableListOf<OnBoardingAssetsV2>()
            for (sheet in tipSheetSet) {
                var parsedSheet: OnBoardingAssetsV2? = null
                try {
                    parsedSheet = gson.fromJson(sheet, OnBoardingAssetsV2::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedSheet != null) {
                    listOfTipSheet.add(parsedSheet)
                }
            }
            results = listOfTipSheet


        }
        return results
    }

    /**
     * Loads the stored tip sheets and appends the built-in video tip sheet.
     */
    fun loadTipSheetsV2withVideo(context: Context): List<TipSheetV2>{

        var results: List<TipSheetV2> = listOf()

        val tipSheetSet = context.sharedPreference().getStringSet(KEY_TIPSHEET_CONTENT, null)

        tipSheetSet?.let {
            val gson = GsonProvider.create()
            val listOfTipSheet = mutableListOf<TipSheetV2>()
            for (sheet in tipSheetSet) {
                var parsedSheet: TipSheetV2? = null
                try {
                    parsedSheet = gson.fromJson(sheet, TipSheetV2::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedSheet != null) {
                    listOfTipSheet.add(parsedSheet)
                }
            }
            results = listOfTipSheet
        }

        // The video entry uses drawable resource URIs under the running package and is always
        // added, so the result holds one more item than the stored sheets that parsed. For
        // example, two parsed sheets give three with the video last, and with nothing stored only
        // this entry is returned.
        var custom = TipSheetV2(
            "99",
            "ts99_tipsheet",
            99,
            listOf(
                "video"
            ),
            "android.resource://${context.packageName}/drawable/tipsheet_video".toUri(),
            "android.resource://${context.packageName}/drawable/tipsheet_video".toUri()
        )
        // The result is copied into a new mutable list before the entry is appended, which leaves
        // the list built above untouched.
        results = results.toMutableList().apply { add(custom) }

        return results
    }

    /**
     * Same set encoding as saveTipSheets under its own key, with duplicates collapsing.
     */
    fun saveRewardAssets(context: Context, rewardAssets: List<RewardAssets>): Boolean {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = rewardAssets.map {
            gson.toJson(it)
        }
        editor.putStringSet(KEY_REWARDASSETS_CONTENT, json.toSet())
        editor.commit()
        return true
    }


    fun loadRewardAssets(context: Context): List<RewardAssets> {

        var results: List<RewardAssets> = listOf()
        val rewardAssetsSet =
            context.sharedPreference().getStringSet(KEY_REWARDASSETS_CONTENT, null)

        // Without a stored set the empty list is returned; unparsable entries are skipped below.
        rewardAssetsSet?.let {
            val gson = GsonProvider.create()
            val listOfRewardAssets = mutableListOf<RewardAssets>()
            for (assets in rewardAssetsSet) {
                var parsedAssets: RewardAssets? = null
                try {
                    parsedAssets = gson.fromJson(assets, RewardAssets::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedAssets != null) {
                    listOfRewardAssets.add(parsedAssets)
                }
            }
            results = listOfRewardAssets
        }
        return results
    }


    /**
     * Items are joined with commas, and apply writes in the background. An item that itself holds
     * a comma comes back as several: ["a,b", "c"] is stored as "a,b,c" and loads as three items.
     */
    fun saveSideMenuItems(context: Context, sideMenuItems: List<String>) {
        val sp = context.sharedPreference()
        sp.edit {
            putString(KEY_SIDEMENU_CONTENT, sideMenuItems.joinToString(","))
        }
    }

    fun loadSideMenuItems(context: Context): List<String> {
        val sp = context.sharedPreference()
        val json = sp.getString(KEY_SIDEMENU_CONTENT, null)
        var results: List<String> = listOf()

        json?.let {
            // split always returns at least one element, so a saved empty list, stored as "",
            // loads as one empty string, while a never-saved key gives an empty list.
            results = it.split(",")
        }

        return results
    }

    /**
     * Each string is Gson-encoded as a JSON string literal, quotes and escapes included. Because
     * they are kept as a set, duplicate items collapse and order is not kept.
     */
    fun saveHelpMenuItems(context: Context, items: List<String>): Boolean {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = items.map {
            gson.toJson(it)
        }
        editor.putStringSet(KEY_HELPMENU_CONTENT, json.toSet())
        editor.commit()
        return true
    }

    fun loadHelpMenuItems(context: Context): List<String> {

        var results: List<String> = listOf()
        val helpMenuSet = context.sharedPreference().getStringSet(KEY_HELPMENU_CONTENT, null)
        helpMenuSet?.let {
            val gson = GsonProvider.create()
            val listOfHelpMenus = mutableListOf<String>()
            for (menus in helpMenuSet) {
                var parsedHelpMenus: String? = null
                try {
                    // Decoding as String reverses the quoting done by saveHelpMenuItems.
                    parsedHelpMenus = gson.fromJson(menus, String::class.java)
                } catch (e: Throwable) {
                    // Entries that fail to parse are skipped
                }
                if (parsedHelpMenus != null) {
                    listOfHelpMenus.add(parsedHelpMenus)
                }
            }
            results = listOfHelpMenus

        }
        return results
    }


    /**
     * Committed synchronously; loadRegion returns null until this has run.
     */
    fun saveRegion(context: Context, region: String){
        val editor = context.sharedPreference().edit()
        editor.putString(KEY_REGION, region)
        editor.commit()
    }
    fun loadRegion(context: Context): String? {
        var results: String? = null
        val region = context.sharedPreference().getString(KEY_REGION, null)
        region?.let {
            results = it
        }

        return results
    }

    /**
     * Stored as one JSON string with apply, so the disk write completes in the background while
     * loadConfig in the same process already sees it.
     */
    fun saveConfig(context: Context, config: RFRegionConfigs) {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = gson.toJson(config)
        editor.putString(KEY_CONFIG_DETAIL, json)
        editor.apply()
    }

    fun loadConfig(context: Context): RFRegionConfigs? {
        var results: RFRegionConfigs? = null

        val configDetail = context.sharedPreference().getString(KEY_CONFIG_DETAIL, null)

        // Null when nothing is saved or when parsing throws; a value that fails to parse stays
        // stored and yields null on each load.
        configDetail?.let {
            val gson = GsonProvider.create()
            try {
                results = gson.fromJson(it, RFRegionConfigs::class.java)
            } catch (e: Throwable) {
                // An unparsable config is treated as missing
            }
        }

        return results
    }

    /**
     * Same single-JSON pattern as saveConfig under its own key.
     */
    fun saveUrls(context: Context, urls: RFUrlConfig) {
        val editor = context.sharedPreference().edit()
        val gson = GsonProvider.create()
        val json = gson.toJson(urls)
        editor.putString(KEY_URLS, json)
        editor.apply()
    }

    fun loadUrls(context: Context): RFUrlConfig? {
        var results: RFUrlConfig? = null

        val urls = context.sharedPreference().getString(KEY_URLS, null)

        // Null when never saved or when the stored JSON does not parse.
        urls?.let {
            val gson = GsonProvider.create()
            try {
                results = gson.fromJson(it, RFUrlConfig::class.java)
            } catch (e: Throwable) {
                // An unparsable config is treated as missing
            }
        }

        return results
    }

    fun saveSurveySideMenu(context: Context, surveyMenu: Boolean) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putBoolean(KEY_SURVEY_SIDE_MENU, surveyMenu)
        }

    }

    /**
     * false when never saved.
     */
    fun loadSurveySideMenu(context: Context): Boolean {
        val sp = context.sharedPreference()
        return sp.getBoolean(KEY_SURVEY_SIDE_MENU, false)
    }

    fun saveSendLogFile(context: Context, sendLogFile: Boolean) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putBoolean(KEY_SEND_LOG_FILE, sendLogFile)
        }
    }

    /**
     * false when never saved.
     */
    fun loadSendLogFile(context: Context): Boolean {
        val sp = context.sharedPreference()
        return sp.getBoolean(KEY_SEND_LOG_FILE, false)
    }

    fun saveLastConfigTime(context: Context, time: Long) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putLong(KEY_CONFIG_TIME, time)
        }
    }

    /**
     * 0 when no time has been saved.
     */
    fun loadLastConfigTime(context: Context): Long {
        val sp = context.sharedPreference()
        return sp.getLong(KEY_CONFIG_TIME, 0)
    }

    fun saveTrackingLevel(context: Context, level: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_TRACKING_LEVEL, level)
        }
    }

    /**
     * 2 when no level has been saved.
     */
    fun loadTrackingLevel(context: Context): Int {
        val sp = context.sharedPreference()
        return sp.getInt(KEY_TRACKING_LEVEL, 2)
    }


    fun saveOfflineTripExpiryLimit(context: Context, level: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_OFFLINE_TRIP_EXPIRY_LIMIT, level)
        }
    }

    /**
     * 17 when no limit has been saved.
     */
    fun loadOfflineTripExpiryLimit(context: Context): Int {
        val sp = context.sharedPreference()
        return sp.getInt(KEY_OFFLINE_TRIP_EXPIRY_LIMIT, 17)
    }

    fun saveOfflineTripsAllowed(context: Context, level: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_NO_OF_OFFLINE_TRIPS_ALLOWED, level)
        }
    }

    /**
     * 3 when no count has been saved.
     */
    fun loadOfflineTripsAllowed(context: Context): Int {
        val sp = context.sharedPreference()
        return sp.getInt(KEY_NO_OF_OFFLINE_TRIPS_ALLOWED, 3)
    }

    /* the promo trips still to go, from the trip count call */
    fun saveOfflineTripsRemaining(context: Context, count: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_OFFLINE_TRIPS_REMAINING, count)
        }
    }

    /**
     * The count saved by saveOfflineTripsRemaining; 0 when never saved.
     */
    fun loadOfflineModeTripsCount(context: Context): Int {
        val sp = context.sharedPreference()
        return sp.getInt(KEY_OFFLINE_TRIPS_REMAINING, 0)
    }

    /**
     * Committed synchronously, like the other counters.
     */
    fun saveOfflineTripsCompleted(context: Context, count: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_OFFLINE_TRIPS_COMPLETED, count)
        }
    }

    fun savePromoTotalLimit(context: Context, limit: Int) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putInt(KEY_PROMO_TOTAL_LIMIT, limit)
        }
    }

    fun savePromoEnabled(context: Context, enabled: Boolean) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putBoolean(KEY_PROMO_ENABLED, enabled)
        }
    }


    /**
     * A null context skips the write silently, since both the preference lookup and the edit are
     * null-safe calls.
     */
    fun saveOfferLowestOccupancy(context: Context?, occupancy: Int) {
        val sp = context?.sharedPreference()
        sp?.edit(commit = true) {
            putInt(KEY_OFFER_LOWEST_OCCUPANCY, occupancy)
        }
    }

    fun loadOfferLowestOccupancy(context: Context?): Int {
        val sp = context?.sharedPreference()
        // A null context and a never-saved value both give 2.
        return sp?.getInt(KEY_OFFER_LOWEST_OCCUPANCY, 2) ?: 2
    }

    fun saveBypassEntryCamera(context: Context, bypassEntryCamera: Boolean) {
        val sp = context.sharedPreference()
        sp.edit(commit = true) {
            putBoolean(KEY_BYPASS_ENTRY_CAMERA, bypassEntryCamera)
        }
    }

    /**
     * false when never saved.
     */
    fun loadBypassEntryCamera(context: Context): Boolean {
        val sp = context.sharedPreference()
        return sp.getBoolean(KEY_BYPASS_ENTRY_CAMERA, false)
    }

}
