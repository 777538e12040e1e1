/*
 * Opens the tip sheet for the list [99] and checks its title and first tip text. It taps the tip
 * card to play its video in a dialog, then checks that done reports true to the caller and closes
 * the screen.
 */
package com.lantetix.core.tipsheet

import android.view.View
import android.widget.VideoView
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.R
import com.lantetix.core.ScreenDriver
import com.lantetix.core.entities.TipSheetV2
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class TipSheetActivityTest {
    @Test
    fun tipSheetShowsTheTipsPlaysTheVideoTipAndReportsWhenDone() {
        val host = ScreenDriver.host()
        // The first entry of the loaded list supplies the text key checked below.
        val tips = TipSheetV2.load(host, listOf(99))
        val closed = ArrayList<Boolean>()
        TipSheetRequest().setImage(tips).launch(host, object : LanteTixCallback.Result<Boolean> {
            override fun onResult(result: Boolean) { closed += result }
            override fun onFailure(error: Throwable) {}
        })
        val screen = ScreenDriver.started()

        assertTrue(AppDriver.texts(screen).containsAll(listOf(RFConstant.LANG.getText("tipsheet_title"), RFConstant.LANG.getText(tips[0].lanId))))
        screen.findViewById<View>(R.id.cell_tipsheet_item_card).performClick()
        // Idles the main looper before the latest dialog is read, so any work queued by the tap
        // has run.
        ShadowLooper.idleMainLooper()
        val video = ShadowDialog.getLatestDialog().findViewById<VideoView>(R.id.videoView)
        assertTrue(video.isPlaying)

        screen.findViewById<View>(R.id.act_tipsheet_done).performClick()
        // Done reports true exactly once.
        assertEquals(listOf(true), closed)
        assertTrue(screen.isFinishing)
    }
}
