package com.lantetix.rf

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.location.LocationServices
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start (README), not a test: the app from its launcher activity under Robolectric, with the
 * back-end stand-in running and the permissions granted, until its own flow settles on a screen;
 * prints that screen and its texts and saves a PNG of it under target/. The normal test run leaves
 * it out (app/pom.xml); `-Dtest=AppStart` runs it.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn()
        println("Screen: ${screen.javaClass.name} ${AppDriver.fragmentNames(screen)}")
        AppDriver.texts(screen).forEach { println("  \"$it\"") }
        val png = File("target/start-screen.png")
        AppDriver.savePng(screen, png)
        println("Saved ${png.absolutePath}")
    }
}
