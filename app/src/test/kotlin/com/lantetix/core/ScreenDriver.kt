package com.lantetix.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppDriver
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Opens the core screens as the system does when the app starts them, and waits on their background work. */
object ScreenDriver {
    /** A screen of the app to start the core screens from, as the app's own screens do. */
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * A signed-in user's screen: the app started as a new user does (its loading page loads the region config and server
     * addresses), an account made, and the user signed in on the sign-in page. The main screen the app then asks for is
     * not opened; the core screens are started from the sign-in page.
     */
    fun signedInAppHost(phone: String): AppCompatActivity {
        AppDriver.grantPermissions()
        val screen = AppDriver.launchToSignIn() as AppCompatActivity
        AppDriver.makeAccount(phone, "Secret#2024")
        screen.findViewById<EditText>(com.lantetix.rf.R.id.frag_signin_userid_input).setText(phone)
        screen.findViewById<EditText>(com.lantetix.rf.R.id.frag_signin_password_input).setText("Secret#2024")
        screen.findViewById<View>(com.lantetix.rf.R.id.frag_signin_sign_in_btn).performClick()
        val app = RuntimeEnvironment.getApplication()
        // The device is online: its active network reaches the internet.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        while (shadowOf(app).nextStartedActivity != null) continue
        return screen
    }

    /** The activity the app asked for last, created, started and resumed. */
    fun started(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The person taps the add tile that ends [screen]'s attachment grid and picks [photo] in the system's picker. */
    fun pickPhoto(screen: Activity, photo: File) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val grid = screen.findViewById<RecyclerView>(R.id.activity_rc_attachment_recycler)
        grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        ShadowLooper.idleMainLooper()
    }

    /** A photo as a phone's camera saves it: a JPEG file of [name] in the app's cache folder. */
    fun photo(name: String): File {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, (x * 4 shl 16) or (y * 5 shl 8) or 0x40)
        return File(RuntimeEnvironment.getApplication().cacheDir, name).also { ImageIO.write(image, "jpeg", it) }
    }

    /** Idles the main looper while work runs elsewhere, until [done] or [seconds] pass. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        AppDriver.waitFor(seconds * 1000L, done)
    }
}
