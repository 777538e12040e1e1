/*
 * Opens the drawer and visits five side menu rows in turn. For each row it checks the named page
 * opens, then backs out. It then signs out through the confirm dialog and checks the app lands on
 * AuthActivity, with vehicles.rfv deleted and the RFPreference_Key preferences emptied. The file
 * is checked before sign-out so that its absence afterwards is shown to come from signing out.
 */
package com.lantetix.rf.pages.main.side

import android.content.Context
import android.view.View
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideMenuTest {

    @Test
    fun eachEntryOpensItsPageAndSigningOutWipesTheLocalDataAndReturnsToSignIn() {
        val screen = MainDriver.launchSignedIn()
        screen.findViewById<View>(R.id.frag_main_drawer_btn).performClick()
        MainDriver.idle(500)

        // linkedMapOf keeps insertion order, so the rows are tapped in the order listed.
        val pages = linkedMapOf(
            "frag_side_menu_item_profile" to "ProfileFragment", "frag_car_toolbar_title" to "CarFragment",
            "frag_side_menu_item_statistics" to "TripHistoryFragment", "sideMenu_surveys" to "SurveyFragment",
            "frag_side_menu_item_settings" to "SettingFragment")
        pages.forEach { (label, page) ->
            PagesDriver.sideMenuRow(screen, LANG.getText(label)).performClick()
            MainDriver.idle(1000)
            // The page name is the failure message, naming whichever page did not open.
            assertTrue(page, AppDriver.fragmentNames(screen).contains(page))
            // Each page is backed out of before the next row is tapped.
            screen.onBackPressed()
            MainDriver.idle(500)
        }

        assertTrue(File(screen.filesDir, "vehicles.rfv").exists())
        PagesDriver.sideMenuRow(screen, LANG.getText("frag_side_menu_item_sign_out")).performClick()
        MainDriver.idle(500)
        // Sign-out only proceeds once its confirm answer is tapped in the dialog.
        assertTrue(MainDriver.tapInDialog(LANG.getText("frag_side_menu_sign_out")))
        val after = AppDriver.follow(screen)

        assertTrue(after is AuthActivity)
        assertFalse(File(screen.filesDir, "vehicles.rfv").exists())
        assertTrue(screen.getSharedPreferences("RFPreference_Key", Context.MODE_PRIVATE).all.isEmpty())
    }
}
