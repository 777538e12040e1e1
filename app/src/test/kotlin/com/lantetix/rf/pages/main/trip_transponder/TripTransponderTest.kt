/*
 * Configures transponder_regex as exactly eight digits and pushes the transponder page for a
 * String result. It checks that submit stays disabled for "ABC123" and is enabled for "12345678".
 * Submitting must close the page and deliver that string to the subscriber. The configured
 * pattern, not the default one, governs the check here, since "ABC123" would otherwise pass as
 * letters and digits.
 */
package com.lantetix.rf.pages.main.trip_transponder

import android.view.View
import android.widget.EditText
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.main.MainFragment
import com.lantetix.rf.pages.main.MainSyncDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripTransponderTest {

    @Test
    fun aTransponderMatchingTheBackEndsPatternIsPassedBackToThePageThatAskedForIt() {
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("transponder_regex" to "^[0-9]{8}$")) as RFActivity
        var entered: String? = null
        screen.router.pushFor(TripTransponderFragment(), String::class.java).subscribe({ entered = it }, {})
        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is TripTransponderFragment })
        val page = MainSyncDriver.page(screen)!!.requireView()
        val input = page.findViewById<EditText>(R.id.frag_transponder_transponder)
        val submit = page.findViewById<View>(R.id.frag_transponder_submit)

        input.setText("ABC123")
        // "ABC123" fails twice over: it has letters and only six characters.
        assertFalse(submit.isEnabled)
        input.setText("12345678")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Lets the work posted by the click run before polling for the main page.
        ShadowLooper.idleMainLooper()

        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is MainFragment })
        // entered is only set by the subscribe callback, so this shows the value came back through
        // pushFor.
        assertEquals("12345678", entered)
    }
}
