/*
 * Checks the location permission page reached when only install-time permissions are granted. Its
 * button asks the system for fine and coarse location; allowing continues to onboarding, while
 * denying opens the app's settings page and the permission page stays.
 */
package com.lantetix.rf.pages.entry

import android.Manifest
import android.provider.Settings
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The location permission page of the loading flow. */
@RunWith(AppTestRunner::class)
class PermissionPagesTest {

    @Test
    fun theLocationPageAsksTheSystemAndTheFlowGoesOnWhenAllowed() {
        AppDriver.grantInstallTimePermissions()
        var screen = AppDriver.launch()
        assertEquals("PermissionFragment", AppDriver.fragmentNames(screen).last())
        assertTrue(RFConstant.LANG.getText("onb_location_permissions_title") in AppDriver.texts(screen))

        screen.findViewById<android.view.View>(R.id.frag_permission_btn).performClick()
        // The request must list fine location before coarse location, in that order.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            AppDriver.answerPermissionRequest(screen, allow = true))
        // After allowing, the flow moves on, and follow returns the activity that now shows
        // onboarding.
        screen = AppDriver.follow(screen)
        assertTrue("OnBoardAssetsFragment" in AppDriver.fragmentNames(screen))
    }

    @Test
    fun aDeniedLocationPermissionSendsThePersonToTheAppSettings() {
        AppDriver.grantInstallTimePermissions()
        val screen = AppDriver.launch()
        screen.findViewById<android.view.View>(R.id.frag_permission_btn).performClick()
        AppDriver.answerPermissionRequest(screen, allow = false)

        // The next activity the application started is read from its shadow; its action must be
        // the app details settings screen.
        val settings = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("PermissionFragment", AppDriver.fragmentNames(screen).last())
    }
}
