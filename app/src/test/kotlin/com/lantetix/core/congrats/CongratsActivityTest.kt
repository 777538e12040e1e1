/*
 * Runs CongratsTimerTask directly and checks that the congrats screen it opens shows its title and
 * done button, and that the screen closes when done is tapped.
 */
package com.lantetix.core.congrats

import android.view.View
import com.lantetix.core.R
import com.lantetix.core.ScreenDriver
import com.lantetix.core.services.CongratsTimerTask
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class CongratsActivityTest {
    @Test
    fun congratsTimerOpensTheCongratsScreenAndDoneClosesIt() {
        CongratsTimerTask(RuntimeEnvironment.getApplication()).run()
        // Runs pending main-looper work so the screen start is recorded before it is fetched.
        ShadowLooper.idleMainLooper()
        val screen = ScreenDriver.started()

        // The texts are looked up by key, so the check follows the loaded language.
        assertTrue(AppDriver.texts(screen).containsAll(listOf("frag_congrats_title", "frag_congrats_done_button").map { RFConstant.LANG.getText(it) }))
        screen.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(screen.isFinishing)
    }
}
