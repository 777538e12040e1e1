/*
 * Opens the help page from the side menu's help item and checks the topics it lists, then follows
 * Contact Us into the form and sends from there. It uses the same send helper as the bug path, so
 * the only difference it expects is in the custom field's value, which here is the contact
 * method's type.
 */
package com.lantetix.rf.pages.feedback

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.entities.internal.FeedbackMethod
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackSelectionTest {

    @Test
    fun theHelpPageListsTheRegionsTopicsAndContactUsSendsTheScreenshotAsAContactRequest() {
        val help = FeedbackDriver.openFromSideMenu(MainDriver.launchSignedIn(), "frag_side_menu_item_help")
        assertTrue(AppDriver.fragmentNames(help).contains("FeedbackSelectionFragment"))
        val topics = listOf(LANG.getText("frag_feedback_select_tips"), LANG.getText("frag_faq_selection_label"),
            LANG.getText("frag_feedback_selection_privacy"), FeedbackMethod.CONTACT_US.title)
        val texts = AppDriver.texts(help)
        // Filtering the page's texts down to the topics keeps their on-screen order. Equality
        // therefore also checks the order, and it fails if a topic is missing or shown twice. The
        // full text list is the failure message.
        assertEquals(texts.toString(), topics, texts.filter { it in topics })

        PagesDriver.tapText(help, FeedbackMethod.CONTACT_US.title)
        // Half a second lets the form replace the selection page.
        FeedbackDriver.settle(500)
        assertTrue(AppDriver.fragmentNames(help).contains("FeedbackFragment"))
        val request = FeedbackDriver.send(help, "How do I change my carpool partner?")

        // Same field id as the bug report, but it carries CONTACT_US.type instead of "bug".
        assertTrue(request.customFields.any { it.id == 360045299192L && it.value == FeedbackMethod.CONTACT_US.type })
        // The screenshot is still attached on this path.
        assertEquals(1, FeedbackDriver.images(request).size)
    }
}
