/*
 * Checks VideoDialogFragment in a plain activity. Once shown, its dialog plays the fragment's path
 * in videoView. The Done button closes the dialog and calls the dismiss listener once.
 */
package com.lantetix.rf.utils.widgets

import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class VideoDialogFragmentTest {

    @Test
    fun theTutorialVideoPlaysInADialogThatDoneCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var dismissed = 0
        val video = VideoDialogFragment()
        video.show(activity.supportFragmentManager, "VideoDialogFragment")
        // The listener is set after show but before the looper runs the transaction.
        video.setDismissListener(object : VideoDialogDismissListener {
            override fun onVideoDialogDismissed() { dismissed++ }
        })
        ShadowLooper.idleMainLooper()
        val dialog = video.dialog!!
        assertTrue(dialog.isShowing)
        val player = dialog.findViewById<VideoView>(R.id.videoView)
        assertEquals(video.path, shadowOf(player).videoURIString)
        // The video is started as soon as the dialog shows.
        assertEquals(shadowOf(player).currentVideoState, org.robolectric.shadows.ShadowVideoView.START)

        dialog.findViewById<View>(R.id.btnDone).performClick()
        // Idling the looper lets the dismissal finish.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(1, dismissed)
    }
}
