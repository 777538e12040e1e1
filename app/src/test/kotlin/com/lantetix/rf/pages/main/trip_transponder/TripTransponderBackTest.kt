/*
 * Pushes the transponder page for a String result with no transponder_regex configured. It checks
 * that the submit button follows the entry's validity under the pattern kept by default. It then
 * leaves by the back arrow and checks the asking page gets an empty string. "GA12" passes and
 * "GA-12" fails, because the hyphen is neither a letter nor a digit.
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

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripTransponderBackTest {

    @Test
    fun anEntryMadeInvalidAgainIsDroppedAndTheBackArrowPassesBackNothing() {
        val screen = MainDriver.launchSignedIn() as RFActivity
        var entered: String? = null
        // entered stays null unless the result stream emits, so the final "" shows a value was
        // actually passed back.
        screen.router.pushFor(TripTransponderFragment(), String::class.java).subscribe({ entered = it }, {})
        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is TripTransponderFragment })
        val page = MainSyncDriver.page(screen)!!.requireView()
        val input = page.findViewById<EditText>(R.id.frag_transponder_transponder)

        // The pattern the app keeps when the back end gives none: four or more letters and digits.
        input.setText("GA12")
        assertTrue(page.findViewById<View>(R.id.frag_transponder_submit).isEnabled)
        input.setText("GA-12")
        assertFalse(page.findViewById<View>(R.id.frag_transponder_submit).isEnabled)
        // The entry is invalid at this point, so leaving discards it.
        page.findViewById<View>(R.id.cell_topbar_btn_left).performClick()

        // Waits until the main page is in front again.
        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is MainFragment })
        // Although the valid "GA12" was typed earlier, the back arrow passes an empty string, not
        // the last valid entry.
        assertEquals("", entered)
    }
}
