/*
 * Checks CameraModule on two shadowed cameras. Opening the front camera for a 1920x1080 screen
 * picks 1280x720 and reports the front sensor's rotation. The camera then previews before it is
 * closed and destroyed.
 */
package com.lantetix.rf.utils.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import com.lantetix.core.entities.RFSize
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.services.ServiceDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(AppTestRunner::class)
class CameraModuleTest {

    /** The device's cameras: a back one and a front one mounted at 270 degrees. */
    private fun addCameras() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        // Id 0 faces back and id 1 faces front; each gets an orientation, full hardware level and
        // the same output sizes.
        listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            // Front is 270 and back is 90, so the rotation check shows which camera opened.
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, if (facing == CameraCharacteristics.LENS_FACING_FRONT) 270 else 90)
            shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            // The sizes are listed both for the default format and for YUV_420_888.
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(Size(640, 480)).addOutputSize(Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, Size(1280, 720))
                .build())
            shadowOf(manager).addCamera(id, characteristics)
        }
    }

    @Test
    fun theFrontCameraOpensAtThePreviewSizeClosestInShapeToTheScreenAndPreviews() {
        addCameras()
        val camera = CameraModule.get(RuntimeEnvironment.getApplication())
        // 1920x1080 is 16:9, like 1280x720, while 640x480 is 4:3, so 1280x720 is the closest
        // shape.
        val size = camera.open(CameraModule.Facing.FRONT, SurfaceTexture(0), RFSize(1920, 1080), 0)
        // Idling the looper lets the camera's open callbacks run.
        ShadowLooper.idleMainLooper()
        assertEquals(RFSize(1280, 720), size)
        assertEquals(270, camera.getCameraRotation())
        // startPreview is retried through await until it returns true.
        assertTrue(ServiceDriver.await { camera.startPreview() })
        camera.close()
        camera.onDestroy()
    }
}
