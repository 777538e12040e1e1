/*
 * Drives the camera screen under Robolectric with CameraDriver, which draws each preview frame
 * from a synthetic scene of block-coloured faces on grey. Each test sets a scene, opens a capture
 * or verify request from a bare host activity and checks what the screen returns. The exit audit
 * test feeds the trip-start signatures back in as candidates. setUp must run before any screen is
 * built.
 */
package com.lantetix.core.camera

import androidx.appcompat.app.AppCompatActivity
import com.lantetix.core.entities.internal.CaptureResult
import com.lantetix.core.entities.internal.VerifyResult
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.utils.RFConstant
import com.ttv.face.FaceEngine
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.After
import android.graphics.Bitmap

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraStandIn::class, AllocationStandIn::class, YuvToRgbStandIn::class])
class CameraActivityTest {
    /**
     * Seeds 1 to 3 give three different 120x150 faces. Two of them in a 640x480 scene sit 165
     * pixels down, with their left edges at 133 and 386.
     */
    private val riderA = CameraDriver.face(1)
    private val riderB = CameraDriver.face(2)
    private val stranger = CameraDriver.face(3)

    @Before
    fun setUp() {
        // Activities get their own display contexts, as on a device (CameraActivity reads its display).
        System.setProperty("robolectric.createActivityContexts", "true")
        AppDriver.grantPermissions()
        CameraDriver.install()
    }

    @After
    fun tearDown() {
        // Cleared so that later test classes build activities the default way.
        System.clearProperty("robolectric.createActivityContexts")
    }

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The trip-start capture, set up as TripCtrl.verifyHOV sets it up with no offers known (two riders). */
    private fun entryCapture(scene: Bitmap): CaptureResult? {
        // Set before opening, since each preview frame is drawn from whatever scene is current
        // when the frame is delivered.
        CameraDriver.scene = scene
        val config = RFConstant.APP_CONFIG
        // The timeout is the base plus one factor per expected rider, two here. An
        // entryRealnessControl of 0 gives false, false; 1 gives true, false; 2 or more gives true,
        // true.
        return CameraDriver.run(host(), CameraRequest.Capture()
            .setMinimumDetect(2)
            .setMaximumDetect(config.maxDetectQuantity)
            .setTimeout(config.cameraTimeoutBase + config.cameraTimeoutFactor * 2)
            .setRealnessEnforcement(config.entryRealnessControl > 0, config.entryRealnessControl > 1))
    }

    /** The exit audit, set up as CloseTripAudit sets it up, against the riders captured at the start. */
    private fun exitVerify(riders: List<BioIdentity>, scene: Bitmap): VerifyResult? {
        CameraDriver.scene = scene
        val config = RFConstant.APP_CONFIG
        // The timeout grows by one factor per candidate, so two riders give base + 2 x factor.
        return CameraDriver.run(host(), CameraRequest.Verify()
            .preventExit(true, RFConstant.LANG.getText("sdk_trip_ctrl_close_camera_dismiss_modal_title"),
                RFConstant.LANG.getText("sdk_trip_ctrl_close_camera_dismiss_modal_content"))
            .setImageless(config.imageless)
            .setMinimumDetect(1)
            .setCandidates(riders)
            .setBounds(listOf())
            .setTimeout(config.cameraTimeoutBase + riders.size * config.cameraTimeoutFactor))
    }

    /**
     * Each face index becomes a rider id, so faces 0 and 1 become "rider-0" and "rider-1".
     */
    private fun riders(capture: CaptureResult) = capture.signatures.map { (id, signature) -> BioIdentity("rider-$id", signature = signature) }

    @Test
    fun tripStartCaptureGivesEachRealRiderASignature() {
        val result = entryCapture(CameraDriver.scene(riderA, riderB))

        assertNotNull(result)
        assertTrue(result!!.isSuccessful)
        assertFalse(result.isMirrored)
        assertEquals(setOf(0, 1), result.signatures.keys)
        // Each signature has 512 values, the output size of the facenet model that install()
        // copies.
        assertTrue(result.signatures.values.all { it?.size == 512 })
        // Of the many preview frames, only the sharpest is held for the group shot.
        assertEquals(1, result.frames?.size)
    }

    @Test
    fun tripStartCaptureFindsARiderBesideTheirMirrorImage() {
        // face() is not symmetric, so the flipped copy differs from riderA pixel by pixel.
        val result = entryCapture(CameraDriver.scene(riderA, CameraDriver.mirrored(riderA)))

        assertTrue(result!!.isMirrored)
        assertTrue(result.faceBitmaps?.first != null && result.faceBitmaps?.second != null)
    }

    @Test
    fun tripStartCaptureOfFacesTheLivenessModelScoresAsNotRealGivesNoSignatures() {
        // A negative score makes the faces fail realness. It is restored in finally because the
        // value is shared across tests.
        FaceEngine.livenessScore = -10f
        try {
            val result = entryCapture(CameraDriver.scene(riderA, riderB))

            assertFalse(result!!.isSuccessful)
            assertTrue(result.signatures.isEmpty())
        } finally {
            FaceEngine.livenessScore = 0f
        }
    }

    @Test
    fun exitAuditMatchesTheRidersCapturedAtTheStartAndRefusesAStranger() {
        val riders = riders(entryCapture(CameraDriver.scene(riderA, riderB))!!)

        val same = exitVerify(riders, CameraDriver.scene(riderA, riderB))
        assertEquals(setOf("rider-0", "rider-1"), same!!.related.keys)
        // The threshold is scaled by 100, so a threshold of 0.6 needs every similarity to be above
        // 60.
        assertTrue(same.similarity.values.all { it > RFConstant.APP_CONFIG.faceSimilarityThreshold * 100 })
        assertEquals(1, same.frames.size)

        val other = exitVerify(riders, CameraDriver.scene(riderA, stranger))
        // The stranger (seed 3) matches no candidate, so only riderA's rider-0 remains.
        assertEquals(setOf("rider-0"), other!!.related.keys)
    }
}
