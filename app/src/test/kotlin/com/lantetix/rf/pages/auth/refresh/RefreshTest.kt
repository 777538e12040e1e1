/*
 * Walks the forced password refresh and its second phase through the UI, checking the identity
 * client's account status and the requests the test back end records. The first test shows that a
 * mismatched confirmation leaves the account in FORCE_CHANGE_PASSWORD until both fields agree. The
 * other two start at the second phase with an already confirmed account and check which profile,
 * picture and signature requests a submit sends.
 */
package com.lantetix.rf.pages.auth.refresh

import com.amazonaws.mobile.client.AWSMobileClient
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.R
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.profile.ProfileFragment
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RefreshTest {

    @Test
    fun theForcedRefreshRefusesPasswordsThatDifferThenSetsTheNewPasswordAndOpensTheProfile() {
        AppDriver.grantPermissions()
        val (screen, userId) = AuthDriver.signInWithTemporaryPassword("4045550160")
        AuthDriver.type(screen, R.id.frag_refresh_password, "Renewed#2025")

        // Differs from the password by one digit, so the submit below must be refused.
        AuthDriver.type(screen, R.id.frag_refresh_password_confirm, "Renewed#2026")
        AuthDriver.tap(screen, R.id.frag_refresh_submit)
        assertTrue(AuthDriver.waitFor { AuthDriver.dialogTexts().contains(RFConstant.LANG.getText("frag_refresh_err_pwd_dnm")) })
        // The refusal changes nothing on the account: its status is still the forced-change one.
        assertEquals("FORCE_CHANGE_PASSWORD", AWSMobileClient.getInstance().statusOf(userId))
        AuthDriver.cancelDialog()

        // Only the confirmation is retyped; the password field keeps the value typed above.
        AuthDriver.type(screen, R.id.frag_refresh_password_confirm, "Renewed#2025")
        AuthDriver.tap(screen, R.id.frag_refresh_submit)

        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ProfileFragment })
        assertEquals("CONFIRMED", AWSMobileClient.getInstance().statusOf(userId))
        assertEquals(userId, AWSMobileClient.getInstance().username)
    }

    @Test
    fun withoutANameOnRecordTheSecondPhaseTakesNamePictureAndSignature() {
        val (screen, userId) = AuthDriver.atTheSecondPhase("4045550161")
        // The second phase opens with the password step already done, so the account is confirmed
        // before any field is filled.
        assertEquals("CONFIRMED", AWSMobileClient.getInstance().statusOf(userId))

        AuthDriver.tap(screen, R.id.frag_refresh_img)
        AuthDriver.takePicture(screen)
        AuthDriver.type(screen, R.id.frag_refresh_name, "Riley Refresh")
        AuthDriver.tap(screen, R.id.frag_refresh_submit)

        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ProfileFragment })
        val state = TestBackend.server.state
        assertEquals("Riley Refresh", state.profiles[userId]!!["name"].asString)
        // single() fails unless exactly one request of each kind arrived, so a repeated upload
        // also fails the test.
        assertEquals(userId, state.received("signature_upload").single().body.asJsonObject["user_id"].asString)
        assertEquals(userId, state.received("update_profile_picture").single().body.asJsonObject["user_name"].asString)
    }

    @Test
    fun theSecondPhaseSavesTheNameWithoutAPicture() {
        val (screen, userId) = AuthDriver.atTheSecondPhase("4045550162")

        AuthDriver.type(screen, R.id.frag_refresh_name, "Riley Refresh")
        AuthDriver.tap(screen, R.id.frag_refresh_submit)

        assertTrue(AuthDriver.waitFor { AuthDriver.page(screen) is ProfileFragment })
        assertEquals("Riley Refresh", TestBackend.server.state.profiles[userId]!!["name"].asString)
        // With no picture taken, the submit sends no signature upload at all.
        assertTrue(TestBackend.server.state.received("signature_upload").isEmpty())
    }
}
