/*
 * Opens the credit request screen with one photo already attached, picks a second photo on the
 * form and submits a comment. It then checks that the server got one request for the trip and that
 * both photos were kept under the trip's folder. It also checks that the caller got a single
 * confirmation before the screen closed.
 */
package com.lantetix.core.credit

import android.net.Uri
import android.view.View
import android.widget.EditText
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.R
import com.lantetix.core.ScreenDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Native graphics: the attached photos are decoded from their files, as on a device.
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequestCreditActivityTest {
    @Test
    fun requestCreditSendsTheCommentWithTheAttachmentsGivenAndPicked() {
        val host = ScreenDriver.signedInAppHost("4045550131")
        val photo = ScreenDriver.photo("ride.jpeg")
        val results = ArrayList<String>()
        // ride.jpeg comes in with the launch and dashboard.jpeg is added below; both must end up
        // under trip-31.
        RequestCredit.launch(host, "user-8", "trip-31", listOf(Uri.fromFile(photo)), true, object : LanteTixCallback.Result<String> {
            override fun onResult(result: String) { results += result }
            override fun onFailure(error: Throwable) {}
        })
        val screen = ScreenDriver.started()
        ScreenDriver.pickPhoto(screen, ScreenDriver.photo("dashboard.jpeg"))

        screen.findViewById<TextInputLayout>(R.id.activity_rc_comments).editText!!.setText("The camera missed my passenger")
        // The top bar's right text is the submit action.
        screen.findViewById<View>(R.id.activity_rc_topbar_text_right).performClick()
        // Submitting is asynchronous, so the test waits for the callback before it reads the
        // server state.
        ScreenDriver.waitFor { results.isNotEmpty() }

        // single also fails if more than one request was stored for the trip.
        val sent = TestBackend.server.state.creditRequests.single { it["trip_id"].asString == "trip-31" }
        assertEquals("user-8", sent["user_id"].asString)
        assertEquals("The camera missed my passenger", sent["comments"].asString)
        assertTrue(TransferUtility.localFile(screen, "requestcredits", "trip-31/ride.jpeg").isFile)
        assertTrue(TransferUtility.localFile(screen, "requestcredits", "trip-31/dashboard.jpeg").isFile)
        // The callback fires once, with this text.
        assertEquals(listOf("Credit request received"), results)
        assertTrue(screen.isFinishing)
    }
}
