/*
 * Signs in, disables both the GPS and network location providers, and pushes the notices page. It
 * checks that the only cell is the location-off notice with its open label, and that the button's
 * sole start request opens the location settings. It also checks that the cell has no dismiss
 * button. Both providers are switched off before the page is pushed, so the list is built with
 * location off.
 */
package com.lantetix.rf.pages.main.notation

import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.main.MainSyncDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotationTest {

    @Test
    fun withLocationOffTheListShowsItsNoticeWhoseButtonOpensTheLocationSettings() {
        val screen = MainDriver.launchSignedIn() as RFActivity
        shadowOf(screen.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, false); setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        }
        screen.router.push(NotationFragment())
        // page() returns the last added, visible fragment, so this holds once the push has
        // finished.
        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is NotationFragment })

        val list = MainSyncDriver.page(screen)!!.requireView() as RecyclerView
        // Waiting for exactly one cell also shows that no other notice is listed with the location
        // one.
        assertTrue(MainSyncDriver.waitFor { list.childCount == 1 })
        val notice = list.getChildAt(0)
        assertEquals(LANG.getText("frag_notation_location_off_label"), notice.findViewById<TextView>(R.id.cell_notification_title).text.toString())
        val open = notice.findViewById<TextView>(R.id.cell_notification_action)
        assertEquals(LANG.getText("frag_notation_location_off_open"), open.text.toString())

        // startedBy first drains requests queued earlier, such as at launch, so the list holds
        // only this click's.
        assertEquals(listOf(Settings.ACTION_LOCATION_SOURCE_SETTINGS), MainSyncDriver.startedBy { open.performClick() }.map { it.action })
        // GONE rather than INVISIBLE: the notice offers no dismiss and keeps no space for one.
        assertEquals(View.GONE, notice.findViewById<View>(R.id.cell_notification_dismiss).visibility)
    }
}
