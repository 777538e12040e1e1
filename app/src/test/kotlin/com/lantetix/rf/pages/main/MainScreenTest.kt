/*
 * Launches the main screen signed in and checks what it shows before any trip. It then tears down
 * the main page and the screen's view models, and checks that every core event callback from the
 * main package is gone. The callbacks are counted twice: once while the screen lives, and again
 * after the fragment removal and view-model clearing have both run.
 */
package com.lantetix.rf.pages.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.MainActivity
import com.lantetix.rf.services.ServiceDriver
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {

    @Test
    fun signedInFromTheStartTheMainScreenShowsWithItsStatusAndLeavesTheCoreWhenGone() {
        val screen = MainDriver.launchSignedIn()

        assertTrue(screen is MainActivity)
        // Exactly one fragment is expected, so any extra page the launch adds fails here.
        assertEquals(listOf("MainFragment"), AppDriver.fragmentNames(screen))
        assertTrue(screen.findViewById<View>(R.id.frag_main_status).isShown)
        // With no trip under way, the occupancy shown is zero.
        assertEquals("0", screen.findViewById<TextView>(R.id.frag_main_status_occupancy).text.toString())
        val action = screen.findViewById<TextView>(R.id.frag_main_action)
        assertTrue(action.isShown && action.isEnabled)
        assertEquals(RFConstant.LANG.getText("frag_main_action_main_start"), action.text.toString())

        // Once gone, the screen leaves none of its event callbacks on the core.
        fun ofTheScreen() = ServiceDriver.coreEvents().count { it.javaClass.name.startsWith("com.lantetix.rf.pages.main.") }
        // A callback belongs to the screen when its class name starts with the main package,
        // nested classes included; two are registered while it lives.
        assertEquals(2, ofTheScreen())

        // The main page is removed and the screen's view models cleared, as the screen's last destroy does.
        (screen as FragmentActivity).supportFragmentManager.run { beginTransaction().remove(fragments.first { it is MainFragment }).commitNow() }
        screen.viewModelStore.clear()

        assertEquals(0, ofTheScreen())
    }
}
