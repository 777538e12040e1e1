/*
 * Checks that sending feedback without a network leaves the support desk untouched and keeps the
 * user on the form, which shows the network error text. The measure is the size of
 * Support.requests before and after the tap, so any request the tap created would show as a
 * difference.
 */
package com.lantetix.rf.pages.feedback

import android.net.ConnectivityManager
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import zendesk.support.Support

/** The rule the form's send rests on (FeedbackInteractor.sendFeedback): it needs a network. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackInteractorTest {

    @Test
    fun withoutANetworkTheFormSaysSoAndNothingReachesTheSupportDesk() {
        val form = FeedbackDriver.openFromSideMenu(MainDriver.launchSignedIn(), "frag_feedback_select_bug")
        // The network is cut only after the form has opened, so only the send runs offline; a null
        // active NetworkInfo is what the connectivity check then sees.
        shadowOf(form.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Counted before the tap, so requests made during setup are not counted against the send.
        val before = Support.requests.size

        FeedbackDriver.fillAndTapSend(form, "The map froze after the trip ended")
        // Gives the failed send time to post its error; checked earlier, the text may not be
        // showing yet.
        FeedbackDriver.settle(3000)

        assertEquals(before, Support.requests.size)
        assertTrue(AppDriver.texts(form).contains(LANG.getText("frag_loading_error_network_desc")))
        assertTrue(AppDriver.fragmentNames(form).contains("FeedbackFragment"))
    }
}
