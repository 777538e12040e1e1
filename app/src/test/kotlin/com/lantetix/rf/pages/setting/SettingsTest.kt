/*
 * Runs in plain Robolectric graphics mode, with no GraphicsMode annotation. It checks that the
 * voice-prompt switch changes the attribute at once and that the value is reloaded from storage.
 * The in-memory value is reset before loadConfig, so the final check can only pass if closing the
 * page wrote the new value.
 */
package com.lantetix.rf.pages.setting

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Settings from the side menu: a switch changes and keeps the app's attribute; the open-source licences page. */
@RunWith(AppTestRunner::class)
class SettingsTest {

    @Test
    fun aSettingSwitchIsKeptAndTheLicencesPageOpens() {
        val main = PagesDriver.openSideMenuEntry(MainDriver.launchSignedIn(), "frag_side_menu_item_settings")
        // The last fragment name is the page on top.
        assertEquals("SettingFragment", AppDriver.fragmentNames(main).last())

        // The voice prompt switch: changed at once, kept when the page closes.
        val before = RFConstant.attributes.voicePrompt
        // When several visible TextViews share the label's text, last is used. The switch is then
        // found as the one sharing this label's parent.
        val label = PagesDriver.views(main).filterIsInstance<TextView>()
            .last { it.isShown && it.text.toString() == RFConstant.LANG.getText("frag_setting_item_tts") }
        PagesDriver.views(main).filterIsInstance<SwitchCompat>().first { it.parent == label.parent }.performClick()
        AppDriver.follow(main, 3000)
        // The attribute flips as soon as the switch is clicked, before the page closes.
        assertEquals(!before, RFConstant.attributes.voicePrompt)
        main.onBackPressed()
        AppDriver.follow(main, 3000)
        // The attribute is reset to its old value so that loadConfig must restore the flipped
        // value from stored preferences.
        RFConstant.attributes.voicePrompt = before
        RFPreferenceProvider.loadConfig(main)
        assertEquals(!before, RFConstant.attributes.voicePrompt)

        PagesDriver.openSideMenuEntry(main, "frag_side_menu_item_settings")
        PagesDriver.tapText(main, RFConstant.LANG.getText("frag_setting_item_osl"))
        AppDriver.follow(main, 3000)
        // The licence item opens OsLicenseFragment on top.
        assertEquals("OsLicenseFragment", AppDriver.fragmentNames(main).last())
    }
}
