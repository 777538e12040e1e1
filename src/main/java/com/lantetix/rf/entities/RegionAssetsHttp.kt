/*
 * Describes the JSON exchanged with a region assets endpoint. Body is the request, carrying a
 * region code, the app's package name and a fixed environment. Response is the reply: a version
 * number plus a nested ImageUrls set. ImageUrls holds single image URLs, an onboarding map, and
 * two grouped tables of light and dark variants for each density. getBannerUrls and getSplashUrls
 * read the screen density from a Context and pick one density bucket from BannerList or
 * SplashList. Gson maps each property to JSON through its SerializedName key.
 */
package com.lantetix.rf.entities

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.rf.application.RFApplication
import java.util.HashMap

/**
 * Serves only as a namespace for the request and response types and holds no state of its own.
 */
class RegionAssetsHttp {

    /**
     * Parsed reply; assetsVersion is read from image_version as a Float, so a JSON integer such as
     * 3 arrives as 3.0.
     */
    data class Response(
        @Expose @SerializedName("image_version")
        val assetsVersion: Float,
        @Expose @SerializedName("image")
        val assetsUrls: ImageUrls
    )

    /**
     * Besides the single banner, splash and transponder URLs, onBoardings keeps the
     * onboarding_images object as raw key-to-URL pairs whose keys are not interpreted here.
     */
    class ImageUrls(
        @Expose @SerializedName("banner")
        val bannerUrl: String,
        @Expose @SerializedName("splash_vertical")
        val splashVerticalUrl: String,
        @Expose @SerializedName("splash_horizontal")
        val splashHorizontalUrl: String,
        @Expose @SerializedName("transponder_image")
        val transponderImageUrl: String,
        @Expose @SerializedName("banner_images")
        val bannerUrls: BannerList,
        @Expose @SerializedName("splash_images")
        val splashUrls: SplashList,
        @Expose @SerializedName("onboarding_images")
        val onBoardings: HashMap<String, String>,
    ) {


        /**
         * Returns two URLs for the banner scale that matches the device density, with the light
         * variant first and the dark variant second.
         */
        fun getBannerUrls(context: Context?): List<String> {
            // A null context, or a null anywhere along the resources chain, yields null, which
            // matches no branch and falls to else. Matching uses exact float equality, so only the
            // listed densities get their own bucket; a density of 2.625 or 4.0 also goes to else
            // and gets the X4 pair.
            return when (context?.resources?.displayMetrics?.density) {
                // Density 3.0 takes the X3 pair.
                3f -> listOf(bannerUrls.x3LightBannerUrl, bannerUrls.x3DarkBannerUrl)

                // Density 1.5 shares the X2 images with 2.0, so a 1.5 screen is served the larger
                // scale rather than a smaller one.
                2f, 1.5f -> listOf(bannerUrls.x2LightBannerUrl, bannerUrls.x2DarkBannerUrl)

                // Density 1.0 takes the X1 pair; 0.75 is not listed, so it reaches else and gets
                // X4, the largest images.
                1f -> listOf(bannerUrls.x1LightBannerUrl, bannerUrls.x1DarkBannerUrl)

                else -> listOf(bannerUrls.x4LightBannerUrl, bannerUrls.x4DarkBannerUrl)
            }
        }

        /**
         * Returns four URLs in a fixed order: light horizontal, dark horizontal, light vertical,
         * dark vertical. Any caller that reads entries by position depends on that order, so
         * reordering here shifts every index.
         */
        fun getSplashUrls(context: Context?): List<String> {
            // Density is resolved exactly as in getBannerUrls, so for the same context, banners
            // and splash images always come from the same scale bucket.
            return when (context?.resources?.displayMetrics?.density) {
                // Density 3.0 reads the X3 horizontal and vertical fields.
                3f -> listOf(
                    splashUrls.x3LightSplashHorizontalUrl,
                    splashUrls.x3DarkSplashHorizontalUrl,
                    splashUrls.x3LightSplashVerticalUrl,
                    splashUrls.x3DarkSplashVerticalUrl
                )

                // Density 1.5 and 2.0 both read the X2 fields, mirroring the banner mapping.
                2f, 1.5f -> listOf(
                    splashUrls.x2LightSplashHorizontalUrl,
                    splashUrls.x2DarkSplashHorizontalUrl,
                    splashUrls.x2LightSplashVerticalUrl,
                    splashUrls.x2DarkSplashVerticalUrl
                )

                // Density 1.0 reads the X1 fields; every other value, including a null context,
                // falls to the X4 list below.
                1f -> listOf(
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
        }

        /**
         * Eight banner URLs, one light and one dark for each scale from X1 to X4; getBannerUrls
         * returns a single scale's pair from these.
         */
        data class BannerList(
            @Expose @SerializedName("bannerX1light")
            val x1LightBannerUrl: String,
            @Expose @SerializedName("bannerX2light")
            val x2LightBannerUrl: String,
            @Expose @SerializedName("bannerX3light")
            val x3LightBannerUrl: String,
            @Expose @SerializedName("bannerX4light")
            val x4LightBannerUrl: String,
            @Expose @SerializedName("bannerX1dark")
            val x1DarkBannerUrl: String,
            @Expose @SerializedName("bannerX2dark")
            val x2DarkBannerUrl: String,
            @Expose @SerializedName("bannerX3dark")
            val x3DarkBannerUrl: String,
            @Expose @SerializedName("bannerX4dark")
            val x4DarkBannerUrl: String
        )

        /**
         * Each upper field accepts either its _upper key or the plain key with no suffix, so
         * payloads using either naming fill the same property. The _lower keys have no alternate
         * and are declared nullable, so a payload may omit them and the property is then null.
         */
        data class SplashList(
            @Expose @SerializedName(
                value = "splash_verticalX1light_upper",
                alternate = ["splash_verticalX1light"]
            )
            val x1LightSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX2light_upper",
                alternate = ["splash_verticalX2light"]
            )
            val x2LightSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX3light_upper",
                alternate = ["splash_verticalX3light"]
            )
            val x3LightSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX4light_upper",
                alternate = ["splash_verticalX4light"]
            )
            val x4LightSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX1dark_upper",
                alternate = ["splash_verticalX1dark"]
            )
            val x1DarkSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX2dark_upper",
                alternate = ["splash_verticalX2dark"]
            )
            val x2DarkSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX3dark_upper",
                alternate = ["splash_verticalX3dark"]
            )
            val x3DarkSplashVerticalUrl: String,
            @Expose @SerializedName(
                value = "splash_verticalX4dark_upper",
                alternate = ["splash_verticalX4dark"]
            )
            val x4DarkSplashVerticalUrl: String,

            /**These are for vertical division.*/
            @Expose @SerializedName("splash_verticalX1light_lower")
            val x1LightSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX2light_lower")
            val x2LightSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX3light_lower")
            val x3LightSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX4light_lower")
            val x4LightSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX1dark_lower")
            val x1DarkSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX2dark_lower")
            val x2DarkSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX3dark_lower")
            val x3DarkSplashVerticalLowerUrl: String?,
            @Expose @SerializedName("splash_verticalX4dark_lower")
            val x4DarkSplashVerticalLowerUrl: String?,

            @Expose @SerializedName(
                value = "splash_horizontalX1light_upper",
                alternate = ["splash_horizontalX1light"]
            )
            val x1LightSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX2light_upper",
                alternate = ["splash_horizontalX2light"]
            )
            val x2LightSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX3light_upper",
                alternate = ["splash_horizontalX3light"]
            )
            val x3LightSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX4light_upper",
                alternate = ["splash_horizontalX4light"]
            )
            val x4LightSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX1dark_upper",
                alternate = ["splash_horizontalX1dark"]
            )
            val x1DarkSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX2dark_upper",
                alternate = ["splash_horizontalX2dark"]
            )
            val x2DarkSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX3dark_upper",
                alternate = ["splash_horizontalX3dark"]
            )
            val x3DarkSplashHorizontalUrl: String,
            @Expose @SerializedName(
                value = "splash_horizontalX4dark_upper",
                alternate = ["splash_horizontalX4dark"]
            )
            val x4DarkSplashHorizontalUrl: String,

            /** These are for horizontal division.*/
            @Expose @SerializedName("splash_horizontalX1light_lower")
            val x1LightSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX2light_lower")
            val x2LightSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX3light_lower")
            val x3LightSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX4light_lower")
            val x4LightSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX1dark_lower")
            val x1DarkSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX2dark_lower")
            val x2DarkSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX3dark_lower")
            val x3DarkSplashHorizontalLowerUrl: String?,
            @Expose @SerializedName("splash_horizontalX4dark_lower")
            val x4DarkSplashHorizontalLowerUrl: String?,
        )
    }

    /**
     * Request payload; the caller supplies only region_code, while bundle_id and environment are
     * set when the object is built.
     */
    class Body(
        @Expose @SerializedName("region_code")
        val region: String,
    ) {
        /**
         * Read from RFApplication.INSTANCE during construction, so the application instance must
         * already be set before any Body is created.
         */
        @Expose @SerializedName("bundle_id")
        val bundleId: String = RFApplication.INSTANCE.packageName

        /**
         * Always serialized as production; no constructor parameter can change it.
         */
        @Expose @SerializedName("environment")
        val environment: String = "production"
    }
}
