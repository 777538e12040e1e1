/*
 * Drives the refresh page's second phase for one account with the back end set to fail the
 * signature upload, then checks that the dismiss dialog shows and the page stays on the refresh
 * page instead of moving on.
 */
package com.lantetix.rf.pages.auth.refresh

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

// A class of its own: the back end it leaves behind holds this account's picture upload.
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RefreshSignatureFailureTest {

    @Test
    fun aSignatureTheServerNeverTakesEndsTheSubmitWithTheDialogReadyToClose() {
        val (screen, _) = AuthDriver.atTheSecondPhase("4045550163")
        // Set before any tap, so the failure is in place by the time the picture and name are
        // submitted.
        TestBackend.server.state.failing += "signature_upload"

        AuthDriver.tap(screen, R.id.frag_refresh_img)
        AuthDriver.takePicture(screen)
        AuthDriver.type(screen, R.id.frag_refresh_name, "Riley Refresh")
        AuthDriver.tap(screen, R.id.frag_refresh_submit)

        assertTrue(AuthDriver.waitFor { RFConstant.LANG.getText("frag_refresh_dialog_dismiss") in AuthDriver.dialogTexts() })
        assertTrue(AuthDriver.page(screen) is RefreshFragment)
    }
}
