package com.lantetix.rf.pages.main

import android.view.View
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreEndTest {
    fun dump(tag: String, screen: android.app.Activity) {
        println("EXPLORE $tag frags: ${AppDriver.fragmentNames(screen)} next=${shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()}")
        AppDriver.texts(screen).forEach { println("EXPLORE $tag \"$it\"") }
    }

    @Test
    fun explore() {
        val screen = MainDriver.launchSignedIn()
        val before = TestBackend.server.state.received.size
        org.robolectric.shadows.ShadowLog.stream = System.out
        println("EXPLORE tap")
        screen.findViewById<View>(R.id.frag_main_action).performClick()
        MainDriver.idle(3000)
        dump("a", screen)
        ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.button1)?.performClick()
        MainDriver.idle(8000)
        dump("b", screen)
        TestBackend.server.state.received.drop(before).forEach { println("EXPLORE ROUTE ${it.route} ${it.body}".take(400)) }
        val before2 = TestBackend.server.state.received.size
        println("EXPLORE tap2")
        screen.findViewById<View>(R.id.frag_main_action).performClick()
        MainDriver.idle(3000)
        dump("c", screen)
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_positive)?.performClick()
        MainDriver.idle(8000)
        dump("d", screen)
        TestBackend.server.state.received.drop(before2).forEach { println("EXPLORE ROUTE ${it.route} ${it.body}".take(400)) }
    }
}
