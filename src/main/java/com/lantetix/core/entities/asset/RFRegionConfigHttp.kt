/*
 * Gson-annotated models for a region configuration exchange: Body carries location, environment,
 * version and bundle fields plus a fixed os_type, and Response nests URL groups for images, tip
 * sheets, reward assets and onboarding, each beside a Float version number. Gson fills these types
 * reflectively from the JSON keys named in @SerializedName, not from the Kotlin property names.
 * The only logic lives in ImageUrls, which picks banner and splash URLs from its nested lists by
 * the device's display density. No state is shared between the types; a parsed ImageUrls must
 * exist before its two getters can be called.
 */
package com.lantetix.core.entities.asset

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Serves only as a namespace; it declares no properties or methods of its own, and every model
 * below is a nested class reached as RFRegionConfigHttp.Name.
 */
class RFRegionConfigHttp {
    /**
     * Reached through Response.entryAuditFailQuestions; each question has an id, a language id, a
     * list of Options and a list of free-form string tags.
     */
    data class EntryAuditFailQuestions(
        @SerializedName("question_id") @Expose var questionId: String?,
        @SerializedName("options") @Expose var options: ArrayList<Options>,
        @SerializedName("lang_id") @Expose var langId: String?,
        @SerializedName("tags") @Expose var tags: ArrayList<String>
    )

    data class Options(
        @SerializedName("lang_id") var langId: String?,
        @SerializedName("option_id") var optionId: String?,
    )

    /**
     * Top-level parsed shape: every JSON key maps to a property, and the version numbers
     * (critical, configuration, language, tip sheet, reward image, image, onboarding assets) are
     * Floats, so a value such as 2.1 compares as a number rather than as text. The three list
     * properties declare Kotlin defaults of empty lists; every other property has no default.
     */
    data class Response(
        @SerializedName("region_code") @Expose val region: String,

        @SerializedName("android_critical_version") @Expose
        val criticalVersion: Float,

        @SerializedName("configuration_version") @Expose
        val configVersion: Float,

        @SerializedName("config_settings") @Expose
        val config: RFRegionConfigs,

        @SerializedName("language_version") @Expose
        val languageVersion: Float,

        @SerializedName("lang_link") @Expose
        val baseLanguageUrl: String,

        @SerializedName("lang_exception_link") @Expose
        val regionLanguageUrl: String,

        @SerializedName("tipsheet_version") @Expose
        val tipSheetVersion: Float,

        @SerializedName("tipsheets") @Expose
        val tipSheetUrls: TipSheetUrls,

        @SerializedName("fullurls") @Expose
        val fullUrls: RFUrlConfig,

        @SerializedName("reward_assets") @Expose
        val rewardAssetsUrls: RewardAssetsUrls,

        @SerializedName("reward_assets_image_version") @Expose
        val rewardAssetsImageVersion: Float,

        @SerializedName("image_version") @Expose
        val imageVersion: Float,

        @SerializedName("image") @Expose
        val assetsUrls: ImageUrls,

        @SerializedName("tipsheets_v2") @Expose
        val tipSheetV2Urls: List<TipSheetV2List> = emptyList(),

        @SerializedName("onboarding_assets_version") @Expose
        val onboardingAssetsVersion: Float,

        @SerializedName("onboarding_assets") @Expose
        val onboardingAssets: List<OnBoardingAssets> = emptyList(),

        @SerializedName("entry_audit_fail_questions") @Expose
        var entryAuditFailQuestions: ArrayList<EntryAuditFailQuestions> = ArrayList()
    )

    /**
     * Outgoing payload whose positional order is latitude, longitude, environment, appVersion,
     * bundleId. appVersion is written under the key os_version, so the value passed here lands in
     * that JSON field. Gson writes private fields too, so appVersion, bundleId and osType appear
     * in the JSON even though Kotlin code outside cannot read them.
     */
    data class Body(
        @SerializedName("lat") @Expose
        val latitude: Double,

        @SerializedName("long") @Expose
        val longitude: Double,

        @SerializedName("environment") @Expose
        val environment: String,

        @SerializedName("os_version") @Expose
        private val appVersion: Float,

        @SerializedName("bundle_id") @Expose
        private val bundleId: String
    ) {
        // Declared in the body rather than the constructor, so callers cannot set it and every
        // serialized Body carries os_type "android".
        @SerializedName("os_type") @Expose
        private val osType: String = "android"
    }

    /**
     * Holds single banner, splash and transponder URLs, density-keyed BannerList and SplashList
     * groups, and a string-to-string map of onboarding images. The two getters below read only the
     * density-keyed groups, never the single URLs.
     */
    class ImageUrls(
        @SerializedName("banner") @Expose
        val bannerUrl: String,

        @SerializedName("splash_vertical") @Expose
        val splashVerticalUrl: String,

        @SerializedName("splash_horizontal") @Expose
        val splashHorizontalUrl: String,

        @SerializedName("transponder_image") @Expose
        val transponderImageUrl: String,

        @SerializedName("banner_images") @Expose
        val bannerUrls: BannerList,

        @SerializedName("splash_images") @Expose
        val splashUrls: SplashList,

        @SerializedName("onboarding_images") @Expose
        val onBoardings: HashMap<String, String>
    ) {
        /**
         * Returns a two-element list, light URL first and dark second, for the bucket matching the
         * exact display density. A null context, or null resources or display metrics, yields a
         * null density, which falls to the else branch.
         */
        fun getBannerUrls(context: Context?) : List<String> = when (context?.resources?.displayMetrics?.density) {
                // Matching is by exact Float equality, so only a density of precisely 3.0 takes
                // the x3 pair; a device at 2.75 does not round here.
                3.0f -> listOf(
                    bannerUrls.x3LightBannerUrl,
                    bannerUrls.x3DarkBannerUrl,
                )

                // Both 2.0 and 1.5 share the x2 pair; for example a density of 1.5 returns
                // x2LightBannerUrl then x2DarkBannerUrl.
                2.0f,
                1.5f -> listOf(
                    bannerUrls.x2LightBannerUrl,
                    bannerUrls.x2DarkBannerUrl,
                )

                // Only a density of exactly 1.0 reaches the x1 pair; 0.75, 2.625, 3.5, 4.0 and
                // null all fall through to the x4 pair in the else branch below.
                1.0f -> listOf(
                    bannerUrls.x1LightBannerUrl,
                    bannerUrls.x1DarkBannerUrl,
                )

                else -> listOf(
                    bannerUrls.x4LightBannerUrl,
                    bannerUrls.x4DarkBannerUrl,
                )
            }

        /**
         * Same density selection as getBannerUrls, but returns four URLs in a fixed order:
         * horizontal light, horizontal dark, vertical light, vertical dark. Callers indexing the
         * result depend on that order. The nullable *_lower URLs in SplashList are never included.
         */
        fun getSplashUrls(context: Context?) : List<String> = when (context?.resources?.displayMetrics?.density) {
            // Density exactly 3.0 returns the four x3 upper splash URLs.
            3.0f -> listOf(
                splashUrls.x3LightSplashHorizontalUrl,
                splashUrls.x3DarkSplashHorizontalUrl,
                splashUrls.x3LightSplashVerticalUrl,
                splashUrls.x3DarkSplashVerticalUrl
            )

            // Densities 2.0 and 1.5 share the x2 set, as in getBannerUrls.
            2.0f,
            1.5f -> listOf(
                splashUrls.x2LightSplashHorizontalUrl,
                splashUrls.x2DarkSplashHorizontalUrl,
                splashUrls.x2LightSplashVerticalUrl,
                splashUrls.x2DarkSplashVerticalUrl
            )

            // Density exactly 1.0 takes the x1 set; any other value, including a null context,
            // takes the x4 set in the else branch.
            1.0f -> listOf(
                splashUrls.x1LightSplashHorizontalUrl,
                splashUrls.x1DarkSplashHorizontalUrl,
                splashUrls.x1LightSplashVerticalUrl,
                splashUrls.x1DarkSplashVerticalUrl
            )

            else -> listOf(
                splashUrls.x4LightSplashHorizontalUrl,
                splashUrls.x4DarkSplashHorizontalUrl,
                splashUrls.x4LightSplashVerticalUrl,
                splashUrls.x4DarkSplashVerticalUrl
            )
        }

        /**
         * Each upper URL is read from a key ending in _upper or, through the alternate, from the
         * same key without the suffix, so both JSON spellings fill the same property. If a payload
         * holds both spellings, Gson keeps whichever it reads last. The *_lower keys have no
         * alternate and are nullable, so they stay null when absent.
         */
        data class SplashList(
            @SerializedName(value = "splash_verticalX1light_upper", alternate = ["splash_verticalX1light"]) @Expose
            val x1LightSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX2light_upper", alternate = ["splash_verticalX2light"]) @Expose
            val x2LightSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX3light_upper", alternate = ["splash_verticalX3light"]) @Expose
            val x3LightSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX4light_upper", alternate = ["splash_verticalX4light"]) @Expose
            val x4LightSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX1dark_upper", alternate = ["splash_verticalX1dark"]) @Expose
            val x1DarkSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX2dark_upper", alternate = ["splash_verticalX2dark"]) @Expose
            val x2DarkSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX3dark_upper", alternate = ["splash_verticalX3dark"]) @Expose
            val x3DarkSplashVerticalUrl: String,

            @SerializedName(value = "splash_verticalX4dark_upper", alternate = ["splash_verticalX4dark"]) @Expose
            val x4DarkSplashVerticalUrl: String,

            @SerializedName("splash_verticalX1light_lower") @Expose
            val x1LightSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX2light_lower") @Expose
            val x2LightSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX3light_lower") @Expose
            val x3LightSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX4light_lower") @Expose
            val x4LightSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX1dark_lower") @Expose
            val x1DarkSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX2dark_lower") @Expose
            val x2DarkSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX3dark_lower") @Expose
            val x3DarkSplashVerticalLowerUrl: String?,

            @SerializedName("splash_verticalX4dark_lower") @Expose
            val x4DarkSplashVerticalLowerUrl: String?,


            @SerializedName(value = "splash_horizontalX1light_upper", alternate = ["splash_horizontalX1light"]) @Expose
            val x1LightSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX2light_upper", alternate = ["splash_horizontalX2light"]) @Expose
            val x2LightSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX3light_upper", alternate = ["splash_horizontalX3light"]) @Expose
            val x3LightSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX4light_upper", alternate = ["splash_horizontalX4light"]) @Expose
            val x4LightSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX1dark_upper", alternate = ["splash_horizontalX1dark"]) @Expose
            val x1DarkSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX2dark_upper", alternate = ["splash_horizontalX2dark"]) @Expose
            val x2DarkSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX3dark_upper", alternate = ["splash_horizontalX3dark"]) @Expose
            val x3DarkSplashHorizontalUrl: String,

            @SerializedName(value = "splash_horizontalX4dark_upper", alternate = ["splash_horizontalX4dark"]) @Expose
            val x4DarkSplashHorizontalUrl: String,

            @SerializedName("splash_horizontalX1light_lower") @Expose
            val x1LightSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX2light_lower") @Expose
            val x2LightSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX3light_lower") @Expose
            val x3LightSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX4light_lower") @Expose
            val x4LightSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX1dark_lower") @Expose
            val x1DarkSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX2dark_lower") @Expose
            val x2DarkSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX3dark_lower") @Expose
            val x3DarkSplashHorizontalLowerUrl: String?,

            @SerializedName("splash_horizontalX4dark_lower") @Expose
            val x4DarkSplashHorizontalLowerUrl: String?,
        )

        /**
         * Eight non-null URLs, one per density bucket (X1 to X4) for light and dark, read by
         * getBannerUrls. Each key has a single spelling with no alternate.
         */
        data class BannerList(
            @SerializedName("bannerX1light") @Expose
            val x1LightBannerUrl: String,

            @SerializedName("bannerX2light") @Expose
            val x2LightBannerUrl: String,

            @SerializedName("bannerX3light") @Expose
            val x3LightBannerUrl: String,

            @SerializedName("bannerX4light") @Expose
            val x4LightBannerUrl: String,

            @SerializedName("bannerX1dark") @Expose
            val x1DarkBannerUrl: String,

            @SerializedName("bannerX2dark") @Expose
            val x2DarkBannerUrl: String,

            @SerializedName("bannerX3dark") @Expose
            val x3DarkBannerUrl: String,

            @SerializedName("bannerX4dark") @Expose
            val x4DarkBannerUrl: String,
        )
    }

    /**
     * Parsed as a map from string keys to TipSheetList, so any number of tip sheets can arrive
     * under arbitrary keys; a key missing from the map gives null from get.
     */
    class TipSheetUrls: HashMap<String, TipSheetList>()

    /**
     * Each property accepts its unprefixed key or any ts1_ to ts5_ prefixed form, so one type can
     * parse every tip sheet entry in TipSheetUrls. For example, an entry holding ts3_x2_dark fills
     * x2Dark. All fields are nullable, so absent keys leave null.
     */
    data class TipSheetList(
        @SerializedName(value = "langId", alternate = ["ts1_langId", "ts2_langId", "ts3_langId", "ts4_langId", "ts5_langId"]) @Expose val langId: String?,
        @SerializedName(value = "x1_dark", alternate = ["ts1_x1_dark", "ts2_x1_dark", "ts3_x1_dark", "ts4_x1_dark", "ts5_x1_dark"]) @Expose val x1Dark: String?,
        @SerializedName(value = "x1_light", alternate = ["ts1_x1_light", "ts2_x1_light", "ts3_x1_light", "ts4_x1_light", "ts5_x1_light"]) @Expose val x1Light: String?,
        @SerializedName(value = "x2_dark", alternate = ["ts1_x2_dark", "ts2_x2_dark", "ts3_x2_dark", "ts4_x2_dark", "ts5_x2_dark"]) @Expose val x2Dark: String?,
        @SerializedName(value = "x2_light", alternate = ["ts1_x2_light", "ts2_x2_light", "ts3_x2_light", "ts4_x2_light", "ts5_x2_light"]) @Expose val x2Light: String?,
        @SerializedName(value = "x3_dark", alternate = ["ts1_x3_dark", "ts2_x3_dark", "ts3_x3_dark", "ts4_x3_dark", "ts5_x3_dark"]) @Expose val x3Dark: String?,
        @SerializedName(value = "x3_light", alternate = ["ts1_x3_light", "ts2_x3_light", "ts3_x3_light", "ts4_x3_light", "ts5_x3_light"]) @Expose val x3Light: String?,
        @SerializedName(value = "x4_dark", alternate = ["ts1_x4_dark", "ts2_x4_dark", "ts3_x4_dark", "ts4_x4_dark", "ts5_x4_dark"]) @Expose val x4Dark: String?,
        @SerializedName(value = "x4_light", alternate = ["ts1_x4_light", "ts2_x4_light", "ts3_x4_light", "ts4_x4_light", "ts5_x4_light"]) @Expose val x4Light: String?,
    )

    /**
     * Binds only keys with the ts1_ prefix; an entry using another prefix or unprefixed keys
     * parses with every field null.
     */
    data class TipSheet1List(
        @SerializedName("ts1_langId") @Expose val langId: String?,
        @SerializedName("ts1_x1_dark") @Expose val x1Dark: String?,
        @SerializedName("ts1_x1_light") @Expose val x1Light: String?,
        @SerializedName("ts1_x2_dark") @Expose val x2Dark: String?,
        @SerializedName("ts1_x2_light") @Expose val x2Light: String?,
        @SerializedName("ts1_x3_dark") @Expose val x3Dark: String?,
        @SerializedName("ts1_x3_light") @Expose val x3Light: String?,
        @SerializedName("ts1_x4_dark") @Expose val x4Dark: String?,
        @SerializedName("ts1_x4_light") @Expose val x4Light: String?
    )

    /**
     * Same nine fields as TipSheet1List, bound only to the ts2_ keys.
     */
    data class TipSheet2List(
        @SerializedName("ts2_langId") @Expose val langId: String?,
        @SerializedName("ts2_x1_dark") @Expose val x1Dark: String?,
        @SerializedName("ts2_x1_light") @Expose val x1Light: String?,
        @SerializedName("ts2_x2_dark") @Expose val x2Dark: String?,
        @SerializedName("ts2_x2_light") @Expose val x2Light: String?,
        @SerializedName("ts2_x3_dark") @Expose val x3Dark: String?,
        @SerializedName("ts2_x3_light") @Expose val x3Light: String?,
        @SerializedName("ts2_x4_dark") @Expose val x4Dark: String?,
        @SerializedName("ts2_x4_light") @Expose val x4Light: String?
    )

    /**
     * Same nine fields, bound only to the ts3_ keys.
     */
    data class TipSheet3List(
        @SerializedName("ts3_langId") @Expose val langId: String?,
        @SerializedName("ts3_x1_dark") @Expose val x1Dark: String?,
        @SerializedName("ts3_x1_light") @Expose val x1Light: String?,
        @SerializedName("ts3_x2_dark") @Expose val x2Dark: String?,
        @SerializedName("ts3_x2_light") @Expose val x2Light: String?,
        @SerializedName("ts3_x3_dark") @Expose val x3Dark: String?,
        @SerializedName("ts3_x3_light") @Expose val x3Light: String?,
        @SerializedName("ts3_x4_dark") @Expose val x4Dark: String?,
        @SerializedName("ts3_x4_light") @Expose val x4Light: String?
    )

    /**
     * Same nine fields, bound only to the ts4_ keys.
     */
    data class TipSheet4List(
        @SerializedName("ts4_langId") @Expose val langId: String?,
        @SerializedName("ts4_x1_dark") @Expose val x1Dark: String?,
        @SerializedName("ts4_x1_light") @Expose val x1Light: String?,
        @SerializedName("ts4_x2_dark") @Expose val x2Dark: String?,
        @SerializedName("ts4_x2_light") @Expose val x2Light: String?,
        @SerializedName("ts4_x3_dark") @Expose val x3Dark: String?,
        @SerializedName("ts4_x3_light") @Expose val x3Light: String?,
        @SerializedName("ts4_x4_dark") @Expose val x4Dark: String?,
        @SerializedName("ts4_x4_light") @Expose val x4Light: String?
    )

    /**
     * Same nine fields, bound only to the ts5_ keys; TipSheetList's alternates cover this prefix
     * and the other four in one type.
     */
    data class TipSheet5List(
        @SerializedName("ts5_langId") @Expose val langId: String?,
        @SerializedName("ts5_x1_dark") @Expose val x1Dark: String?,
        @SerializedName("ts5_x1_light") @Expose val x1Light: String?,
        @SerializedName("ts5_x2_dark") @Expose val x2Dark: String?,
        @SerializedName("ts5_x2_light") @Expose val x2Light: String?,
        @SerializedName("ts5_x3_dark") @Expose val x3Dark: String?,
        @SerializedName("ts5_x3_light") @Expose val x3Light: String?,
        @SerializedName("ts5_x4_dark") @Expose val x4Dark: String?,
        @SerializedName("ts5_x4_light") @Expose val x4Light: String?
    )

    /**
     * Map from string keys to RewardAssetsList. Like TipSheetUrls, it subclasses HashMap, so Gson
     * fills it as a plain JSON object of entries.
     */
    class RewardAssetsUrls(): HashMap<String, RewardAssetsList>()

    /**
     * One URL per density bucket x1 to x4, each nullable, so a missing bucket reads as null.
     */
    data class RewardAssetsList(
        @SerializedName("x1") @Expose val x1: String?,
        @SerializedName("x2") @Expose val x2: String?,
        @SerializedName("x3") @Expose val x3: String?,
        @SerializedName("x4") @Expose val x4: String?
    )

    /**
     * One entry of Response.tipSheetV2Urls: an integer id, a language id, optional tags and a
     * nested ImageAssets, all nullable, so partial entries still parse.
     */
    data class TipSheetV2List(
        @SerializedName("image_assets") @Expose val image_assets: ImageAssets?,
        @SerializedName("tipsheet_id") @Expose val tipsheet_id: Int?,
        @SerializedName("lang_id") @Expose val langId: String?,
        @SerializedName("tags") @Expose val tags: List<String>?,
    )

    /**
     * Dark and light URLs for densities x1 to x4 under unprefixed keys, the same key set as
     * TipSheetList's primary names but without the ts-prefixed alternates.
     */
    data class ImageAssets(
        @SerializedName("x1_dark") @Expose val x1Dark: String?,
        @SerializedName("x1_light") @Expose val x1Light: String?,
        @SerializedName("x2_dark") @Expose val x2Dark: String?,
        @SerializedName("x2_light") @Expose val x2Light: String?,
        @SerializedName("x3_dark") @Expose val x3Dark: String?,
        @SerializedName("x3_light") @Expose val x3Light: String?,
        @SerializedName("x4_dark") @Expose val x4Dark: String?,
        @SerializedName("x4_light") @Expose val x4Light: String?
    )

    /**
     * onboardingId is read from the sort_id key. The title, subtitle and hyperlink text fields
     * hold keys rather than display text, and hyperlinkUrl is separate and nullable.
     * onBoardingImageUrls is non-null, while the cropped set may be absent.
     */
    data class OnBoardingAssets(
        @SerializedName("sort_id") @Expose val onboardingId: Int,
        @SerializedName("hyperlink_text_key") @Expose val hyperlinkTextKey: String?,
        @SerializedName("hyperlink_url") @Expose val hyperlinkUrl: String?,
        @SerializedName("subtitle_key") @Expose val subtitleKey: String?,
        @SerializedName("title_key") @Expose val titleKey: String?,
        @SerializedName("image_urls") @Expose val onBoardingImageUrls: OnBoardingImageUrls,
        @SerializedName("cropped_image_urls") @Expose val croppedOnBoardingImageUrls: CroppedOnBoardingImageUrls?
    )

    /**
     * Covers only x1 to x3, so there is no x4 cropped URL; each of the three may be null.
     */
    data class CroppedOnBoardingImageUrls(
        @SerializedName("x1") @Expose val x1: String?,
        @SerializedName("x2") @Expose val x2: String?,
        @SerializedName("x3") @Expose val x3: String?
    )

    /**
     * Four non-null URLs for x1 to x4. Unlike CroppedOnBoardingImageUrls, this set includes an x4
     * entry.
     */
    data class OnBoardingImageUrls(
        @SerializedName("x1") @Expose val x1: String,
        @SerializedName("x2") @Expose val x2: String,
        @SerializedName("x3") @Expose val x3: String,
        @SerializedName("x4") @Expose val x4: String
    )
}
