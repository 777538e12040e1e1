/*
 * Opens the form's first image cell into the annotation page and draws one stroke, then takes it
 * through Undo and Redo with a Save after each. The first Save, with the stroke undone, must leave
 * the page open in view mode. The second, with the stroke redone, must close the page, and the
 * image that is sent must show red across its middle.
 */
package com.lantetix.rf.pages.feedback

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The annotation page's rules: Save with no stroke only leaves edit mode; Undo takes the last stroke away and Redo gives it back. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePostPresenterTest {

    @Test
    fun anUndoneStrokeIsNotSavedAndRedoingItSavesItIntoTheAttachedScreenshot() {
        val form = FeedbackDriver.openFromSideMenu(MainDriver.launchSignedIn(), "frag_feedback_select_bug")
        // Clicking the label list's first child opens the annotation page on the screenshot.
        form.findViewById<RecyclerView>(R.id.cell_label_list_recycler).getChildAt(0).performClick()
        FeedbackDriver.settle(500)
        PagesDriver.tapText(form, "Edit")
        FeedbackDriver.drawAcrossMiddle(form)

        // Undo removes the only stroke, so the Save that follows has nothing to keep.
        form.findViewById<View>(R.id.frag_image_post_edit_undo).performClick()
        PagesDriver.tapText(form, "Save")
        FeedbackDriver.settle(1000)
        assertTrue(AppDriver.fragmentNames(form).contains("ImagePostFragment"))
        // "View Image" and "Edit" both showing means the page left edit mode but stayed open.
        assertTrue(AppDriver.texts(form).containsAll(listOf("View Image", "Edit")))

        PagesDriver.tapText(form, "Edit")
        form.findViewById<View>(R.id.frag_image_post_edit_redo).performClick()
        // Lets the redo's redraw land before Save reads the canvas.
        ShadowLooper.idleMainLooper()
        PagesDriver.tapText(form, "Save")
        FeedbackDriver.settle(2000)
        // With a stroke to keep, Save closes the annotation page.
        assertTrue(!AppDriver.fragmentNames(form).contains("ImagePostFragment"))

        // single() fails unless exactly one image is attached; redAcrossMiddle then inspects its
        // pixels.
        val image = FeedbackDriver.images(FeedbackDriver.send(form, "The button is hidden here")).single()
        assertTrue(FeedbackDriver.redAcrossMiddle(image))
    }
}
