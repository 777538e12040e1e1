/*
 * Opens the onboarding entry from the side menu and checks that the onboarding pages appear. It
 * taps their button until it stops showing, then checks the pages are gone after a second of
 * idling.
 */
package com.lantetix.rf.pages.main.side

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingRowTest {

    @Test
    fun theOnboardingRowOpensTheOnboardingPagesAndTheirLastButtonReturnsToTheMainScreen() {
        val screen = PagesDriver.openSideMenuEntry(MainDriver.launchSignedIn(), "frag_side_menu_item_on_boarding")
        // The fragment names are the failure message, so a failure shows what was on screen
        // instead.
        assertTrue(AppDriver.fragmentNames(screen).toString(), "OnBoardAssetsFragment" in AppDriver.fragmentNames(screen))

        // The button is expected to be tapped three times before it is no longer shown.
        assertEquals(3, AppDriver.tapWhileShown(screen, R.id.frag_onboarding_btn))
        MainDriver.idle(1000)
        assertFalse("OnBoardAssetsFragment" in AppDriver.fragmentNames(screen))
    }
}
