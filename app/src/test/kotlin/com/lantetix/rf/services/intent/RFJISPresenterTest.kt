/*
 * Drives RFJISPresenter's calls against the test back end and checks the requests it records:
 * token bind and unbind, sign-up attempt logging, account deletion and voice answer upload. Each
 * test runs the queued jobs after the presenter call, then waits for the named request before
 * reading its body.
 */
package com.lantetix.rf.services.intent

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.JobWorkShadow
import com.lantetix.rf.services.ServiceDriver
import com.lantetix.rf.services.SignedInService
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFUserProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [JobWorkShadow::class])
class RFJISPresenterTest {

    /**
     * Stopping services after each test keeps one test's service from running into the next.
     */
    @After
    fun stopServices() = ServiceDriver.stopServices()

    /**
     * A getter, so each read sees the server's current state.
     */
    private val state get() = TestBackend.server.state

    @Test
    fun theDevicesPushTokenIsBoundAndUnbound() {
        val userId = SignedInService.start()
        val app = RuntimeEnvironment.getApplication()
        RFJISPresenter.boundFCMToken(app, userId)
        ServiceDriver.runJobs()
        val bound = ServiceDriver.awaitReceived("upload_fcm_token").last().body.asJsonObject
        assertEquals(userId, bound["user_id"].asString)
        assertTrue(bound["active"].asBoolean)
        assertEquals("a1b2c3d4e5f60718", bound["device_id"].asString)

        RFJISPresenter.unboundFCMToken(app, userId)
        ServiceDriver.runJobs()
        // The second upload_fcm_token request is awaited, so last() is the unbind, sent with the
        // same device id and active false.
        val unbound = ServiceDriver.awaitReceived("upload_fcm_token", 2).last().body.asJsonObject
        assertFalse(unbound["active"].asBoolean)
        assertEquals("a1b2c3d4e5f60718", unbound["device_id"].asString)
    }

    @Test
    fun signUpCodesSentAndConfirmedAreLogged() {
        ServiceDriver.prepareDevice()
        AppDriver.launchToSignIn()
        ServiceDriver.result(RFAuthProvider.signUp("user-mfa-1", "Secret#2024", mapOf("phone_number" to "+14045550177")))
        ServiceDriver.runJobs()
        // The sign-up attempt is recorded under cognito_attempt, and its body must name the user.
        val logged = ServiceDriver.awaitReceived("cognito_attempt").last().body.toString()
        assertTrue(logged, logged.contains("user-mfa-1"))
    }

    @Test
    fun aDeletedAccountIsRemovedFromTheBackEnd() {
        val userId = SignedInService.start()
        // Before deletion the back end must know the user, either by a stored profile or by a
        // received get_profile request.
        assertTrue(state.profiles.containsKey(userId) || state.received("get_profile").isNotEmpty())
        RFJISPresenter.deleteAccount(RuntimeEnvironment.getApplication(), RFUserProvider.currentUser())
        ServiceDriver.runJobs()
        assertTrue(ServiceDriver.awaitReceived("delete_user").last().body.toString().contains(userId))
        // Deletion sends delete_user with the id and removes the stored profile.
        assertFalse(state.profiles.containsKey(userId))
    }

    @Test
    fun aVoiceAnswerIsUploadedForAnalysis() {
        val userId = SignedInService.start()
        // The scores map is sent along; its 0.42 must appear in the body with the question id and
        // text.
        RFJISPresenter.voiceCommandAnalyze(RuntimeEnvironment.getApplication(), "q7", "Is anyone riding with you",
            listOf("yes", "no"), mapOf("yes" to 0.42f, "no" to 0.1f), userId)
        ServiceDriver.runJobs()
        val sent = ServiceDriver.awaitReceived("voice_check").last().body.toString()
        assertTrue(sent, sent.contains("q7") && sent.contains("Is anyone riding with you") && sent.contains("0.42"))
    }
}
