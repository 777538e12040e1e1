/*
 * Picks which launcher alias activity is enabled from a region code, and hands out cached day and
 * night color packages. changeRegion reads the package's activities once to collect the codes of
 * every component whose name ends in "_alias". It falls back to "rf" for an unknown code, then
 * enables that code's alias and disables the rest. getResPack builds both ResPackage instances
 * together on its first call, using the context passed then, keeps them in this singleton and
 * afterwards only chooses between them with context.isDayTime().
 */
package com.lantetix.rf.services.providers

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import com.lantetix.rf.R
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.isDayTime

object RFRegionProvider {
    /**
     * Region codes with a matching alias component. It is filled on the first changeRegion call
     * and never cleared, so the package manager is queried only once per process, unless that
     * query yields nothing and the next call tries again.
     */
    private val hasEntry = HashSet<String>()

    /**
     * Assigned only by getResPack; reading this before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dayResPack:ResPackage
    private lateinit var nightResPackage: ResPackage


    /**
     * Returns false only when context is null. Any other call returns true, even when the code is
     * unknown and was replaced by the "rf" fallback, or when no alias entries were found.
     */
    fun changeRegion(context: Context?, code:String):Boolean {
        return if (context == null)
            false
        else {
            // Held in a var so an unknown code can be swapped for the "rf" fallback below.
            var region = code
            // The codes of the "<code>_alias" components the package declares
            if (hasEntry.isEmpty())
                // GET_DISABLED_COMPONENTS is needed because after a first switch every other alias
                // is disabled and would otherwise be missing from the list. For example
                // "com.lantetix.rf.xx_alias" gives "xx_alias" after the last dot and "xx" once the
                // suffix is removed. If activities is null, the set stays empty and the loop below
                // does nothing.
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES or PackageManager.GET_DISABLED_COMPONENTS)
                    .activities?.map { it.name }?.filter { it.endsWith("_alias") }
                    ?.mapTo(hasEntry) { it.substringAfterLast('.').removeSuffix("_alias") }
            // An unknown code turns into "rf". If "rf" is not among the collected entries either,
            // the loop below disables every alias and enables none.
            if (!hasEntry.contains(region))
                region = "rf"

            val manager: PackageManager = context.packageManager

            // Enable only the launcher alias of the selected region, disable all others
            hasEntry.forEach {
                // The component name is built from the code, e.g. "rf" gives
                // "com.lantetix.rf.rf_alias", so each entry must match an alias class name
                // exactly. DONT_KILL_APP keeps the running process alive while the launcher entry
                // changes.
                manager.setComponentEnabledSetting(
                    ComponentName(
                        context,
                        "com.lantetix.rf.${it}_alias"
                    ),
                    if (it != region)
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    else
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )

            }
            // Reached once setComponentEnabledSetting has run for every collected entry. Whether
            // the launcher shows the change takes effect outside this method.
            true
        }
    }




    /**
     * Both packages are created on the first call, even though only one is returned, so later
     * switches between day and night only select an existing instance. The context given on that
     * first call is the one both packages are built from.
     */
    fun getResPack(context: Context): ResPackage {

        if(!::dayResPack.isInitialized) // If dayResPack has not been initialized, initialize it!
            dayResPack = initResPackDay(context)

        if(!::nightResPackage.isInitialized)// If nightResPackage has not been initialized, initialize it!
            nightResPackage = initResPackNight(context)


        // Return the colors matching the current time of day
        return if (context.isDayTime()){
            // This is the same instance on every daytime call, so any change made to it is shared
            // by all callers.
            dayResPack
        }else{
            nightResPackage
        }


    }


    /**
     * Each RFColor pairs two color resource IDs. In the day package most entries take the
     * "_primary" resource first and the "_secondary" one second, and the night package mirrors
     * this order.
     */
    private fun initResPackDay(context: Context): ResPackage {
        return ResPackage().apply {
            //Non Brand Colors
            colorMenuBanner = ResPackage.RFColor(context, R.color.menu_banner_primary ,R.color.menu_banner_secondary)
            colorOnboardingBanner = ResPackage.RFColor(context, R.color.onboarding_banner_primary ,R.color.onboarding_banner_secondary)
            colorTextInsideTextBox = ResPackage.RFColor(context, R.color.text_inside_text_box_primary ,R.color.text_inside_text_box_secondary)
            colorGreenText = ResPackage.RFColor(context, R.color.color_green_text_primary ,R.color.color_green_text_secondary)
            colorSplashBackground = ResPackage.RFColor(context, R.color.splash_background ,R.color.splash_background_dark)
            colorMenuBackground = ResPackage.RFColor(context, R.color.color_menu_background_primary ,R.color.color_menu_background_secondary)
            colorContainerBackground = ResPackage.RFColor(context, R.color.color_container_background_primary ,R.color.color_container_background_secondary)
            colorRegularText = ResPackage.RFColor(context, R.color.color_regular_text_primary ,R.color.color_regular_text_secondary)
            colorMenuSecondaryTitleText = ResPackage.RFColor(context, R.color.color_menu_secondary_title_text_primary ,R.color.color_menu_secondary_title_text_secondary)
            colorGreenIcon = ResPackage.RFColor(context, R.color.color_green_icon_primary ,R.color.color_green_icon_secondary)
            colorMenuIcon = ResPackage.RFColor(context, R.color.color_menu_icon_primary ,R.color.color_menu_icon_secondary)
            colorGreenButton = ResPackage.RFColor(context, R.color.color_green_button_primary ,R.color.color_green_button_secondary)
            colorRedButton = ResPackage.RFColor(context, R.color.color_red_button_primary ,R.color.color_red_button_secondary)

            colorStatusGrey = ResPackage.RFColor(context, R.color.color_status_grey_primary ,R.color.color_status_grey_secondary)
            colorStatusOrange = ResPackage.RFColor(context, R.color.color_status_orange_primary ,R.color.color_status_orange_secondary)
            colorTextBoxOutline = ResPackage.RFColor(context, R.color.color_text_box_outline_primary ,R.color.color_text_box_outline_secondary)


            // The same resource fills both slots, and the night package repeats it unchanged, so
            // this color does not vary with time of day.
            colorTextOnPrimary = ResPackage.RFColor(context, R.color.colorTextOnPrimaryWhite ,R.color.colorTextOnPrimaryWhite)
            colorTextError = ResPackage.RFColor(context, R.color.colorTextErrorLight ,R.color.colorTextErrorDark)
            colorButtonOutlineError = ResPackage.RFColor(context, R.color.colorButtonOutlineErrorPrimary ,R.color.colorButtonOutlineErrorSecondary)
            colorButtonTripStart = ResPackage.RFColor(context, R.color.colorButtonStartLight ,R.color.colorButtonStartDark)


            // colorBrand must be assigned before drawableBtn inside this apply block, because the
            // drawable reads colorBrand.primary and colorBrand.secondary.
            colorBrand = ResPackage.RFColor(context,   R.color.branding_primary,  R.color.branding_primary)
            colorWarning = ResPackage.RFColor(context, R.color.colorWarning,      R.color.colorWarningDark)
            colorAccent = ResPackage.RFColor(context,  R.color.color_accent,          R.color.colorAccentLight)

            colorIcon = ResPackage.RFColor(context,           R.color.white,               R.color.white)
            // The first slot is white here, while the night package uses black. The second slot is
            // branding_primary in both packages.
            colorIconBackground = ResPackage.RFColor(context, R.color.white,               R.color.branding_primary)
            colorText = ResPackage.RFColor(context,            R.color.text_primary,        R.color.text_secondary)
            colorBtnText = ResPackage.RFColor(context,         R.color.white,               R.color.black)
            colorButtonText = ResPackage.RFColor(context,      R.color.white,               R.color.white)
            colorBackground = ResPackage.RFColor(context,      R.color.background_primary,  R.color.background_secondary)
            colorBackgroundPalette = ResPackage.RFColor(context, R.color.color_background_primary,  R.color.color_background_secondary)
            colorDivider = ResPackage.RFColor(context, R.color.color_divider_primary,  R.color.color_divider_secondary)

            // The day button is colored entirely from colorBrand plus Color.GRAY for the disabled
            // border. The unlabeled zero arguments are passed the same way in the night package.
            drawableBtn = ResPackage.RFDrawable(context,
                    colorBrand.primary,                     //normal border color
                    colorBrand.primary,                     //pressed border color
                    colorBrand.secondary,                   //normal fill color
                    colorBrand.secondary,                   //pressed fill color
                    Color.GRAY,                       //disabled border color
            0,
            0,
            colorBrand.primary,           //clicked color
            colorBrand.primary,   //long press highlight color
            colorBrand.secondary,                 //disabled fill color
            0,
            0
            )
        }
    }


    /**
     * Most entries use the same resource pair as the day package in reversed order. For example
     * colorMenuBanner is (primary, secondary) by day and (secondary, primary) here. colorText and
     * colorBackground instead point to separate "Dark" resources.
     */
    private fun initResPackNight(context: Context): ResPackage {
        return ResPackage().apply {

            colorMenuBanner = ResPackage.RFColor(context, R.color.menu_banner_secondary ,R.color.menu_banner_primary)

            // This is assigned near the top because drawableBtn at the end reads
            // colorBrand.primary for its clicked color.
            colorBrand = ResPackage.RFColor(context,    R.color.branding_primary,R.color.branding_primary)
            colorOnboardingBanner = ResPackage.RFColor(context, R.color.onboarding_banner_secondary ,R.color.onboarding_banner_primary)
            colorTextInsideTextBox = ResPackage.RFColor(context, R.color.text_inside_text_box_secondary ,R.color.text_inside_text_box_primary)
            colorGreenText = ResPackage.RFColor(context, R.color.color_green_text_secondary ,R.color.color_green_text_primary)
            colorMenuBackground = ResPackage.RFColor(context, R.color.color_menu_background_secondary ,R.color.color_menu_background_primary)
            colorContainerBackground = ResPackage.RFColor(context, R.color.color_container_background_secondary ,R.color.color_container_background_primary)
            colorRegularText = ResPackage.RFColor(context, R.color.color_regular_text_secondary ,R.color.color_regular_text_primary)
            colorMenuSecondaryTitleText = ResPackage.RFColor(context, R.color.color_menu_secondary_title_text_secondary ,R.color.color_menu_secondary_title_text_primary)
            colorGreenIcon = ResPackage.RFColor(context, R.color.color_green_icon_secondary ,R.color.color_green_icon_primary)
            colorMenuIcon = ResPackage.RFColor(context, R.color.color_menu_icon_secondary ,R.color.color_menu_icon_primary)
            // drawableBtn below is built from this pair, so it has to be assigned before that call
            // in the same apply block.
            colorGreenButton = ResPackage.RFColor(context, R.color.color_green_button_secondary ,R.color.color_green_button_primary)
            colorRedButton = ResPackage.RFColor(context, R.color.color_red_button_secondary ,R.color.color_red_button_primary)
            colorStatusGrey = ResPackage.RFColor(context, R.color.color_status_grey_secondary ,R.color.color_status_grey_primary)
            colorStatusOrange = ResPackage.RFColor(context, R.color.color_status_orange_secondary ,R.color.color_status_orange_primary)
            colorTextBoxOutline = ResPackage.RFColor(context, R.color.color_text_box_outline_secondary ,R.color.color_text_box_outline_primary)
            colorTextOnPrimary = ResPackage.RFColor(context, R.color.colorTextOnPrimaryWhite ,R.color.colorTextOnPrimaryWhite)
            colorTextError = ResPackage.RFColor(context, R.color.colorTextErrorDark ,R.color.colorTextErrorLight)
            colorButtonOutlineError = ResPackage.RFColor(context, R.color.colorButtonOutlineErrorSecondary ,R.color.colorButtonOutlineErrorPrimary)
            colorButtonTripStart = ResPackage.RFColor(context, R.color.colorButtonStartDark ,R.color.colorButtonStartLight)


            // colorWarning, colorAccent, colorIcon and colorButtonText use the same resource pairs
            // as in the day package, so these stay the same at night.
            colorWarning = ResPackage.RFColor(context, R.color.colorWarning  ,R.color.colorWarningDark)
            colorAccent = ResPackage.RFColor(context, R.color.color_accent ,R.color.colorAccentLight)

            colorIcon = ResPackage.RFColor(context,          R.color.white,         R.color.white)
            colorIconBackground = ResPackage.RFColor(context,   R.color.black ,   R.color.branding_primary)
            // Unlike the reversed pairs above, text colors switch to separate dark resources
            // instead of swapping the day pair.
            colorText = ResPackage.RFColor(context,            R.color.textPrimaryDark,        R.color.textSecondaryDark)
            colorBtnText = ResPackage.RFColor(context,         R.color.black,         R.color.white)
            colorButtonText = ResPackage.RFColor(context,       R.color.white,          R.color.white)
            colorBackground = ResPackage.RFColor(context,       R.color.background_primary_dark,          R.color.background_secondary_dark)
            colorSplashBackground = ResPackage.RFColor(context,       R.color.splash_background_dark,          R.color.splash_background)
            colorBackgroundPalette = ResPackage.RFColor(context, R.color.color_background_secondary,  R.color.color_background_primary)
            colorDivider = ResPackage.RFColor(context, R.color.color_divider_secondary,  R.color.color_divider_primary)

            // The night button takes its borders, fills and long-press color from
            // colorGreenButton, but its clicked color still comes from colorBrand.primary. Both
            // values are read from fields assigned earlier in this block.
            drawableBtn = ResPackage.RFDrawable(context, colorGreenButton.primary,                    //normal border color
                    colorGreenButton.primary,  //pressed border color
                    colorGreenButton.secondary,                      //normal fill color
                    colorGreenButton.secondary,                      //pressed fill color
                    Color.GRAY,                                //disabled border color
                    0,
                    0,
                    colorBrand.primary,  //clicked color
                    colorGreenButton.primary,  //long press highlight color
                    colorGreenButton.secondary,                    //disabled fill color
                    0,
                    0
                    )
        }
    }

}
