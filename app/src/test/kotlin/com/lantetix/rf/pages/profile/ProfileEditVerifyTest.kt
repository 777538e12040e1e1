/*
 * Checks the face-check path that unlocks profile editing. The same face bitmap is put in front of
 * the front camera and stored as the profile photo, as a JPEG data URI with "photo_exist" set.
 * Choosing to verify in the guard dialog opens the camera page in its compare mode. Frames are
 * then fed until the page returns to the profile, which must now be in edit mode after a
 * "facecount" request to the back end.
 */
package com.lantetix.rf.pages.profile

import android.view.View
import android.widget.TextView
import com.lantetix.core.camera.AllocationStandIn
import com.lantetix.core.camera.CameraDriver
import com.lantetix.core.camera.YuvToRgbStandIn
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.auth.AuthDriver
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.scanner.ImageReaderStandIn
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ImageReaderStandIn::class, AllocationStandIn::class, YuvToRgbStandIn::class])
class ProfileEditVerifyTest {

    @Test
    fun editingTheProfileOpensOnceTheFaceCheckMatchesTheProfilePhoto() {
        val face = CameraDriver.face(2)
        ProfileCameraDriver.install(face)
        // Storing the exact picture the camera sees is what lets the face match succeed.
        val screen = ProfileDriver.launchSignedIn("4045550142",
            configSettings = mapOf("edit_profile_verify" to true, "is_profile_editable" to true, "pictureless" to false),
            profile = mapOf("photo_exist" to true, "image" to ProfileCameraDriver.dataUri(face)))
        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val editOrSave = ProfileDriver.page(screen)!!.requireView().findViewById<TextView>(R.id.cell_topbar_text_right)
        editOrSave.performClick()
        // With "edit_profile_verify" on, the first tap opens the guard dialog rather than edit
        // mode.
        assertTrue(ProfileDriver.waitFor { LANG.getText("frag_profile_edit_guard") in ProfileDriver.dialogTexts() })
        AuthDriver.tapDialogButton(LANG.getText("frag_profile_edit_verify"))

        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileCameraFragment })
        val camera = ProfileDriver.page(screen)!!.requireView()
        // In compare mode the camera page shows the reference picture and hides the shutter, since
        // nothing is taken by hand.
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.frag_camera_profile_reference).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.frag_camera_profile_shutter).visibility)
        // Frames are fed until the face check finishes and the profile page is back on top.
        assertTrue(ProfileCameraDriver.look(screen) { ProfileDriver.page(screen) is ProfileFragment })
        // The save label shows the match has unlocked editing.
        assertTrue(ProfileDriver.waitFor { editOrSave.text == LANG.getText("frag_profile_save") })
        // Unlike the no-photo path, a match against a stored photo sends a "facecount" request.
        assertTrue(TestBackend.server.state.received("facecount").isNotEmpty())
    }
}
