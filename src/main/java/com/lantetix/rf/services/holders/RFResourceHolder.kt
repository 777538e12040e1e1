/*
 * Supplies theme colours, tinted widgets and state-dependent drawables for the UI, and finds
 * optional image files in the app's private files directory. Each colour pair is read from colour
 * resources the first time its lazy property is touched, and each drawable property is built from
 * those colour properties, so the first read of a drawable also resolves the colours it needs.
 * Button and background drawables are StateListDrawables with three entries in a fixed order:
 * pressed and enabled, then enabled, then disabled. Each entry is a mutated copy of a shape
 * resource recoloured for its state. RFDrawable gives out a mutated copy on each read, while the
 * input drawables hand back one shared instance.
 */
package com.lantetix.rf.services.holders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import java.io.File
import kotlin.math.roundToInt

/**
 * All values come from the Context's resources and display metrics. The lazy properties are
 * computed once per holder, so resources that change later are not seen by an existing instance.
 */
class RFResourceHolder(private val context: Context, var region: String) {
    /**
     * Kotlin's default lazy is synchronized, so each colour pair is resolved once even when first
     * read from several threads. colorBrand, colorAccent and colorWarning also feed the button,
     * input, checkbox and switch builders below.
     */
    val colorBrand: RFColor by lazy { generateBrandColor() }
    val colorAccent:RFColor by lazy { generateAccentColor() }
    val colorWarning:RFColor  by lazy { generateWarningColor() }
    val colorIcon:RFColor  by lazy { generateIconColor() }
    val colorIconDark:RFColor  by lazy { generateIconColorDark() }
    val colorText:RFColor  by lazy { generateTextColor() }
    val colorGreenText:RFColor by lazy { generateGreenTextColor() }
    val colorRegularText:RFColor by lazy { generateRegularTextColor() }
    val colorTextSecondary:RFColor  by lazy { generateSecondaryTextColor() }
    val colorTextDark:RFColor  by lazy { generateTextColorDark() }
    val colorBtnText:RFColor  by lazy { generateBtnTextColor() }
    val colorBtnTextDark:RFColor  by lazy { generateBtnTextColorDark() }
    val colorBackground:RFColor  by lazy { generateBackgroundColor() }
    val colorMenuBackground:RFColor  by lazy { generateMenuBackgroundColor() }
    val colorBackgroundDark:RFColor  by lazy { generateBackgroundColorDark() }
    val colorTripStatusOutline:RFColor  by lazy { generateTripStatusOutline() }
    val colorTripStatusDarkOutline:RFColor  by lazy { generateTripStatusDarkOutline() }
    val colorTripBackground:RFColor  by lazy { generateTripBackgroundColor() }
    val colorTripStart:RFColor  by lazy { generateTripStartColor() }
    val colorContainerBackground:RFColor by lazy { generateContainerBackgroundColor() }
    /**
     * Reading any drawable property first forces the colour properties its generator uses, such as
     * colorBrand here or colorContainerBackground for the edit and rounded variants.
     */
    val drawableBtn:RFDrawable by lazy { generateBtnDrawable() }
    val drawableEditBtn:RFDrawable by lazy { generateEditBtnDrawable() }
    val drawableRoundedTopBtn:RFDrawable by lazy { generateRoundedTopBtnDrawable() }
    val drawableRoundedCornersBackground:RFDrawable by lazy { generateRoundedCornersBackgroundDrawable() }
    val drawableBtnAlert:RFDrawable  by lazy { generateAlertBtnDrawable() }
    val drawableBtnWarning:RFDrawable  by lazy { generateWarningBtnDrawable() }
    /**
     * These three are plain Drawables rather than RFDrawable, so every read returns the same
     * StateListDrawable instance instead of a fresh copy.
     */
    val drawableInput:Drawable by lazy { generateInputDrawable() }
    val drawableInputValid:Drawable  by lazy { generateInputValidDrawable() }
    val drawableInputInvalid:Drawable by lazy { generateInputInvalidDrawable() }


    fun getBannerUri(lightTheme: Boolean): Uri? {
        val file = File(context.filesDir, if(lightTheme) "banner_light.png" else "banner_dark.png")
        return if (file.exists()) Uri.fromFile(file) else null
    }

    /**
     * lightTheme defaults to true, so a call with no arguments looks for splash_h_light.png.
     */
    fun getSplashHorizontalUri(lightTheme: Boolean = true): Uri? {
        val file = File(context.filesDir, if(lightTheme) "splash_h_light.png" else "splash_h_dark.png")
        return if (file.exists()) Uri.fromFile(file) else null
    }

    fun getSplashVerticalUri(lightTheme: Boolean = true): Uri? {
        val file = File(context.filesDir, if(lightTheme) "splash_v_light.png" else "splash_v_dark.png")
        // Unlike the banner and horizontal splash lookups, a missing file is logged here before
        // null is returned.
        return if (file.exists()) Uri.fromFile(file) else { RFLog.d("RFResourceHolder", "No splash found"); null }
    }

    /**
     * The getter runs on every read and nothing is cached, so a transponder.png created or deleted
     * later is reflected on the next access.
     */
    val fileTransponder : File?
        get() = getTransponderFile()

    private fun getTransponderFile(): File? {
        val file = File(context.filesDir, "transponder.png")
        return if (!file.exists()) null else file
    }

    /**
     * The tint list maps unchecked to the accent primary and checked to the brand primary.
     * StateListDrawable-style matching takes the first spec that fits, and the negative
     * state_checked spec fits any state without checked.
     */
    fun wrapCheckboxStyle(checkBox: AppCompatCheckBox, isDaytime: Boolean){
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            colorAccent.primary,
            colorBrand.primary
        )
        // ColorStateList pairs each state spec with the colour at the same index, so states and
        // colors must stay the same length and in the same order.
        val colorStateList = ColorStateList(states, colors)
        checkBox.buttonTintList = colorStateList
    }

    /**
     * The thumb follows the checkbox scheme, accent when off and brand when on. The track gets the
     * same value in both states, so only the thumb changes colour when toggled.
     */
    fun wrapSwitchStyle(switch:SwitchCompat, isDaytime:Boolean){
        // States
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        // Colors for ON/OFF
        val stateColors = intArrayOf(
            colorAccent.primary,
            colorBrand.primary
        )

        // Grey colors for ON/OFF
        val greyColors = intArrayOf(
            -3355444,
            -3355444
        )

        // Create a ColorStateList object
        val colorStateList = ColorStateList(states, stateColors)
        // Both entries of greyColors hold the same value, so this list gives one constant tint
        // whatever the checked state.
        val greyStateList = ColorStateList(states, greyColors)

        // Wrap the Drawable objects of the SwitchCompat object to change their colors dynamically
        val thumbDrawableWrap = DrawableCompat.wrap(switch.thumbDrawable)
        // The tint lists go onto the drawables returned by DrawableCompat.wrap for the switch's
        // current thumb and track.
        val trackDrawableWrap = DrawableCompat.wrap(switch.trackDrawable)

        // Apply the ColorStateList to the wrapped Drawable objects
        DrawableCompat.setTintList(thumbDrawableWrap, colorStateList)
        DrawableCompat.setTintList(trackDrawableWrap, greyStateList)
    }

    /**
     * Holds two resolved ARGB colour ints. Generators use primary and secondary for paired
     * variants, such as fill and pressed fill, or a light and a dark resource.
     */
    class RFColor(
        val primary: Int,
        val secondary: Int
    ) {
        /**
         * ContextCompat.getColor resolves each resource id against the given context. This
         * constructor runs when a lazy colour property is first read.
         */
        constructor(context: Context, @ColorRes primary: Int, @ColorRes secondary: Int) : this(
            ContextCompat.getColor(context, primary),
            ContextCompat.getColor(context, secondary)
        )

        /**
         * Keeps the RGB of primary and replaces its alpha with 255 times the fraction, rounded.
         * For example, 0.618 gives 157.59, which rounds to 158. ColorUtils.setAlphaComponent
         * rejects alpha outside 0..255, so the fraction must lie between 0 and 1; 1.2 would give
         * 306 and throw.
         */
        fun primaryAlpha(percentage: Double): Int {
            return ColorUtils.setAlphaComponent(primary, (255 * percentage).roundToInt())
        }

        /**
         * Same rounding and 0..1 range as primaryAlpha, applied to the secondary colour.
         */
        fun secondaryAlpha(percentage: Double): Int {
            return ColorUtils.setAlphaComponent(secondary, (255 * percentage).roundToInt())
        }
    }

    /**
     * Holds two template drawables. The one-argument constructor uses the same template for both
     * slots.
     */
    class RFDrawable(
        private val primaryDrawable: Drawable,
        private val secondaryDrawable: Drawable
    ) {
        constructor(drawable: Drawable) : this(
            drawable,
            drawable
        )

        /**
         * Each read calls newDrawable() and then mutate(), so every caller gets a separate
         * drawable whose tint, bounds and state don't leak into other views. When the template has
         * no constant state, the template itself is returned and callers share it.
         */
        val primary: Drawable
            get() = primaryDrawable.constantState?.newDrawable()?.mutate() ?: primaryDrawable
        val secondary: Drawable
            get() = secondaryDrawable.constantState?.newDrawable()?.mutate() ?: secondaryDrawable
    }

    /**
     * Runs once through the colorBrand lazy delegate. The other generate*Color methods below
     * follow the same one-call pattern for their own properties.
     */
    private fun generateBrandColor(): RFColor {
        return RFColor(context, R.color.branding_primary, R.color.branding_secondary)
    }

    private fun generateContainerBackgroundColor(): RFColor {
        return RFColor(context,R.color.color_container_background_primary, R.color.color_container_background_secondary)
    }

    private fun generateTripStartColor(): RFColor {
        return RFColor(context,R.color.colorButtonStartLight,R.color.colorButtonStartDark)
    }

    private fun generateGreenTextColor(): RFColor {
        return RFColor(context,R.color.color_green_text_primary,R.color.color_green_text_secondary)
    }

    private fun generateTextColor(): RFColor {
        return RFColor(context,R.color.text_primary,R.color.text_secondary)
    }

    /**
     * Pairs the usual primary text colour with white as the secondary, unlike colorText, which
     * uses text_secondary.
     */
    private fun generateRegularTextColor(): RFColor {
        return RFColor(context,R.color.text_primary, R.color.white)
    }

    private fun generateSecondaryTextColor(): RFColor {
        return RFColor(context,R.color.menu_secondary_title_text_primary,R.color.menu_secondary_title_text_secondary)
    }

    private fun generateTextColorDark(): RFColor {
        return RFColor(context,R.color.textPrimaryDark,R.color.textSecondaryDark)
    }

    /**
     * The icon and button-text pairs use one resource for both slots, so primary and secondary are
     * equal.
     */
    private fun generateIconColor(): RFColor {
        return RFColor(context,R.color.black,R.color.black)
    }

    private fun generateIconColorDark(): RFColor {
        return RFColor(context,R.color.white,R.color.white)
    }

    private fun generateBtnTextColor(): RFColor {
        return RFColor(context,R.color.black,R.color.black)
    }

    private fun generateBtnTextColorDark(): RFColor {
        return RFColor(context,R.color.white,R.color.white)
    }

    private fun generateBackgroundColor(): RFColor {
        return RFColor(context,R.color.background_primary, R.color.background_secondary)
    }

    private fun generateMenuBackgroundColor(): RFColor {
        return RFColor(context,R.color.color_menu_background_primary,R.color.color_menu_background_secondary)
    }

    private fun generateBackgroundColorDark(): RFColor {
        return RFColor(context,R.color.background_primary_dark,R.color.background_secondary_dark)
    }

    /**
     * The light and dark outline pairs share grey_light as primary and differ only in their error
     * colour resource for secondary.
     */
    private fun generateTripStatusOutline(): RFColor {
        return RFColor(context,R.color.grey_light,R.color.colorButtonOutlineErrorPrimary)
    }

    private fun generateTripStatusDarkOutline(): RFColor {
        return RFColor(context,R.color.grey_light,R.color.colorButtonOutlineErrorSecondary)
    }

    private fun generateTripBackgroundColor(): RFColor {
        return RFColor(context,R.color.white,R.color.colorTripBackground)
    }

    private fun generateAccentColor(): RFColor {
        return RFColor(context,R.color.color_accent,R.color.colorAccentLight)
    }

    private fun generateWarningColor(): RFColor {
        return RFColor(context,R.color.colorWarning,R.color.colorWarningDark)
    }

    /**
     * Arguments to the six-parameter generateBtn run as enabled fill and border, pressed fill and
     * border, then disabled fill and border. In the primary variant the button is solid brand
     * primary, turns brand secondary when pressed, and is grey with no border when disabled. In
     * the secondary variant it is a brand-primary outline with transparent fill, filled brand
     * primary with a secondary border when pressed, and fully transparent when disabled.
     */
    private fun generateBtnDrawable(): RFDrawable {
        return RFDrawable(
            generateBtn(
                colorBrand.primary, colorBrand.primary,
                colorBrand.secondary, colorBrand.secondary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateBtn(
                Color.TRANSPARENT, colorBrand.primary,
                colorBrand.primary, colorBrand.secondary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * Fill and border get the same container colour, so the 1dp stroke blends into the fill. The
     * primary and secondary variants differ only in which container colour they use, and the
     * disabled state is grey or transparent.
     */
    private fun generateEditBtnDrawable(): RFDrawable {
        return RFDrawable(
            generateEditBtn(
                colorContainerBackground.primary, colorContainerBackground.primary,
                colorContainerBackground.primary, colorContainerBackground.primary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateEditBtn(
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * Same colour scheme as the edit button, built on the btn_rounded_top shape.
     */
    private fun generateRoundedTopBtnDrawable(): RFDrawable {
        return RFDrawable(
            generateRoundedTopBtn(
                colorContainerBackground.primary, colorContainerBackground.primary,
                colorContainerBackground.primary, colorContainerBackground.primary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateRoundedTopBtn(
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * Same colour scheme again, on the bg_rounded_corners shape.
     */
    private fun generateRoundedCornersBackgroundDrawable(): RFDrawable {
        return RFDrawable(
            generateRoundedCornersBackground(
                colorContainerBackground.primary, colorContainerBackground.primary,
                colorContainerBackground.primary, colorContainerBackground.primary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateRoundedCornersBackground(
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                colorContainerBackground.secondary, colorContainerBackground.secondary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * Same layout as the brand button but with accent colours. In the secondary variant, the
     * pressed state fills with accent secondary and keeps an accent primary border, while the
     * brand button fills with primary.
     */
    private fun generateAlertBtnDrawable(): RFDrawable {
        return RFDrawable(
            generateBtn(
                colorAccent.primary, colorAccent.primary,
                colorAccent.secondary, colorAccent.secondary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateBtn(
                Color.TRANSPARENT, colorAccent.primary,
                colorAccent.secondary, colorAccent.primary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * Warning variant with the same layout as the alert button, using colorWarning's two colours.
     */
    private fun generateWarningBtnDrawable(): RFDrawable {
        return RFDrawable(
            generateBtn(
                colorWarning.primary, colorWarning.primary,
                colorWarning.secondary, colorWarning.secondary,
                Color.GRAY, Color.TRANSPARENT
            ),
            generateBtn(
                Color.TRANSPARENT, colorWarning.primary,
                colorWarning.secondary, colorWarning.primary,
                Color.TRANSPARENT, Color.TRANSPARENT
            )
        )
    }

    /**
     * input_background must inflate to a LayerDrawable whose layers 0 and 1 are GradientDrawables,
     * or the casts below throw. Layer 0 carries the border stroke and layer 1 the fill.
     */
    private fun generateInputDrawable(): Drawable {
        val background = ContextCompat.getDrawable(context, R.drawable.input_background)?.mutate()

        // Each call returns a separate mutated copy, so each state entry can get its own stroke
        // without changing the others or other users of the resource.
        fun layerDrawable(): Drawable? {
            return background?.constantState?.newDrawable()?.mutate()
        }

        // If no copy can be made, the shared background itself is used for this state. Then later
        // setStroke calls on layer2 and layer3 would also restyle this entry, since they would be
        // the same object. A fill of 0 is fully transparent because its alpha byte is zero.
        val layer1 = (layerDrawable() ?: background) as LayerDrawable
        (layer1.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), getColor(R.color.grey))
        (layer1.getDrawable(1) as GradientDrawable).setColor(0)

        // Enabled but not focused: a 1dp border in the lighter grey.
        val layer2 = (layerDrawable() ?: background) as LayerDrawable
        (layer2.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), getColor(R.color.grey_light))
        (layer2.getDrawable(1) as GradientDrawable).setColor(0)

        // Disabled: a stroke of width 0 and colour 0, so no border is drawn.
        val layer3 = (layerDrawable() ?: background) as LayerDrawable
        (layer3.getDrawable(0) as GradientDrawable).setStroke(0, 0)
        (layer3.getDrawable(1) as GradientDrawable).setColor(0)

        // StateListDrawable uses the first entry whose spec matches. For example, {enabled,
        // focused} hits layer1, {enabled} hits layer2, and a disabled field hits layer3. If the
        // enabled-only entry came first, it would also catch focused fields.
        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), layer1)
        stateList.addState(intArrayOf(android.R.attr.state_enabled), layer2)
        stateList.addState(intArrayOf(-android.R.attr.state_enabled), layer3)

        return stateList
    }

    /**
     * Same three-state structure as the plain input, with brand-coloured borders for a valid
     * value.
     */
    private fun generateInputValidDrawable(): Drawable {
        val background = ContextCompat.getDrawable(context, R.drawable.input_background)?.mutate()

        fun cloneLayer(): Drawable? {
            return background?.constantState?.newDrawable()?.mutate()
        }

        val layer1 = (cloneLayer() ?: background) as LayerDrawable
        (layer1.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), colorBrand.primary)
        (layer1.getDrawable(1) as GradientDrawable).setColor(0)

        // When not focused, the border uses brand primary with alpha 158 of 255 (0.618 × 255
        // rounded), a dimmer version of the focused border.
        val layer2 = (cloneLayer() ?: background) as LayerDrawable
        (layer2.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), colorBrand.primaryAlpha(0.618))
        (layer2.getDrawable(1) as GradientDrawable).setColor(0)

        val layer3 = (cloneLayer() ?: background) as LayerDrawable
        (layer3.getDrawable(0) as GradientDrawable).setStroke(0, 0)
        (layer3.getDrawable(1) as GradientDrawable).setColor(0)

        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), layer1)
        stateList.addState(intArrayOf(android.R.attr.state_enabled), layer2)
        stateList.addState(intArrayOf(-android.R.attr.state_enabled), layer3)

        return stateList
    }

    /**
     * Invalid input gets an accent border whether or not it is focused. Only the unfocused enabled
     * state also fills with accent secondary; the focused state keeps a transparent fill.
     */
    private fun generateInputInvalidDrawable(): Drawable {
        val background = ContextCompat.getDrawable(context, R.drawable.input_background)?.mutate()

        fun cloneLayer(): Drawable? {
            return background?.constantState?.newDrawable()?.mutate()
        }

        val layer1 = (cloneLayer() ?: background) as LayerDrawable
        (layer1.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), colorAccent.primary)
        (layer1.getDrawable(1) as GradientDrawable).setColor(0)

        val layer2 = (cloneLayer() ?: background) as LayerDrawable
        (layer2.getDrawable(0) as GradientDrawable).setStroke(dp2px(1), colorAccent.primary)
        (layer2.getDrawable(1) as GradientDrawable).setColor(colorAccent.secondary)

        val layer3 = (cloneLayer() ?: background) as LayerDrawable
        (layer3.getDrawable(0) as GradientDrawable).setStroke(0, 0)
        (layer3.getDrawable(1) as GradientDrawable).setColor(0)

        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), layer1)
        stateList.addState(intArrayOf(android.R.attr.state_enabled), layer2)
        stateList.addState(intArrayOf(-android.R.attr.state_enabled), layer3)

        return stateList
    }

    /**
     * With filled true, the enabled state is a solid mainBorderColor fill and the pressed state
     * switches to a 1dp outline; with false the two swap. The disabled entry is always fully
     * transparent, and dp2px(0) is 0, so the filled shapes draw no stroke.
     */
    private fun generateBtn(filled: Boolean, mainBorderColor: Int): StateListDrawable {
        // `as? GradientDrawable` gives null instead of throwing when btn_border is not a
        // GradientDrawable, and that null is what goes into addState below.
        val btnMainFilled = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(0), Color.TRANSPARENT)
            setColor(mainBorderColor)
        }

        val btnSecondaryFilled = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(0), Color.TRANSPARENT)
            setColor(Color.TRANSPARENT)
        }

        val btnMainBorder = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), mainBorderColor)
            setColor(Color.TRANSPARENT)
        }

        // Pressed must come before plain enabled, because an enabled pressed button also matches
        // the enabled-only spec and the first match wins.
        val stateList = StateListDrawable()
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            if (filled) btnMainBorder else btnMainFilled
        )
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled),
            if (filled) btnMainFilled else btnMainBorder
        )
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            btnSecondaryFilled
        )

        return stateList
    }

    /**
     * btnSecondaryFilled is the pressed entry and btnMainBorder is the disabled entry, despite
     * their names. All three get a 1dp stroke, so a transparent border colour is how a state shows
     * no visible outline.
     */
    private fun generateBtn(
        enabledFilledColor: Int, enabledBorderColor: Int,
        pressedFilledColor: Int, pressedBorderColor: Int,
        disabledFilledColor: Int, disabledBorderColor: Int
    ): StateListDrawable {
        // Every getDrawable result is mutated before it is recoloured. Drawables loaded from one
        // resource share state, so without mutate a setColor here would also recolour the other
        // two entries and any other user of btn_border.
        val btnMainFilled = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), enabledBorderColor)
            setColor(enabledFilledColor)
        }

        val btnSecondaryFilled = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), pressedBorderColor)
            setColor(pressedFilledColor)
        }

        val btnMainBorder = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), disabledBorderColor)
            setColor(disabledFilledColor)
        }

        // Same pressed, enabled, disabled order as the other builders; the first matching spec
        // wins.
        val stateList = StateListDrawable()
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            btnSecondaryFilled
        )
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled),
            btnMainFilled
        )
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            btnMainBorder
        )

        return stateList
    }

    /**
     * Same logic as the six-parameter generateBtn, but each state is built from btn_edit_border.
     */
    private fun generateEditBtn(
        enabledFilledColor: Int, enabledBorderColor: Int,
        pressedFilledColor: Int, pressedBorderColor: Int,
        disabledFilledColor: Int, disabledBorderColor: Int
    ): StateListDrawable {
        val btnMainFilled = (ContextCompat.getDrawable(context, R.drawable.btn_edit_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), enabledBorderColor)
            setColor(enabledFilledColor)
        }

        val btnSecondaryFilled = (ContextCompat.getDrawable(context, R.drawable.btn_edit_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), pressedBorderColor)
            setColor(pressedFilledColor)
        }

        val btnMainBorder = (ContextCompat.getDrawable(context, R.drawable.btn_edit_border)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), disabledBorderColor)
            setColor(disabledFilledColor)
        }

        val stateList = StateListDrawable()
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            btnSecondaryFilled
        )
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled),
            btnMainFilled
        )
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            btnMainBorder
        )

        return stateList
    }

    /**
     * Same logic again, with each state built from btn_rounded_top.
     */
    private fun generateRoundedTopBtn(
        enabledFilledColor: Int, enabledBorderColor: Int,
        pressedFilledColor: Int, pressedBorderColor: Int,
        disabledFilledColor: Int, disabledBorderColor: Int
    ): StateListDrawable {
        val btnMainFilled = (ContextCompat.getDrawable(context, R.drawable.btn_rounded_top)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), enabledBorderColor)
            setColor(enabledFilledColor)
        }

        val btnSecondaryFilled = (ContextCompat.getDrawable(context, R.drawable.btn_rounded_top)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), pressedBorderColor)
            setColor(pressedFilledColor)
        }

        val btnMainBorder = (ContextCompat.getDrawable(context, R.drawable.btn_rounded_top)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), disabledBorderColor)
            setColor(disabledFilledColor)
        }

        val stateList = StateListDrawable()
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            btnSecondaryFilled
        )
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled),
            btnMainFilled
        )
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            btnMainBorder
        )

        return stateList
    }

    /**
     * Same logic again, with each state built from bg_rounded_corners.
     */
    private fun generateRoundedCornersBackground(
        enabledFilledColor: Int, enabledBorderColor: Int,
        pressedFilledColor: Int, pressedBorderColor: Int,
        disabledFilledColor: Int, disabledBorderColor: Int
    ): StateListDrawable {
        val btnMainFilled = (ContextCompat.getDrawable(context, R.drawable.bg_rounded_corners)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), enabledBorderColor)
            setColor(enabledFilledColor)
        }

        val btnSecondaryFilled = (ContextCompat.getDrawable(context, R.drawable.bg_rounded_corners)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), pressedBorderColor)
            setColor(pressedFilledColor)
        }

        val btnMainBorder = (ContextCompat.getDrawable(context, R.drawable.bg_rounded_corners)?.mutate() as? GradientDrawable)?.apply {
            setStroke(dp2px(1), disabledBorderColor)
            setColor(disabledFilledColor)
        }

        val stateList = StateListDrawable()
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            btnSecondaryFilled
        )
        stateList.addState(
            intArrayOf(android.R.attr.state_enabled),
            btnMainFilled
        )
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            btnMainBorder
        )

        return stateList
    }

    /**
     * Resolves a colour resource through ContextCompat with the holder's context; used for the
     * grey input borders.
     */
    private fun getColor(colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    /**
     * getDimensionPixelSize converts a dimension resource to whole pixels, rounding the value and
     * keeping any non-zero size at least one pixel.
     */
    private fun getDimen(dimenResId: Int): Int {
        return context.resources.getDimensionPixelSize(dimenResId)
    }

    /**
     * Truncates instead of rounding. With density 2.75, 1dp gives 2.75 and becomes 2 px; with
     * density 0.75, 1dp becomes 0 px, so the 1dp strokes above would not be drawn.
     */
    private fun dp2px(dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }

}
