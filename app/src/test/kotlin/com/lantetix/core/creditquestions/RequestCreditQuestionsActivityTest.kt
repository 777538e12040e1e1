/*
 * Fills in the credit questions form and checks what reaches the server. A fully answered form is
 * sent with its answers, comment and photos. A form with a question left open, or a covered face
 * with no cover ticked, stays on screen and sends nothing. Each test opens its own screen for its
 * own trip id and phone number.
 */
package com.lantetix.core.creditquestions

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.R
import com.lantetix.core.ScreenDriver
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

// Native graphics: the attached photos are decoded from their files, as on a device.
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequestCreditQuestionsActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private val results = ArrayList<String>()

    private fun open(tripId: String, photo: File, phone: String): Activity {
        val host = ScreenDriver.signedInAppHost(phone)
        RequestCreditQuestions.launch(host, "user-7", tripId, listOf(Uri.fromFile(photo)), true, object : LanteTixCallback.Result<String> {
            override fun onResult(result: String) { results += result }
            override fun onFailure(error: Throwable) {}
        })
        return ScreenDriver.started()
    }

    /**
     * Clicks the views in the given order, as a user would tap them.
     */
    private fun tap(screen: Activity, vararg ids: Int) = ids.forEach { screen.findViewById<View>(it).performClick() }

    private fun photo() = ScreenDriver.photo("back_seat.jpeg")

    @Test
    fun answeredQuestionsAreSentWithTheCommentAndThePhotoIsUploaded() {
        val photo = photo()
        val screen = open("trip-21", photo, "4045550121")

        // Question 1 yes, question 2 yes with checkbox_2 ticked, and questions 3 and 4 no.
        tap(screen, R.id.rb_yes_1, R.id.rb_yes_2, R.id.checkbox_2, R.id.rb_no_3, R.id.rb_no_4)
        screen.findViewById<EditText>(R.id.etHint).setText("Two of us in the car")
        tap(screen, R.id.activity_rc_topbar_text_right)
        ScreenDriver.waitFor { results.isNotEmpty() }

        val sent = TestBackend.server.state.creditRequests.single { it["trip_id"].asString == "trip-21" }
        assertEquals("trip-21", sent["trip_id"].asString)
        assertEquals("Two of us in the car", sent["comments"].asString)
        assertTrue(sent["same_people"].asBoolean && sent["backseat_passengers"].asBoolean)
        assertTrue(sent["face_cover_options"].asJsonObject["glasses"].asBoolean)
        // The bytes are equal, so the photo is uploaded unchanged.
        assertEquals(photo.readBytes().toList(),
            TransferUtility.localFile(screen, "requestcredits", "trip-21/back_seat.jpeg").readBytes().toList())
        assertEquals(listOf("Credit request received"), results)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPhotoAddedOnTheFormIsUploadedWithTheRequest() {
        val screen = open("trip-23", photo(), "4045550123")
        // This photo is added after launch, on top of the one given to launch.
        ScreenDriver.pickPhoto(screen, ScreenDriver.photo("rear_window.jpeg"))

        // All four questions are answered no before submitting.
        tap(screen, R.id.rb_no_1, R.id.rb_no_2, R.id.rb_no_3, R.id.rb_no_4, R.id.activity_rc_topbar_text_right)
        ScreenDriver.waitFor { results.isNotEmpty() }

        assertTrue(TransferUtility.localFile(screen, "requestcredits", "trip-23/rear_window.jpeg").isFile)
    }

    @Test
    fun unansweredQuestionsOrACoveredFaceWithoutItsCoverAreNotSent() {
        val screen = open("trip-22", photo(), "4045550122")

        // Question 2 is left unanswered, so submitting shows the please-answer toast.
        tap(screen, R.id.rb_yes_1, R.id.rb_no_3, R.id.rb_no_4, R.id.activity_rc_topbar_text_right)
        assertEquals(RFConstant.LANG.getText("request_credit_hint_please"), ShadowToast.getTextOfLatestToast())
        // Answering yes to question 2 without ticking any cover must still not send.
        tap(screen, R.id.rb_yes_2, R.id.activity_rc_topbar_text_right)
        // The condition never holds, so this waits the full period and gives any stray request
        // time to arrive.
        ScreenDriver.waitFor(2) { false }

        assertTrue(TestBackend.server.state.creditRequests.none { it["trip_id"].asString == "trip-22" })
        // The screen is neither finished nor answered; it stays open for the user to complete.
        assertTrue(!screen.isFinishing && results.isEmpty())
    }
}
