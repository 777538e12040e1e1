/*
 * Tests sign-in from the sign-in page against the test back end and the identity client. A good
 * password reaches the main screen, a wrong password and an unknown user get the same refusal, and
 * an account left unconfirmed is sent to activation. Accounts come from AppDriver or, for the
 * unconfirmed one, from a direct signUp on the client.
 */
package com.lantetix.rf.pages.auth.signin

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignUpResult
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.auth.activate.ActivationFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFHttpsProvider
import org.robolectric.Shadows.shadowOf
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {

    @Test
    fun signingInWithTheAccountsPasswordLeavesForTheMainScreen() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount("4045550120", "Secret#2024")

        assertEquals(MainActivity::class.java.name, AuthDriver.signInTo(screen, "4045550120", "Secret#2024"))

        // A successful sign-in also starts RFServicePresenter; the shadow reports the next service
        // the app started.
        assertEquals(RFServicePresenter::class.java.name, shadowOf(screen.application).peekNextStartedService()?.component?.className)
        assertEquals(userId, AWSMobileClient.getInstance().username)
        // The typed digits 4045550120 reach the back end's user id lookup as +14045550120, with
        // the country code added.
        assertTrue(TestBackend.server.state.received("get_user_id_by").any { it.body.asJsonObject["phone"].asString == "+14045550120" })
    }

    @Test
    fun aPhoneTypedWithItsPunctuationSignsIn() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AppDriver.makeAccount("4045550135", "Secret#2024")

        // Parentheses, space and dash in the typed number still match the account made from bare
        // digits.
        assertEquals(MainActivity::class.java.name, AuthDriver.signInTo(screen, "(404) 555-0135", "Secret#2024"))
    }

    @Test
    fun aWrongPasswordOrUnknownUserIsRefusedAndAnUnconfirmedAccountIsSentToActivation() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AppDriver.makeAccount("4045550121", "Secret#2024")
        val refused = RFConstant.LANG.getText("frag_sign_in_credential_incorrect")

        // signIn returns the activity on screen afterwards; a refused attempt leaves the auth
        // activity there.
        assertTrue(AppDriver.signIn(screen, "4045550121", "Wrong#2024") is AuthActivity)
        assertTrue(AuthDriver.dialogTexts().contains(refused))
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
        AuthDriver.cancelDialog()

        // An email no account uses gets the same refusal text as the wrong password.
        assertTrue(AppDriver.signIn(screen, "nobody@example.com", "Secret#2024") is AuthActivity)
        assertTrue(AuthDriver.dialogTexts().contains(refused))
        AuthDriver.cancelDialog()

        // An account made but never confirmed: a new code is sent and the activation page opens.
        val userId = RFHttpsProvider.get().getUUID("+14045550122", "").blockingFirst().userId
        // Both callbacks are empty, so a failed signUp goes unnoticed until the activation
        // assertions below.
        AWSMobileClient.getInstance().signUp(userId, "Secret#2024", mapOf("phone_number" to "+14045550122"), null,
            object : Callback<SignUpResult> {
                override fun onResult(result: SignUpResult?) {}
                override fun onError(e: Exception?) {}
            })
        AppDriver.signIn(screen, "4045550122", "Secret#2024")
        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ActivationFragment })
        // Reaching activation sends a new code while the person stays signed out.
        assertNotNull(AWSMobileClient.getInstance().lastCodeSent(userId))
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
    }
}
