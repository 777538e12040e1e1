/*
 * Follows a first launch with permissions granted from the loading activity through the three
 * onboarding pages to the sign-in page. Along the way it checks that the region request carries
 * the device's position and that the language file is saved. It then relaunches to show that
 * onboarding is skipped.
 */
package com.lantetix.rf.pages.entry

import android.widget.TextView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

/** The start: launcher, loading flow (region config for the device's position), onboarding, sign-in page. */
@RunWith(AppTestRunner::class)
class EntryFlowTest {

    @Test
    fun newUserGoesFromTheLauncherThroughOnboardingToTheSignInPage() {
        AppDriver.grantPermissions()
        val loading = AppDriver.launch()

        assertTrue(loading is SplashActivity)
        assertEquals(listOf("LoadingFragment", "OnBoardAssetsFragment"), AppDriver.fragmentNames(loading))
        val config = TestBackend.server.state.received("get_region_parameters").single().body.asJsonObject
        // Both coordinates must match AppDriver's fixed position to within 1e-6.
        assertEquals(AppDriver.LATITUDE, config["lat"].asDouble, 1e-6)
        assertEquals(AppDriver.LONGITUDE, config["long"].asDouble, 1e-6)
        assertTrue(File(loading.filesDir, "languages/base_lang.csv").isFile)

        // Each page's button moves on; the last one reads "done" and ends the onboarding.
        val button = loading.findViewById<TextView>(R.id.frag_onboarding_btn)
        // The button is tapped for as long as it shows; the expected count is three, and its text
        // reads Done at the end.
        val pages = AppDriver.tapWhileShown(loading, R.id.frag_onboarding_btn)
        assertEquals(3, pages)
        assertEquals("Done", button.text.toString())
        val signIn = AppDriver.follow(loading)

        assertTrue(signIn is AuthActivity)
        assertEquals(listOf("SignInFragment"), AppDriver.fragmentNames(signIn))
        assertTrue("Sign in" in AppDriver.texts(signIn))

        // The onboarding shows on the first launch only.
        val again = AppDriver.launch()
        assertTrue(again is AuthActivity)
        // The relaunch asks for region parameters again: two requests in all, so the total minus
        // the first one is 1.
        assertEquals(1, TestBackend.server.state.received("get_region_parameters").size - 1)
    }
}
