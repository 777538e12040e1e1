/*
 * Presses back twice on the form and gives the discard dialog each of its answers in turn, Cancel
 * first. Because Cancel comes first, the second press shows that the dialog opens again on a form
 * that is still live. The screenshot file is the path of the activity's "screenshot" Uri extra, so
 * its deletion is checked on disk.
 */
package com.lantetix.rf.pages.feedback

import android.net.Uri
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Back on the form asks first: Cancel keeps the form, Discard closes the feedback page and deletes its screenshot. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackPresenterTest {

    @Test
    fun backOnTheFormAsksToDiscardAndDiscardingClosesThePageAndDeletesTheScreenshot() {
        val form = FeedbackDriver.openFromSideMenu(MainDriver.launchSignedIn(), "frag_feedback_select_bug")
        // Both !! fail the test at once if the form was opened without a screenshot extra or its
        // Uri has no path.
        val screenshot = File(form.intent.getParcelableExtra<Uri>("screenshot")!!.path!!)
        assertTrue(screenshot.exists())

        form.onBackPressed()
        // The dialog is posted to the main looper, and idling it lets the dialog show before
        // tapInDialog searches for it.
        ShadowLooper.idleMainLooper()
        assertTrue(MainDriver.tapInDialog(LANG.getText("frag_feedback_discard_cancel")))
        // After Cancel the activity must neither finish nor lose its FeedbackFragment.
        assertFalse(form.isFinishing)
        assertTrue(AppDriver.fragmentNames(form).contains("FeedbackFragment"))

        form.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(MainDriver.tapInDialog(LANG.getText("frag_feedback_discard_proceed")))
        // After Discard the activity is finishing and the screenshot is gone from disk.
        assertTrue(form.isFinishing)
        assertFalse(screenshot.exists())
    }
}
