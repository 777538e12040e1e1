/*
 * Groups four colour pairs, and each pair can return either colour with its alpha set from a
 * fraction.
 */
package com.lantetix.core.entities

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

import kotlin.math.roundToInt

data class UIPackage(val colorBrand: UIColor, val colorAccent: UIColor, val colorText: UIColor, val colorBackground: UIColor) {

    data class UIColor constructor(@ColorInt val primary: Int, @ColorInt val secondary: Int) {
        /**
         * percentage is a fraction of full opacity, so 0.5 gives 127.5, which rounds to an alpha
         * of 128; keep it within 0..1.
         */
        fun primaryAlpha(percentage: Double): Int = ColorUtils.setAlphaComponent(primary, (255F * percentage).roundToInt())
        fun secondaryAlpha(percentage: Double): Int = ColorUtils.setAlphaComponent(secondary, (255F * percentage).roundToInt())
    }

}
