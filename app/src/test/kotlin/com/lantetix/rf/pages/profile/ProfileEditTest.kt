/*
 * Checks a plain profile edit with no face check. The profile opens from the side menu and shows
 * the user's formatted phone number. Tapping the top bar button switches it to save, then the name
 * and email fields are typed into, and a second tap saves. The back end must receive
 * "update_user_info" and store both values.
 */
package com.lantetix.rf.pages.profile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileEditTest {

    @Test
    fun theProfileOpensFromTheSideMenuAndSavesTheEditedNameAndEmail() {
        // Turning "edit_profile_verify" off lets the first tap enter edit mode straight away, with
        // no guard dialog.
        val screen = ProfileDriver.launchSignedIn("4045550111", configSettings = mapOf("edit_profile_verify" to false, "is_profile_editable" to true))

        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.frag_profile_recycler)
        // The phone number is shown formatted, with the country code and separators, rather than
        // as the digits it was signed up with.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.rowWithText(list, "+1 (404) 555 - 0111").isShown })
        val editOrSave = page.findViewById<TextView>(R.id.cell_topbar_text_right)
        editOrSave.performClick()
        // The label changing to the save text shows the page has entered edit mode.
        assertTrue(ProfileDriver.waitFor { editOrSave.text == LANG.getText("frag_profile_save") })
        ProfileDriver.waitFor(1000) { false }
        val name = LANG.getText("frag_profile_label_name")
        // The row is found by its label, then the field whose hint is that same label inside the
        // row gets the text.
        ProfileDriver.typeInto(ProfileDriver.rowWithText(list, name), name, "Ada Lovelace")
        val email = LANG.getText("frag_profile_label_email")
        ProfileDriver.typeInto(ProfileDriver.rowWithText(list, email), email, "ada@example.com")
        // The same button now saves, because the page is in edit mode.
        editOrSave.performClick()

        val state = TestBackend.server.state
        assertTrue(ProfileDriver.waitFor { state.received("update_user_info").isNotEmpty() })
        // The name is stored a little after the request arrives, so this waits for it. The email
        // is then read directly once the name has landed.
        assertTrue(ProfileDriver.waitFor { state.stored(ProfileDriver.userId)["name"].asString == "Ada Lovelace" })
        assertEquals("ada@example.com", state.stored(ProfileDriver.userId)["email"].asString)
    }
}
