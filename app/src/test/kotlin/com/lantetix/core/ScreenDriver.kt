package com.lantetix.core

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.rf.AppDriver
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Opens the core screens as the system does when the app starts them, and waits on their background work. */
object ScreenDriver {
    /** A screen of the app to start the core screens from, as the app's own screens do. */
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The app started as a new user does, up to its sign-in page (its loading page has loaded the region config and server addresses); the core screens are started from that page. */
    fun startedAppHost(): AppCompatActivity {
        AppDriver.grantPermissions()
        return AppDriver.launchToSignIn() as AppCompatActivity
    }

    /** The activity the app asked for last, created, started and resumed. */
    fun started(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** A photo as a phone's camera saves it: a JPEG file of [name] in the app's cache folder. */
    fun photo(name: String): File {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, (x * 4 shl 16) or (y * 5 shl 8) or 0x40)
        return File(RuntimeEnvironment.getApplication().cacheDir, name).also { ImageIO.write(image, "jpeg", it) }
    }

    /** Idles the main looper while work runs elsewhere, until [done] or [seconds] pass. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(30)
        }
        ShadowLooper.idleMainLooper()
    }
}
