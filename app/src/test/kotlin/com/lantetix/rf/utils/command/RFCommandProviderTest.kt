/*
 * Checks voice commands in the hybrid mode. An alternative that matches a command is returned on
 * the device, while a miss fails and is sent to the back end for analysis. A shadow recognition
 * service is registered, and ask drives one request: it waits for the recognizer, feeds it
 * results, then waits for the outcome.
 */
package com.lantetix.rf.utils.command

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.JobWorkShadow
import com.lantetix.rf.services.ServiceDriver
import com.lantetix.rf.services.SignedInService
import com.lantetix.rf.utils.RFConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.util.concurrent.atomic.AtomicReference

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [JobWorkShadow::class])
class RFCommandProviderTest {

    /** The device's speech recognition service. */
    private fun addRecognitionService() {
        val app = RuntimeEnvironment.getApplication()
        // A service answering the RecognitionService interface is registered so that speech
        // recognition counts as available.
        val component = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /** Asks for one of [commands] by voice and answers with what the person said, scored as the recognizer scores it. */
    private fun ask(screen: RFActivity, commands: List<String>, said: List<String>, scores: FloatArray, userId: String): Result<String> {
        val out = AtomicReference<Result<String>>()
        // The question id and text are fixed; the outcome, value or error, is stored for the test
        // thread.
        val disposable = RFCommandProvider.requestCommandWithAnalyze(screen, commands, "q3", "Are you driving today", userId)
            .subscribe({ out.set(Result.success(it)) }, { out.set(Result.failure(it)) })
        // Results can be fed only after the provider has created its recognizer.
        ServiceDriver.await(5000) { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        ShadowLooper.idleMainLooper()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, ArrayList(said))
            putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, scores)
        })
        // Waits for the request to succeed or fail, then disposes it.
        ServiceDriver.await { out.get() != null }
        disposable.dispose()
        return out.get()
    }

    @Test
    fun aSpokenCommandIsRecognizedOnTheDeviceAndAMissIsSentForAnalysis() {
        val userId = SignedInService.start()
        addRecognitionService()
        val screen = SignedInService.screen as RFActivity
        // The hybrid mode applies to both asks below.
        RFConstant.attributes.voiceCommand = RFCommandProvider.MODE_DEVICE_HYBRID

        assertEquals("yes", ask(screen, listOf("yes", "no"), listOf("yes I am", "yet"), floatArrayOf(0.93f, 0.85f), userId).getOrThrow())

        // Neither alternative yields yes or no, so the request fails.
        val missed = ask(screen, listOf("yes", "no"), listOf("maybe later", "may be"), floatArrayOf(0.91f, 0.4f), userId)
        assertTrue(missed.isFailure)
        ServiceDriver.runJobs()
        val sent = ServiceDriver.awaitReceived("voice_check").last().body.toString()
        // Only the top alternative is sent, not may be.
        assertTrue(sent, sent.contains("maybe later") && !sent.contains("may be\""))
        // Exactly one voice_check is recorded, so the recognized answer sent nothing.
        assertTrue(TestBackend.server.state.received("voice_check").size == 1)
    }
}
