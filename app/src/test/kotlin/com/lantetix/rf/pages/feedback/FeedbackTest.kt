package com.lantetix.rf.pages.feedback

import android.widget.EditText
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.pages.FeedbackActivity
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import zendesk.support.Support

/** Feedback as the side menu opens it: the form, with the screen's screenshot attached, sent to the support desk. */
@RunWith(AppTestRunner::class)
class FeedbackTest {

    @Test
    fun aProblemReportIsSentAsASupportRequestWithTheScreenshot() {
        // What the side menu's Report Bug entry calls once the menu has closed.
        val main = MainDriver.launchSignedIn()
        FeedbackActivity.launch(main as RFActivity, FeedbackMethod.REPORT_BUG)
        val form = AppDriver.follow(main, 10000)
        assertTrue(form is FeedbackActivity)
        assertEquals(listOf("FeedbackFragment"), AppDriver.fragmentNames(form))

        PagesDriver.views(form).filterIsInstance<EditText>().first { it.isShown }.setText("The map froze on I-85")
        form.findViewById<android.view.View>(R.id.cell_topbar_text_right).performClick()
        val end = System.currentTimeMillis() + 15000
        while (Support.requests.isEmpty() && System.currentTimeMillis() < end) AppDriver.follow(form, 500)

        val request = Support.requests.single()
        assertTrue(request.description!!.contains("The map froze on I-85"))
        assertTrue(request.attachments.any { it.contentType.contains("image") && it.bytes.isNotEmpty() })
    }
}
