/*
 * Checks RFAuthProvider against the test back end. A wrong password is refused and leaves no
 * signed-in user, while the right one yields a token that getToken then returns. Uploads from a
 * stream or from a file land in the named bucket under the given key.
 */
package com.lantetix.rf.services.providers

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.services.ServiceDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RFAuthProviderTest {

    @Test
    fun aUserSignsInWithTheSignInServiceAndAWrongPasswordIsRefused() {
        ServiceDriver.prepareDevice()
        AppDriver.launchToSignIn()
        val userId = AppDriver.makeAccount("4045550144", "Secret#2024")
        // runCatching turns the refused sign-in into a failure result instead of ending the test.
        val refused = runCatching { ServiceDriver.result(RFAuthProvider.signIn(userId, "Wrong#2024")) }
        assertTrue(refused.isFailure)
        assertEquals("", RFAuthProvider.currentUserId)

        val token = ServiceDriver.result(RFAuthProvider.signIn(userId, "Secret#2024"))
        assertTrue(token.isNotBlank())
        assertEquals(userId, RFAuthProvider.currentUserId)
        assertEquals(token, ServiceDriver.result(RFAuthProvider.getToken()))
    }

    @Test
    fun filesAndStreamsAreUploadedToTheirBucket() {
        val app = RuntimeEnvironment.getApplication()
        val progress = ServiceDriver.result(RFAuthProvider.uploadFileObservable(app, "rf-feedback", "B1/logs/log.txt",
            "trip log".byteInputStream()).toList().toObservable())
        // The first value of the last progress pair is the byte count sent: 8 for trip log.
        assertEquals(8L, progress.last().first)
        assertEquals("trip log", TransferUtility.localFile(app, "rf-feedback", "B1/logs/log.txt").readText())

        val file = File(app.cacheDir, "route.gpx").apply { writeText("<gpx/>") }
        // With the last argument true, the local file must be gone once the upload ends.
        ServiceDriver.result(RFAuthProvider.uploadFileObservable(app, "rf-feedback", file, "B1/gpx/route.gpx", true)
            .toList().toObservable())
        assertEquals("<gpx/>", TransferUtility.localFile(app, "rf-feedback", "B1/gpx/route.gpx").readText())
        assertTrue(!file.exists())
    }
}
