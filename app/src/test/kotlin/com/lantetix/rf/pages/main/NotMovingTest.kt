package com.lantetix.rf.pages.main

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotMovingTest {

    @Test
    fun aTripStoppedPastItsRewardAsksToEndAndEndsWhenTheConfirmCountdownRunsOut() {
        MainDriver.networkConnected()
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("end_trip_inactivity_timer" to 5, "end_trip_reminder_prompt_timer" to 20))
        val tripId = MainDriver.tripWithGrantedRewardPastTheZone(screen)

        // Standing still: the prompt to end the trip, counting down.
        assertTrue(MainDriver.waitUntil(60) { LANG.getText("ad_hoc_text_title") in MainDriver.dialogTexts() })
        assertTrue(MainDriver.dialogTexts().any { it.endsWith(" mins") })

        // Its "Cancel": the confirm prompt takes over what is left of the countdown; nobody answers, and when it runs out
        // the trip is closed as auto-closed.
        assertTrue(MainDriver.tapInDialog(LANG.getText("ad_hoc_text_neutral_btn")))
        assertTrue(LANG.getText("ad_hoc_text_confirm_title") in MainDriver.dialogTexts())
        assertTrue(MainDriver.waitUntil(40) { TestBackend.server.state.received("closetrip").isNotEmpty() })
        val close = TestBackend.server.state.received("closetrip").single().body.asJsonObject
        assertEquals(tripId, close["trip_id"].asString)
        assertTrue(close["auto_close"].asBoolean)
        assertTrue(MainDriver.waitUntil(10) { LANG.getText("sdk_trip_ctrl_close_trip_cancelled") in MainDriver.dialogTexts() })
    }
}
