/*
 * Checks the card that shows another user. The partner is loaded by id and the test waits until
 * the name arrives. The card, once shown as a dialog, lists the partner's name, the email label
 * and the email. No text on it may hold a phone number. Its dismiss button must then close the
 * dialog.
 */
package com.lantetix.rf.pages.profile.modal

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileModalDialogTest {

    @Test
    fun theUserCardShowsAnotherUsersNameAndEmailOnlyAndCloses() {
        val screen = ProfileDriver.launchSignedIn("4045550161") as RFActivity
        // `RFUser.get` fills the user in after the call returns, which is why the name is waited
        // for before the card is built.
        val partner = RFUser.get(screen, "4045550101")
        assertTrue(ProfileDriver.waitFor { partner.name == "Pat Partner" })

        ProfileModalDialog(screen, partner).show()

        val texts = ProfileDriver.dialogTexts()
        assertTrue(texts.containsAll(listOf("Pat Partner", "pat.partner@example.com", LANG.getText("frag_profile_label_email"))))
        // Every phone number in these tests contains "555", so no text containing it means no
        // phone number is shown on the card.
        assertFalse(texts.any { it.contains("555") })
        AuthDriver.tapDialogButton(LANG.getText("modal_profile_dismiss"))
        // The latest dialog is the card itself, and it must have stopped showing after the tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
