/*
 * Checks that deleting an account from the profile reaches the back end and returns to sign-in.
 * The user opens the profile, taps the delete row, reads the warning and confirms. The back end
 * must then get a "delete_user" request and drop both the profile and the car that launchSignedIn
 * adds by default. The app must also start its auth activity.
 */
package com.lantetix.rf.pages.profile

import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeleteAccountTest {

    @Test
    fun deletingTheAccountFromTheProfileRemovesItFromTheBackEndAndReturnsToTheStart() {
        val screen = ProfileDriver.launchSignedIn("4045550112")
        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val list = ProfileDriver.page(screen)!!.requireView().findViewById<RecyclerView>(R.id.frag_profile_recycler)

        // `rowWithText` scrolls the list until a row shows the label, and fails with the visible
        // texts if none does.
        ProfileDriver.rowWithText(list, LANG.getText("frag_profile_delete_account_label")).performClick()
        assertTrue(LANG.getText("frag_profile_delete_account_desc") in ProfileDriver.dialogTexts())
        AuthDriver.tapDialogButton(LANG.getText("frag_profile_delete_account_positive"))

        val state = TestBackend.server.state
        assertTrue(ProfileDriver.waitFor { state.received("delete_user").isNotEmpty() })
        // The vehicle store holds only the default car added at launch, so an empty store shows
        // the user's car was removed along with the profile.
        assertTrue(ProfileDriver.waitFor { !state.profiles.containsKey(ProfileDriver.userId) && state.vehicles.isEmpty() })
        // `startedActivities` drains every pending activity start into its list, so this matches
        // an AuthActivity start at any point since launch.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.startedActivities().any { it.endsWith("AuthActivity") } })
    }
}
