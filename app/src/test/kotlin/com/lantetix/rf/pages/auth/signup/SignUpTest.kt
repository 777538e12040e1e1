/*
 * Checks registration from the sign-in page: a full sign-up leaves an unconfirmed account with a
 * code sent and opens activation. An email already in use, or two different passwords, stop it
 * before any account is made. Accounts are looked up in the identity client's pool by phone or by
 * email.
 */
package com.lantetix.rf.pages.auth.signup

import com.amazonaws.mobile.client.AWSMobileClient
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.auth.activate.ActivationFragment
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {

    @Test
    fun registeringFromTheSignInPageMakesAnUnconfirmedAccountAndOpensActivation() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        assertTrue(AuthDriver.shown(screen, R.id.frag_signin_register_btn))

        // The whole form is filled and submitted by the helper; the page is checked right after,
        // with no waitFor.
        AuthDriver.signUp(screen, "Sam Signup", "sam.signup@example.com", "4045550130", "Secret#2024")

        assertTrue(AuthDriver.page(screen) is ActivationFragment)
        val user = AuthDriver.poolUser("4045550130")
        assertNotNull(user!!)
        assertEquals("UNCONFIRMED", AWSMobileClient.getInstance().statusOf(user))
        // Looking up by email alone, with an empty first argument, finds the same user as the
        // phone lookup.
        assertEquals(user, AWSMobileClient.getInstance().userWith("", "sam.signup@example.com"))
        assertNotNull(AWSMobileClient.getInstance().lastCodeSent(user!!))
    }

    @Test
    fun anEmailAlreadyRegisteredOrPasswordsThatDifferStopTheSignUp() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AuthDriver.tap(screen, R.id.frag_signin_register_btn)
        AuthDriver.type(screen, R.id.frag_signup_username, "Pat Again")
        // No account is made in this test, so this email has to be taken in the back end's
        // starting data for the dialog below to show.
        AuthDriver.type(screen, R.id.frag_signup_email, "pat.partner@example.com")
        AuthDriver.type(screen, R.id.frag_signup_email_confirm, "pat.partner@example.com")
        AuthDriver.type(screen, R.id.frag_signup_phone, "4045550131")
        AuthDriver.type(screen, R.id.frag_signup_phone_confirm, "4045550131")
        AuthDriver.tap(screen, R.id.frag_signup_tnt_check)
        AuthDriver.tap(screen, R.id.frag_signup_btn)

        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_sign_up_field_email_exists_body")) })
        // The refused email keeps the form from reaching its password step.
        assertFalse(AuthDriver.shown(screen, R.id.frag_passwords_next_btn))
        AuthDriver.tapDialogButton(RFConstant.LANG.getText("frag_sign_up_field_email_exists_positive"))

        AuthDriver.type(screen, R.id.frag_signup_email, "pat.again@example.com")
        AuthDriver.type(screen, R.id.frag_signup_email_confirm, "pat.again@example.com")
        AuthDriver.tap(screen, R.id.frag_signup_btn)
        assertTrue(AuthDriver.waitFor { AuthDriver.shown(screen, R.id.frag_passwords_next_btn) })
        AuthDriver.type(screen, R.id.frag_signup_password, "Secret#2024")
        AuthDriver.type(screen, R.id.frag_signup_password_confirm, "Secret#2025")
        AuthDriver.tap(screen, R.id.frag_passwords_next_btn)

        // Asserted with no waitFor, so the mismatch dialog must already show when the tap returns.
        assertTrue(AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_sign_up_pwd_dismatch")))
        assertTrue(AuthDriver.page(screen) is SignUpFragment)
        // No pool user exists for the phone, so neither refusal created an account.
        assertNull(AuthDriver.poolUser("4045550131"))
    }
}
