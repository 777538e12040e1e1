/*
 * Extension helpers for Android UI and platform queries: reading the window size, tinting
 * switches, checkboxes and text-input boxes with colours from a ResPackage, detecting night mode
 * and mocked locations, checking runtime permissions, formatting a Locale and hiding the soft
 * keyboard. Several helpers branch on Build.VERSION.SDK_INT, calling the newer API where it exists
 * and a deprecated one otherwise. The top-level functions ending in Of forward to the extensions
 * for callers that pass the receiver as an argument. The helpers share no state and need no call
 * order.
 */
package com.lantetix.rf.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.util.DisplayMetrics
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.core.entities.RFSize
import com.lantetix.rf.entities.internal.ResPackage
import java.util.Locale

@Suppress("FunctionName", "DEPRECATION")
internal fun AppCompatActivity.displayDimension(): RFSize {
    val width: Int
    val height: Int

    // From R onwards the size is the current window bounds. Older devices fill DisplayMetrics from
    // the default display, and if that display is null the fields stay at zero, giving a 0x0 size.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val bounds = windowManager.currentWindowMetrics.bounds
        width = bounds.width()
        height = bounds.height()
    } else {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay?.getMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
    }
    return RFSize(width, height)
}

@Suppress("FunctionName")
internal fun SwitchCompat.wrap(resPack: ResPackage) {
    // ColorStateList returns the colour of the first matching state set, so unchecked maps to
    // colorAccent.primary and checked maps to colorBrand.primary.
    val states = arrayOf(
        intArrayOf(-android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_checked)
    )

    val colorSet = intArrayOf(resPack.colorAccent.primary, resPack.colorBrand.primary)
    // The track gets light grey in both states, so only the thumb shows the checked state.
    val greyColorSet = intArrayOf(Color.LTGRAY, Color.LTGRAY)

    val thumbDrawable = DrawableCompat.wrap(this.thumbDrawable)
    DrawableCompat.setTintList(thumbDrawable, ColorStateList(states, colorSet))

    val trackDrawable = DrawableCompat.wrap(this.trackDrawable)
    DrawableCompat.setTintList(trackDrawable, ColorStateList(states, greyColorSet))
}

@Suppress("FunctionName")
internal fun AppCompatCheckBox.wrap(resPack: ResPackage) {
    val states = arrayOf(
        intArrayOf(-android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_checked)
    )
    val colorSet = intArrayOf(resPack.colorAccent.primary, resPack.colorBrand.primary)
    setButtonTintList(ColorStateList(states, colorSet))
}

@Suppress("FunctionName")
internal fun Context.isDayTime(): Boolean {
    // Below P this always reports day without reading the configuration. From P it counts as day
    // unless the night bits equal UI_MODE_NIGHT_YES, so UI_MODE_NIGHT_UNDEFINED also counts as
    // day.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) true else
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
}

@Suppress("DEPRECATION")
internal fun Location.isMockedLocation(): Boolean {
    // isMock exists from S; older versions use the deprecated isFromMockProvider.
    return  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        this.isMock
    else
        this.isFromMockProvider
}

@Suppress("FunctionName")
internal fun TextInputLayout.wrapBoxColor(
    normal: Int,
    focused: Int = normal,
    disabled: Int = normal
) {
    // The first matching entry wins, so a box that is focused and disabled gets the focused
    // colour. The empty state set matches anything, so it must stay last as the fallback to
    // normal. With the defaults, wrapBoxColor(c) uses c in every state.
    this.setBoxStrokeColorStateList(ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        ),
        intArrayOf(focused, focused, disabled, normal)
    ))
}

/** Call form of wrapBoxColor, taking the layout as the first argument. */
@JvmName("wrapBoxColorOf")
internal fun wrapBoxColor(layout: TextInputLayout, normal: Int, focused: Int = normal, disabled: Int = normal) = layout.wrapBoxColor(normal, focused, disabled)

@Suppress("FunctionName")
internal fun TextInputLayout.wrapBackgroundColor(
    normal: Int,
    focused: Int = normal,
    disabled: Int = normal
) {
    // Hovered comes before focused here, unlike in wrapBoxColor, but both map to focused, so the
    // result is the same.
    this.setBoxBackgroundColorStateList(ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        ),
        intArrayOf(focused, focused, disabled, normal)
    ))
}


@Suppress("FunctionName")
internal fun Context.hasPermissions(vararg permission: String): Map<String, Boolean> {
    return this.hasPermissions(permission.toList())
}

@Suppress("FunctionName")
internal fun Context.hasPermissions(permissions: List<String>): Map<String, Boolean> {
    // associateWith keeps one entry per distinct permission, so duplicates collapse and an empty
    // list gives an empty map.
    return permissions.associateWith {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }
}

/** Call form of hasPermissions, taking the context as the first argument. */
@JvmName("hasPermissionsOf")
internal fun hasPermissions(context: Context, permissions: List<String>) = context.hasPermissions(permissions)

@Suppress("FunctionName")
internal fun Locale.toBCP47(): String {
    // toLanguageTag joins the subtags with hyphens, so a Locale built from "en" and "US" gives
    // "en-US".
    return this.toLanguageTag()
}

@Suppress("FunctionName")
internal fun AppCompatActivity.hideSoftInput(): Boolean {
    // Returns false when no InputMethodManager is available. Otherwise it passes on the result of
    // hiding the keyboard for the decor view's window token, with flags 0.
    ContextCompat.getSystemService(this, InputMethodManager::class.java)?.let {
        return it.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
    return false
}

/** Call form of hideSoftInput, taking the activity as the argument; false without one. */
@JvmName("hideSoftInputOf")
internal fun hideSoftInput(activity: AppCompatActivity?): Boolean = activity?.hideSoftInput() ?: false
