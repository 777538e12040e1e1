package com.lantetix.rf.pages.profile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.util.Base64
import android.view.TextureView
import com.lantetix.core.camera.CameraDriver
import com.lantetix.rf.R
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.scanner.ImageReaderStandIn
import com.lantetix.rf.pages.scanner.ScannerDriver
import java.io.ByteArrayOutputStream

/**
 * The profile camera page's host: a front camera (camera2, its frames through [ImageReaderStandIn]) seeing the face
 * the test puts before it, with core's face finder and face model ([CameraDriver]).
 */
object ProfileCameraDriver {
    /**
     * The device with its front camera (full camera2 level, so the app's loading page has the camera pages use
     * camera2), seeing [face] on the background. Call before the app starts. Activities get their own display
     * contexts, as on a device (the camera page reads its activity's display).
     */
    fun install(face: Bitmap) {
        System.setProperty("robolectric.createActivityContexts", "true")
        ScannerDriver.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270)
        CameraDriver.install()
        ImageReaderStandIn.readers.clear()
        ImageReaderStandIn.scene = CameraDriver.scene(face)
    }

    /** A picture as the back end keeps a profile photo: a JPEG data URI. */
    fun dataUri(picture: Bitmap): String = "data:image/jpeg;base64," + Base64.encodeToString(
        ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray(), Base64.NO_WRAP)

    /** The camera page on top: the display gives its preview a surface, then frames go on until [until] holds. */
    fun look(screen: Activity, until: () -> Boolean): Boolean {
        val page = ProfileDriver.page(screen) as ProfileCameraFragment
        page.requireView().findViewById<TextureView>(R.id.frag_camera_profile_preview_texture).let {
            it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), it.width, it.height)
        }
        return ProfileDriver.waitFor(40000) { ImageReaderStandIn.deliverAll(); until() }
    }

    /** Frames go on until [until] holds. */
    fun keepLooking(until: () -> Boolean) = ProfileDriver.waitFor(40000) { ImageReaderStandIn.deliverAll(); until() }
}
