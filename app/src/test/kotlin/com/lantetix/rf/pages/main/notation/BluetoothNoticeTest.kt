/*
 * Signs in with proximity_enabled set to true and turns the Bluetooth adapter off before pushing
 * the notices page. It waits until the list holds exactly one cell, the Bluetooth-off notice. Its
 * action button must ask the system to enable Bluetooth and leave the list at one cell. Both the
 * page and the list are polled with waitFor, because the push and the list's layout finish on
 * later looper passes.
 */
package com.lantetix.rf.pages.main.notation

import android.bluetooth.BluetoothAdapter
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
class BluetoothNoticeTest {

    @Test
    fun withProximityOnInTheProfileAndBluetoothOffOnlyTheBluetoothNoticeShowsAndItsButtonAsksToTurnItOn() {
        val screen = MainDriver.launchSignedIn(configSettings = mapOf("proximity_enabled" to true)) as RFActivity
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        screen.router.push(NotationFragment())
        // page() returns the last added, visible fragment, so this holds once the push has
        // finished.
        assertTrue(MainSyncDriver.waitFor { MainSyncDriver.page(screen) is NotationFragment })

        // Location is on: its notice is left out.
        val list = MainSyncDriver.page(screen)!!.requireView() as RecyclerView
        // Waiting for exactly one cell also shows that no other notice, such as the location one,
        // is listed.
        assertTrue(MainSyncDriver.waitFor { list.childCount == 1 })
        val notice = list.getChildAt(0)
        assertEquals(LANG.getText("frag_notation_bluetooth_off_label"), notice.findViewById<TextView>(R.id.cell_notification_title).text.toString())
        val open = notice.findViewById<TextView>(R.id.cell_notification_action)

        // startedBy drops start requests queued earlier, so only what this click asked for is
        // compared.
        assertEquals(listOf(BluetoothAdapter.ACTION_REQUEST_ENABLE), MainSyncDriver.startedBy { open.performClick() }.map { it.action })
        // The tap leaves the notice in place until Bluetooth is actually on.
        assertEquals(1, list.childCount)
    }
}
