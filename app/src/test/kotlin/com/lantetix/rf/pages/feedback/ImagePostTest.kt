/*
 * Draws one stroke on the screenshot in the annotation page and saves it, then expects that stroke
 * in the image sent with the report. After Save the page must pop back to the form, and
 * redAcrossMiddle inspects the attached image's pixels.
 */
package com.lantetix.rf.pages.feedback

import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePostTest {

    @Test
    fun theScreenshotDrawnOnInTheAnnotationPageIsTheImageAttachedToTheReport() {
        val form = FeedbackDriver.openFromSideMenu(MainDriver.launchSignedIn(), "frag_feedback_select_bug")
        val grid = form.findViewById<RecyclerView>(R.id.cell_label_list_recycler)
        grid.getChildAt(0).performClick()
        FeedbackDriver.settle(500)
        assertTrue(AppDriver.fragmentNames(form).contains("ImagePostFragment"))

        PagesDriver.tapText(form, "Edit")
        FeedbackDriver.drawAcrossMiddle(form)
        PagesDriver.tapText(form, "Save")
        FeedbackDriver.settle(2000)
        // Keeping only the form and annotation page names, exactly one FeedbackFragment must
        // remain. That means the annotation page was popped and no second form was pushed.
        assertEquals(listOf("FeedbackFragment"), AppDriver.fragmentNames(form).filter { it.startsWith("FeedbackFragment") || it == "ImagePostFragment" })

        // single() fails if the report carries no image or more than one.
        val image = FeedbackDriver.images(FeedbackDriver.send(form, "The button is hidden here")).single()
        assertTrue(FeedbackDriver.redAcrossMiddle(image))
    }
}
