/*
 * Checks that a plain-text share resolves to the frontier activity, which shows a title and the
 * shared text. It also checks that a pushed message's data, or an unsupported type, changes what
 * the page shows.
 */
package com.lantetix.rf.pages.entry.frontier

import android.content.Intent
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.pages.FrontierActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The frontier page: what another app shares with this one, or a pushed message's data. */
@RunWith(AppTestRunner::class)
class FrontierTest {

    @Test
    fun sharedTextOpensTheFrontierPageShowingIt() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Meet at 5th St garage")
        // single() fails unless exactly one activity in the manifest answers a text share.
        val handler = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(share, 0).single()
        assertEquals(FrontierActivity::class.java.name, handler.activityInfo.name)

        // setup() takes the activity through create, start and resume with the share intent, so
        // its texts are read as first shown.
        val page = Robolectric.buildActivity(FrontierActivity::class.java, share).setup().get()
        assertEquals(listOf("Data Received", "Meet at 5th St garage"), AppDriver.texts(page).take(2))

        // A pushed message's data comes first; any other type is named as not matching.
        val pushed = Robolectric.buildActivity(FrontierActivity::class.java,
            Intent(share).putExtra("fcm", "{\"trip\":1}")).setup().get()
        assertTrue("{\"trip\":1}" in AppDriver.texts(pushed))
        val image = Robolectric.buildActivity(FrontierActivity::class.java, Intent(Intent.ACTION_SEND).setType("image/png")).setup().get()
        assertTrue("Data type not match" in AppDriver.texts(image))
    }
}
