/*
 * Opens the congratulations activity from the signed-in main page through its router and checks
 * its four localized texts and that Done closes it.
 */
package com.lantetix.rf.pages.congrats

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CongratsActivityTest {

    @Test
    fun afterARewardedTripTheCongratulationsPageShowsItsTextsAndDoneLeavesIt() {
        val main = MainDriver.launchSignedIn()

        // As the main page does when the trip's end dialog closes with the promotion's trips all made.
        (main as RFActivity).router.push(CongratsActivity::class.java)
        val congrats = AppDriver.follow(main, 10000)

        assertTrue(congrats is CongratsActivity)
        val texts = AppDriver.texts(congrats)
        listOf("frag_congrats_title", "frag_congrats_subtitle", "frag_congrats_description", "frag_congrats_done_button")
            .forEach { assertTrue(texts.toString(), RFConstant.LANG.getText(it) in texts) }
        // Done is tapped at most once; the returned count of 1 shows it was on screen to tap.
        assertEquals(1, AppDriver.tapWhileShown(congrats, R.id.btnDone, 1))
        // The activity finishing after that single tap is what shows Done leaves it.
        assertTrue(congrats.isFinishing)
    }
}
