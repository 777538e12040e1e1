/*
 * Holds color values as lateinit RFColor pairs and two button backgrounds as RFDrawable pairs,
 * each with a primary and a secondary variant. RFColor resolves two colors once, from resource ids
 * or raw ints, and can return either one with a new alpha. RFDrawable either wraps given drawables
 * or builds two StateListDrawables from the btn_border shape, setting stroke and fill for each
 * state. Its getters return a new mutated copy on every read, so changing one view's background
 * leaves the others unchanged. Each lateinit field must be assigned before it is read, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package com.lantetix.rf.entities.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.lantetix.rf.R
import kotlin.math.roundToInt

class ResPackage {
    lateinit var colorText: RFColor
    lateinit var colorTextError: RFColor
    lateinit var colorRegularText: RFColor
    lateinit var colorTextOnPrimary: RFColor
    lateinit var colorIcon: RFColor
    lateinit var colorBackground: RFColor
    lateinit var colorBackgroundPalette: RFColor
    lateinit var colorContainerBackground: RFColor
    lateinit var colorSplashBackground: RFColor
    lateinit var colorBrand: RFColor
    lateinit var colorAccent: RFColor
    lateinit var colorDivider: RFColor
    lateinit var colorGreenText: RFColor
    lateinit var colorGreenIcon: RFColor

    lateinit var colorStatusOrange: RFColor
    lateinit var colorStatusGrey: RFColor

    lateinit var colorMenuBackground: RFColor
    lateinit var colorMenuBanner: RFColor
    lateinit var colorMenuIcon: RFColor
    lateinit var colorMenuSecondaryTitleText: RFColor
    lateinit var colorIconBackground: RFColor

    lateinit var colorTextInsideTextBox: RFColor
    lateinit var colorOnboardingBanner: RFColor

    lateinit var colorButtonText: RFColor
    lateinit var colorButtonTripStart: RFColor
    lateinit var colorButtonOutlineError: RFColor

    lateinit var colorTextBoxOutline: RFColor

    lateinit var colorWarning: RFColor

    lateinit var colorGreenButton: RFColor
    lateinit var colorRedButton: RFColor

    lateinit var colorBtnText: RFColor

    lateinit var drawableBtn: RFDrawable
    lateinit var drawableRoundBtnRound: RFDrawable

    companion object {
        /**
         * Multiplies by screen density and truncates toward zero: at density 2.625, 1 dp becomes
         * 2.625, which toInt turns into 2 px.
         */
        private fun Int.dp2px(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
    }

    class RFDrawable {
        private val primaryDrawable: Drawable
        private val secondaryDrawable: Drawable

        /**
         * Passes the same instance as both variants; the getters still copy it, so callers do not
         * share it.
         */
        constructor(drawable: Drawable)  : this(drawable, drawable)
        constructor(primaryDrawable: Drawable, secondaryDrawable: Drawable) {
            this.primaryDrawable = primaryDrawable
            this.secondaryDrawable = secondaryDrawable
        }
        // Builds pressed / enabled / disabled state lists from the bordered button shape
        constructor(context: Context,
                    primaryMainFilled: Int, primaryMainBorder: Int,
                    primaryPressedFilled: Int, primaryPressedBorder: Int,
                    primaryDisabledFilled: Int, primaryDisabledBorder: Int,
                    secondaryMainFilled: Int, secondaryMainBorder: Int,
                    secondaryPressedFilled: Int, secondaryPressedBorder: Int,
                    secondaryDisabledFilled: Int, secondaryDisabledBorder: Int
        ) : this(
            StateListDrawable().apply {
                // StateListDrawable uses the first entry that matches, so the enabled+pressed
                // entry must come before the plain enabled one, or a pressed button would match
                // enabled first and never show its pressed colors. mutate() gives each loaded
                // shape its own state, so setting stroke and fill here does not change other
                // drawables loaded from btn_border. If the resource is not a GradientDrawable, the
                // cast yields null, the setters are skipped and null is passed to addState.
                val pressed = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                pressed?.setStroke(1.dp2px(context), primaryPressedBorder)
                pressed?.setColor(primaryPressedFilled)
                addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressed)

                val main = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                main?.setStroke(1.dp2px(context), primaryMainBorder)
                main?.setColor(primaryMainFilled)
                addState(intArrayOf(android.R.attr.state_enabled), main)

                val disabled = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                disabled?.setStroke(1.dp2px(context), primaryDisabledBorder)
                disabled?.setColor(primaryDisabledFilled)
                // The negative attribute makes this entry match only when the view is not enabled.
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
            },

            StateListDrawable().apply {
                // Builds the same three states in the same order, using the secondary colors.
                val pressed = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                pressed?.setStroke(1.dp2px(context), secondaryPressedBorder)
                pressed?.setColor(secondaryPressedFilled)
                addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressed)

                val main = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                main?.setStroke(1.dp2px(context), secondaryMainBorder)
                main?.setColor(secondaryMainFilled)
                addState(intArrayOf(android.R.attr.state_enabled), main)

                val disabled = ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable
                disabled?.setStroke(1.dp2px(context), secondaryDisabledBorder)
                disabled?.setColor(secondaryDisabledFilled)
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
            }
        )

        val primary: Drawable get() {
            // newDrawable creates an instance from the shared constant state, and mutate detaches
            // it, so per-view changes stay local. A drawable with no constant state is returned as
            // it is, and every caller then shares that one instance.
            return primaryDrawable.constantState?.newDrawable()?.mutate() ?: primaryDrawable
        }

        val secondary: Drawable get() {
            return secondaryDrawable.constantState?.newDrawable()?.mutate() ?: secondaryDrawable
        }
    }

    class RFColor {
        val primary: Int
        val secondary: Int

        /**
         * Both ids are resolved to ARGB ints here, once, so the stored values do not follow later
         * configuration changes unless a new RFColor is built.
         */
        constructor(context: Context, lightRes: Int, darkRes: Int)
                : this(ContextCompat.getColor(context, lightRes), ContextCompat.getColor(context, darkRes))

        constructor(primary: Int, secondary: Int) {
            this.primary = primary
            this.secondary = secondary
        }

        /**
         * Takes a fraction from 0 to 1, not a percent: 0.5 gives 127.5, rounded to alpha 128.
         * Values outside 0..1 give an alpha outside 0..255, which setAlphaComponent rejects with
         * an exception.
         */
        fun primaryAlpha(percentage: Double): Int
                = ColorUtils.setAlphaComponent(primary, (255 * percentage).roundToInt())

        fun secondaryAlpha(percentage: Double): Int
                = ColorUtils.setAlphaComponent(secondary, (255 * percentage).roundToInt())
    }
}
