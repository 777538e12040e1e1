/*
 * Drives the activation page that follows sign-up, checking the sign-in service's account status,
 * who is signed in, which page is on top and what the back end received. A correct code confirms
 * the account and opens the first-launch preview with its details, while a wrong one leaves it
 * unconfirmed behind an error dialog. With the global profilePictureRequired flag on,
 * activateWithPicture reaches activation by signing in to an unconfirmed account, takes a picture
 * and sends the code. The flag and the back end's failing set are shared state, so each test
 * resets them in finally.
 */
package com.lantetix.rf.pages.auth.activate

import android.app.Activity
import android.view.View
import com.amazonaws.mobile.client.AWSMobileClient
import com.lantetix.rf.AppDriver
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignUpResult
import com.lantetix.core.utils.face.signature.FaceSignature
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.R
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.profile.ProfileDriver
import com.lantetix.rf.pages.profile.ProfileStartPreviewFragment
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivationTest {

    @Test
    fun theCodeSentActivatesTheNewAccountAndSignsIn() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AuthDriver.signUp(screen, "Ada Activate", "ada.activate@example.org", "4045550140", "Secret#2024")
        // Codes and status are kept by the service's user name, not by phone, so the name is
        // looked up once sign-up has moved on.
        val user = AuthDriver.poolUser("4045550140")!!

        AuthDriver.type(screen, R.id.frag_activation_code_input, AWSMobileClient.getInstance().lastCodeSent(user)!!)
        AuthDriver.tap(screen, R.id.frag_activation_activate_btn)

        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ProfileStartPreviewFragment })
        assertEquals("CONFIRMED", AWSMobileClient.getInstance().statusOf(user))
        assertEquals(user, AWSMobileClient.getInstance().username)
        // The first-launch preview shows the details the account was made with.
        val page = AuthDriver.page(screen)!!.requireView()
        // The ten digits typed come back formatted, 4045550140 as "+1 (404) 555 - 0140"; waitFor
        // allows the details to arrive after the page does.
        assertTrue(AuthDriver.waitFor { ProfileDriver.texts(page).containsAll(listOf("Ada Activate", "ada.activate@example.org", "+1 (404) 555 - 0140")) })
    }

    @Test
    fun aWrongCodeIsRefusedAndTheAccountStaysUnconfirmed() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        AuthDriver.signUp(screen, "Will Wrong", "will.wrong@example.com", "4045550141", "Secret#2024")
        val user = AuthDriver.poolUser("4045550141")!!
        val code = AWSMobileClient.getInstance().lastCodeSent(user)!!

        // Picks a code that cannot match the one sent: "000000", or "000001" when the sent code
        // happens to be "000000".
        AuthDriver.type(screen, R.id.frag_activation_code_input, if (code == "000000") "000001" else "000000")
        AuthDriver.tap(screen, R.id.frag_activation_activate_btn)

        // The expected text comes from the language table, so the check holds in whatever language
        // is loaded.
        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_activation_not_valid")) })
        assertEquals("UNCONFIRMED", AWSMobileClient.getInstance().statusOf(user))
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
        assertTrue(AuthDriver.page(screen) is ActivationFragment)
    }

    @Test
    fun whereTheRegionAsksForAPictureActivationUploadsThePictureAndSignature() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        // Set after the launch and before activation, so the activation page offers its picture
        // button.
        RFConstant.APP_CONFIG.profilePictureRequired = true
        try {
            val userId = activateWithPicture(screen, "4045550142")

            assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ProfileStartPreviewFragment })
            assertEquals("CONFIRMED", AWSMobileClient.getInstance().statusOf(userId))
            val state = TestBackend.server.state
            // The uploaded signature must keep every value takePicture built, SIGNATURE_SIZE of
            // them.
            assertEquals(FaceSignature.SIGNATURE_SIZE, state.received("signature_upload").single().body.asJsonObject["signature"].asJsonArray.size())
            // takePicture hands over a bitmap; the back end must receive it as a JPEG data URL.
            assertTrue(state.received("update_profile_picture").single().body.asJsonObject["profile_pic"].asString.startsWith("data:image/jpeg;base64,"))
        } finally {
            RFConstant.APP_CONFIG.profilePictureRequired = false
        }
    }

    @Test
    fun aFailedUploadAtActivationLeavesNoOneSignedIn() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        RFConstant.APP_CONFIG.profilePictureRequired = true
        // The back end answers this request with a failure until the finally block removes it.
        TestBackend.server.state.failing += "signature_upload"
        try {
            activateWithPicture(screen, "4045550145")

            // The activation dialog shows the error once the chain has ended.
            assertTrue(AuthDriver.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_processing_progress)?.visibility == View.GONE })
            // The code was typed and Activate tapped, yet the failed upload leaves no session and
            // the page stays on activation.
            assertFalse(AWSMobileClient.getInstance().isSignedIn)
            assertTrue(AuthDriver.page(screen) is ActivationFragment)
        } finally {
            TestBackend.server.state.failing -= "signature_upload"
            RFConstant.APP_CONFIG.profilePictureRequired = false
        }
    }

    /**
     * An account made but never confirmed signs in, which sends a new code and opens activation; there the
     * picture is taken and the code sent.
     */
    private fun activateWithPicture(screen: Activity, phone: String): String {
        // The user id comes from the back end's lookup by phone, so sign-in by phone later
        // resolves to this same account.
        val userId = RFHttpsProvider.get().getUUID("+1$phone", "").blockingFirst().userId
        // Signed up but never confirmed, so the account starts out UNCONFIRMED.
        AWSMobileClient.getInstance().signUp(userId, "Secret#2024", mapOf("phone_number" to "+1$phone"), null,
            object : Callback<SignUpResult> {
                override fun onResult(result: SignUpResult?) {}
                override fun onError(e: Exception?) {}
            })
        AppDriver.signIn(screen, phone, "Secret#2024")
        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ActivationFragment })
        // The picture button shows only because the caller turned profilePictureRequired on first.
        assertTrue(AuthDriver.shown(screen, R.id.frag_activation_img))

        AuthDriver.tap(screen, R.id.frag_activation_img)
        AuthDriver.takePicture(screen)
        // Read after the sign-in, so this is the newest code, the one activation expects.
        AuthDriver.type(screen, R.id.frag_activation_code_input, AWSMobileClient.getInstance().lastCodeSent(userId)!!)
        AuthDriver.tap(screen, R.id.frag_activation_activate_btn)
        return userId
    }
}
