/*
 * Supplies day and night color sets and reports whether the device is in night mode. The public
 * color vars seed two lazily built UIPackage sets, so callers must set them before the first
 * getUIPackage call; after that the cached sets keep the old values. getUIPackage and isNightMode
 * read the same configuration: isNightModeActive on API 30 and up, and the night bits of uiMode
 * below that.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import com.lantetix.core.entities.UIPackage

object UIProvider {

    var colorBrandPrimary: Int = Color.parseColor("#008A10")
    var colorBrandSecondary: Int = Color.parseColor("#437113")

    var colorWarningPrimary: Int = Color.parseColor("#ffbb33")
    var colorWarningSecondary: Int = Color.parseColor("#ff8800")

    var colorAccentPrimary: Int = Color.parseColor("#D0001B")
    var colorAccentSecondary: Int = Color.parseColor("#d0021b")

    var colorTextDay: Int = Color.BLACK
    var colorTextNight: Int = Color.WHITE

    var colorCameraFaceOutlinePrimary: Int = Color.parseColor("#008A10")
    var colorCameraFaceOutlineSecondary: Int = Color.parseColor("#4EB74C")

    /**
     * Built once, on first access, so later edits to the brand or accent vars are not seen here.
     * The day and night sets share the brand and accent pairs and differ only in their last two
     * pairs.
     */
    private val uiDay: UIPackage by lazy {
        UIPackage(
            UIPackage.UIColor(
                primary = colorBrandPrimary,
                secondary = colorBrandSecondary
            ),
            UIPackage.UIColor(
                primary = colorAccentPrimary,
                secondary = colorAccentSecondary
            ),
            UIPackage.UIColor(
                primary = Color.BLACK,
                secondary = Color.DKGRAY
            ),
            UIPackage.UIColor(
                primary = Color.WHITE,
                secondary = Color.parseColor("#E5E5E5")
            )
        )
    }
    private val uiNight: UIPackage by lazy {
        UIPackage(
            UIPackage.UIColor(
                primary = colorBrandPrimary,
                secondary = colorBrandSecondary
            ),
            UIPackage.UIColor(
                primary = colorAccentPrimary,
                secondary = colorAccentSecondary
            ),
            UIPackage.UIColor(
                primary = Color.WHITE,
                secondary = Color.LTGRAY
            ),
            UIPackage.UIColor(
                primary = Color.BLACK,
                secondary = Color.DKGRAY
            )
        )
    }

    /**
     * Returns uiNight only when night mode is reported, and uiDay for any other state, including
     * UI_MODE_NIGHT_UNDEFINED. On API 30 and up, a false isNightModeActive still falls through to
     * the uiMode check.
     */
    fun getUIPackage(context: Context): UIPackage {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            context.resources.configuration.isNightModeActive
        ) {
            uiNight
        } else {
            // Masking keeps only the night bits, so UI_MODE_TYPE_NORMAL (0x01) combined with
            // UI_MODE_NIGHT_YES (0x20) gives 0x21, and 0x21 and 0x30 gives 0x20, which is
            // UI_MODE_NIGHT_YES.
            val currentNightMode = context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_NO -> uiDay
                Configuration.UI_MODE_NIGHT_YES -> uiNight
                else -> uiDay
            }
        }
    }

    fun isNightMode(context: Context): Boolean {
        // Unlike getUIPackage, on API 30 and up this returns isNightModeActive directly, with no
        // uiMode fallback.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.resources.configuration.isNightModeActive
        } else {
            val currentNightMode = context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_NO -> false
                Configuration.UI_MODE_NIGHT_YES -> true
                else -> false
            }
        }
    }

}
