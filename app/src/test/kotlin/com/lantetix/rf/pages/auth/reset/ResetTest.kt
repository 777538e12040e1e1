/*
 * Exercises the forgotten-password page: sending a code, setting a new password with it, and the
 * refusals for mismatched passwords, a wrong code and an unknown phone. A private helper makes the
 * account and brings the page to its code fields, and the tests read the code back from the
 * identity client and prove the result by signing in with the new or old password. The last test
 * reaches the page from a sign-in that demands a reset and checks that resuming it makes no
 * further existence check.
 */
package com.lantetix.rf.pages.auth.reset

import androidx.lifecycle.Lifecycle
import com.amazonaws.mobile.client.AWSMobileClient
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.auth.signin.SignInFragment
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResetTest {

    /**
     * An account with this phone; from the sign-in page with the phone typed: Reset, Send code;
     * returns the screen once the code fields show, and the account's user id.
     */
    private fun openResetAndSendCode(phone: String): Pair<android.app.Activity, String> {
        val screen = AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount(phone, "Secret#2024")
        AuthDriver.type(screen, R.id.frag_signin_userid_input, phone)
        AuthDriver.tap(screen, R.id.frag_signin_reset_btn)
        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ResetFragment })
        AuthDriver.tap(screen, R.id.frag_reset_send_code)
        assertTrue(AuthDriver.waitFor { AuthDriver.shown(screen, R.id.frag_reset_submit) })
        return screen to userId
    }

    @Test
    fun resettingWithTheCodeSentSetsTheNewPassword() {
        AppDriver.grantPermissions()
        val (screen, userId) = openResetAndSendCode("4045550150")

        // The code is read back from the identity client, so the test never needs to know its
        // value; !! fails here if no code was sent.
        AuthDriver.type(screen, R.id.frag_reset_code, AWSMobileClient.getInstance().lastCodeSent(userId)!!)
        AuthDriver.type(screen, R.id.frag_reset_password, "Changed#2025")
        AuthDriver.type(screen, R.id.frag_reset_password_confirm, "Changed#2025")
        AuthDriver.tap(screen, R.id.frag_reset_submit)
        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_reset_pwd_updated")) })
        AuthDriver.tapDialogButton(RFConstant.LANG.getText("frag_reset_back_sign_in"))
        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is SignInFragment })

        // Signing in with the new password must reach the main screen, whose class name signInTo
        // returns.
        assertEquals(MainActivity::class.java.name, AuthDriver.signInTo(screen, "4045550150", "Changed#2025"))
    }

    @Test
    fun passwordsThatDifferOrAWrongCodeAreRefusedAndTheOldPasswordStays() {
        AppDriver.grantPermissions()
        val (screen, userId) = openResetAndSendCode("4045550151")
        val code = AWSMobileClient.getInstance().lastCodeSent(userId)!!
        // Chooses a six-digit code that cannot equal the one sent: 000001 if the sent code happens
        // to be 000000, otherwise 000000.
        AuthDriver.type(screen, R.id.frag_reset_code, if (code == "000000") "000001" else "000000")
        AuthDriver.type(screen, R.id.frag_reset_password, "Changed#2025")

        AuthDriver.type(screen, R.id.frag_reset_password_confirm, "Changed#2026")
        AuthDriver.tap(screen, R.id.frag_reset_submit)
        // Checked without waitFor, unlike the wrong-code dialog below, so this refusal must be on
        // screen as soon as the tap returns.
        assertTrue(AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_reset_pwd_not_match")))
        AuthDriver.cancelDialog()

        AuthDriver.type(screen, R.id.frag_reset_password_confirm, "Changed#2025")
        AuthDriver.tap(screen, R.id.frag_reset_submit)

        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_reset_mfa_not_match")) })
        AuthDriver.cancelDialog()
        assertTrue(AuthDriver.page(screen) is ResetFragment)
        screen.findViewById<android.view.View>(R.id.frag_reset_topbar).findViewById<android.view.View>(R.id.cell_topbar_btn_left).performClick()
        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is SignInFragment })
        // The old password still works, so neither refused submit changed it.
        assertEquals(MainActivity::class.java.name, AuthDriver.signInTo(screen, "4045550151", "Secret#2024"))
    }

    @Test
    fun aPhoneNumberNoOneHoldsGetsNoCode() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AuthDriver.tap(screen, R.id.frag_signin_reset_btn)
        AuthDriver.type(screen, R.id.frag_reset_user_id, "4045550159")
        AuthDriver.tap(screen, R.id.frag_reset_send_code)

        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("forgot_password_user_doesnt_exist")) })
        assertTrue(TestBackend.server.state.received("check_user_exists").isNotEmpty())
        assertTrue(!AuthDriver.shown(screen, R.id.frag_reset_submit))
    }

    @Test
    fun aResetRequiredAtSignInOpensTheResetPageWhichSendsTheCode() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount("4045550152", "Secret#2024")
        // With this reset in place, signing in with the still-correct password brings the
        // expired-password dialog instead of the main screen.
        AWSMobileClient.getInstance().adminResetUserPassword(userId)

        AppDriver.signIn(screen, "4045550152", "Secret#2024")
        // The localized message has a placeholder filled with a line break, so the expected text
        // is built the same way.
        assertTrue(AuthDriver.dialogTexts().contains(String.format(RFConstant.LANG.getText("frag_sign_in_pwd_expired"), "\n")))
        AuthDriver.cancelDialog()

        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ResetFragment })
        assertTrue(AuthDriver.waitFor { AuthDriver.shown(screen, R.id.frag_reset_submit) })
        assertTrue(AWSMobileClient.getInstance().lastCodeSent(userId) != null)

        // Back in the foreground later, the page sends no second code.
        val checks = TestBackend.server.state.received("check_user_exists").size
        val page = AuthDriver.page(screen)!!
        // Lowering the page's maximum state to STARTED pauses it and raising it to RESUMED resumes
        // it again; commitNow applies each step at once, as a return to the foreground would.
        listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)
            .forEach { page.parentFragmentManager.beginTransaction().setMaxLifecycle(page, it).commitNow() }
        // The condition is never true, so this waits the full two seconds for any late request
        // before counting again.
        AuthDriver.waitFor(2000) { false }
        assertEquals(checks, TestBackend.server.state.received("check_user_exists").size)
    }
}
