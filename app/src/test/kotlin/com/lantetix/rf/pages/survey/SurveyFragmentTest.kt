/*
 * Checks the survey flow. The survey page is pushed straight onto the router, and the test checks
 * that one active-survey check was requested and the survey title is listed. Tapping the title
 * opens WebActivity on the survey's local page. A page load finishing on the survey domain must
 * record the survey as completed for the user and close the activity.
 */
package com.lantetix.rf.pages.survey

import android.webkit.WebView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFRouterHolder
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.web.WebActivity
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SurveyFragmentTest {

    @Test
    fun theSurveysEntryListsTheActiveSurveyWhoseWebPageMarksItCompletedOnTheSurveySite() {
        val main = MainDriver.launchSignedIn()
        val state = TestBackend.server.state

        // As the side menu's surveys entry does (its rows are not laid out here: see the report).
        (main as RFActivity).router.push(SurveyFragment(), RFRouterHolder.Animation.RIGHT_SLIDE)
        SurveyDriver.settle(3000)
        // Filtering on the name checks that exactly one SurveyFragment is on the stack.
        assertEquals(listOf("SurveyFragment"), AppDriver.fragmentNames(main).filter { it == "SurveyFragment" })
        // Opening the page sends one user_survey_check request, no more.
        assertEquals(1, state.received("user_survey_check").size)
        val texts = AppDriver.texts(main)
        assertTrue(texts.toString(), "How was your carpool?" in texts && RFConstant.LANG.getText("survey_list_top_info_label") in texts)

        PagesDriver.tapText(main, "How was your carpool?")
        SurveyDriver.settle(500)
        // follow waits up to 10 s and returns the activity now in front, which should be the web
        // page.
        val web = AppDriver.follow(main, 10000)
        assertTrue(web is WebActivity)
        assertTrue("How was your carpool?" in AppDriver.texts(web))
        val frame = web.findViewById<WebView>(R.id.frag_web_frame)
        // The loaded URL carries the tapped survey's id as its surveyId query value.
        assertTrue(shadowOf(frame).lastLoadedUrl.endsWith("files/survey_1.html?surveyId=1"))

        // The survey site ends on its own domain, as after the last question.
        shadowOf(frame).webViewClient.onPageFinished(frame, RFConstant.surveyDomain + "thanks")
        // The long settle leaves time for the completion request and the activity's finish to run.
        SurveyDriver.settle(8000)
        assertEquals(setOf("1"), state.completedSurveys[MainDriver.userId])
        assertTrue(web.isFinishing)
    }
}
