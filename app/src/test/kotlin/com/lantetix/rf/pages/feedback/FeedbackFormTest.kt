/*
 * Checks the bug-report path from end to end: a signed-in user opens the form from the side menu
 * and sends a description. FeedbackDriver.send both submits the form and returns the support
 * request that arrived, so every assertion after it reads fields of that one object.
 */
package com.lantetix.rf.pages.feedback

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.FeedbackActivity
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackFormTest {

    @Test
    fun theBugReportIsSentAsASupportRequestWithTheScreenshotAttached() {
        val main = MainDriver.launchSignedIn()
        val form = FeedbackDriver.openFromSideMenu(main, "frag_feedback_select_bug")
        // The activity's own text is the failure message, so a wrong page names itself in the
        // report.
        assertTrue(form.toString(), form is FeedbackActivity)

        val request = FeedbackDriver.send(form, "The map froze after the trip ended")

        assertEquals("The map froze after the trip ended", request.description)
        assertEquals(MainDriver.userId, request.requesterId)
        // The report's kind travels in a custom field rather than in the description, and for this
        // path that field holds "bug".
        assertTrue(request.customFields.any { it.id == 360045299192L && it.value == "bug" })
        assertEquals(1, FeedbackDriver.images(request).size)
        // containsAll rather than equality, so other attachments may come along with the two
        // metadata files.
        assertTrue(request.attachments.map { it.fileName }.containsAll(listOf("phone_info.metadata", "region_config.metadata")))
        assertTrue(AppDriver.fragmentNames(form).contains("WebFragment"))
    }
}
