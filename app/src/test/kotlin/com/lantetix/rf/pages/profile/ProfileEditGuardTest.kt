/*
 * Checks that the profile cannot be edited after a failed face check, when the config demands one.
 * The camera is given a face, but the profile has no stored photo. The edit button first opens a
 * guard dialog. Cancelling it leaves the page read-only, and choosing to verify opens the camera
 * page, which comes back to the profile without unlocking it. In neither case may a face count
 * request reach the back end.
 */
package com.lantetix.rf.pages.profile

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
class ProfileEditGuardTest {

    @Test
    fun theProfileStaysReadOnlyWhenTheFaceCheckIsCancelledOrHasNoPhotoToCompare() {
        ProfileCameraDriver.install(CameraDriver.face(3))
        // "edit_profile_verify" makes the edit button ask for a face check first. No "photo_exist"
        // or "image" is stored, so there is nothing to compare against.
        val screen = ProfileDriver.launchSignedIn("4045550143",
            configSettings = mapOf("edit_profile_verify" to true, "is_profile_editable" to true, "pictureless" to false))
        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val editOrSave = ProfileDriver.page(screen)!!.requireView().findViewById<TextView>(R.id.cell_topbar_text_right)
        // The button's read-only label is kept so that both paths can show it never changed to the
        // save label.
        val readOnly = editOrSave.text.toString()

        // The guard is cancelled
        editOrSave.performClick()
        assertTrue(ProfileDriver.waitFor { LANG.getText("frag_profile_edit_guard") in ProfileDriver.dialogTexts() })
        AuthDriver.tapDialogButton(LANG.getText("frag_profile_edit_cancel"))
        // The condition never holds, so this idles the app for a full second and lets any late
        // state change land before the check.
        ProfileDriver.waitFor(1000) { false }
        assertEquals(readOnly, editOrSave.text.toString())
        assertTrue(ProfileDriver.page(screen) is ProfileFragment)

        // No profile photo and no signature: the face seen cannot be matched
        editOrSave.performClick()
        assertTrue(ProfileDriver.waitFor { LANG.getText("frag_profile_edit_guard") in ProfileDriver.dialogTexts() })
        AuthDriver.tapDialogButton(LANG.getText("frag_profile_edit_verify"))
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileCameraFragment })
        // `look` gives the preview a surface and feeds camera frames until the profile page is
        // back on top. If that never happens within the timeout, it returns false and the check
        // fails.
        assertTrue(ProfileCameraDriver.look(screen) { ProfileDriver.page(screen) is ProfileFragment })
        ProfileDriver.waitFor(1000) { false }
        assertEquals(readOnly, editOrSave.text.toString())
        // With no stored photo to match, the app must decide locally and send no "facecount"
        // request.
        assertTrue(TestBackend.server.state.received("facecount").isEmpty())
    }
}
