/*
 * Launches the main screen with two config overrides and a stored profile whose language is "es"
 * and whose last device is this one. It checks four things: the profile's language is rewritten to
 * "en", each override reaches APP_CONFIG, region metadata is cached, and no dialog is shown. The
 * profile is seeded in beforeSignIn so the main screen's sync reads it.
 */
package com.lantetix.rf.pages.main

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileSyncTest {

    @Test
    fun theMainScreenAppliesTheProfilesConfigAndSendsTheDevicesLanguageWithoutAlertOnTheSameDevice() {
        MainSyncDriver.deviceId("a1b2c3d4e5f60718")
        val screen = MainDriver.launchSignedIn(
            configSettings = mapOf("transponder_regex" to "^[0-9]{8}$", "region_faq_url" to "https://faq.example/rf"),
            beforeSignIn = {
                TestBackend.server.state.stored(MainDriver.userId).addProperty("language", "es")
                MainSyncDriver.lastUsedOn(MainDriver.userId, "a1b2c3d4e5f60718")
            })

        // The profile's language differs from the device's: the device's is sent back.
        assertTrue(MainSyncDriver.waitFor { TestBackend.server.state.stored(MainDriver.userId)["language"].asString == "en" })
        // Each assertion ties one configSettings key to the APP_CONFIG field it fills.
        assertEquals("^[0-9]{8}$", RFConstant.APP_CONFIG.transponderPatterns)
        assertEquals("https://faq.example/rf", RFConstant.APP_CONFIG.faqUrl)
        // A non-empty file in the cache directory shows the region config was saved.
        assertTrue(File(screen.cacheDir, "region_config.metadata").length() > 0)
        // The device the back end lists is this one: no new-device alert.
        assertEquals(listOf<String>(), MainSyncDriver.dialogTexts())
    }
}
