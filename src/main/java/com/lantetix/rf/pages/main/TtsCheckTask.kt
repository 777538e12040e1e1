/*
 * Polls text-to-speech on a timer. Once nothing is being spoken, it switches to the UI thread and
 * starts speech recognition if the ad-hoc dialog is open. The timer is cancelled only then, so
 * while speech goes on or the dialog is closed, the task runs again on the next tick.
 */
package com.lantetix.rf.pages.main

import android.util.Log
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.lantetix.rf.services.providers.TTSProvider
import java.util.Timer
import java.util.TimerTask

internal class TtsCheckTask(private val presenter: MainPresenter,
                            private val ttsTimer: Timer) : TimerTask() {
    override fun run() {
        if(!TTSProvider.get().isSpeaking){
            ThreadUtils.runOnUiThread {
                Log.d("MainPresenter", "TTS is not speaking")
                if (presenter.isAdHocDialogShowing) {
                    presenter.viewCtrl!!.startSpeechRecognizer()
                    ttsTimer.cancel()
                }
            }
        }else{
            Log.d("MainPresenter", "TTS is speaking..")

        }
    }
}
