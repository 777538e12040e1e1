/*
 * Checks taking a new profile photo. With verification off, the profile goes straight into edit
 * mode. The camera button on the picture row opens the camera page. Once frames have enabled the
 * shutter, a tap takes the picture and the page returns to the profile. Saving must upload both
 * the picture and a face signature, stored as a JPEG data URI and a non-empty array.
 */
package com.lantetix.rf.pages.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.camera.AllocationStandIn
import com.lantetix.core.camera.CameraDriver
import com.lantetix.core.camera.YuvToRgbStandIn
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.pages.scanner.ImageReaderStandIn
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ImageReaderStandIn::class, AllocationStandIn::class, YuvToRgbStandIn::class])
class ProfilePictureTest {

    @Test
    fun aPhotoTakenOnTheProfileCameraIsUploadedWithItsFaceSignatureOnSave() {
        ProfileCameraDriver.install(CameraDriver.face(1))
        val screen = ProfileDriver.launchSignedIn("4045550141",
            configSettings = mapOf("edit_profile_verify" to false, "is_profile_editable" to true, "pictureless" to false))
        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.frag_profile_recycler)
        val editOrSave = page.findViewById<TextView>(R.id.cell_topbar_text_right)
        editOrSave.performClick()
        assertTrue(ProfileDriver.waitFor { editOrSave.text == LANG.getText("frag_profile_save") })

        // `rowWithView` scrolls until a row holds the camera button. The button is then looked up
        // inside that row and clicked.
        ProfileDriver.rowWithView(list, R.id.cell_profile_picture_main_camera).findViewById<View>(R.id.cell_profile_picture_main_camera).performClick()
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileCameraFragment })
        val shutter = ProfileDriver.page(screen)!!.requireView().findViewById<View>(R.id.frag_camera_profile_shutter)
        // The shutter starts disabled, and frames are fed until the page enables it.
        assertTrue(ProfileCameraDriver.look(screen) { shutter.isEnabled })
        shutter.performClick()
        // Frames keep flowing after the tap, because the page only returns to the profile once its
        // capture has gone through.
        assertTrue(ProfileCameraDriver.keepLooking { ProfileDriver.page(screen) is ProfileFragment })
        // The photo is only sent when the profile is saved, not when it is taken.
        editOrSave.performClick()

        val state = TestBackend.server.state
        // Both the picture and the face signature must be uploaded, as two separate requests.
        assertTrue(ProfileDriver.waitFor { state.received("update_profile_picture").isNotEmpty() && state.received("signature_upload").isNotEmpty() })
        assertTrue(state.stored(ProfileDriver.userId)["image"].asString.startsWith("data:image/jpeg;base64,"))
        // The stored signature is a JSON array, and it must not be empty.
        assertTrue(state.signatures[ProfileDriver.userId]!!.asJsonArray.size() > 0)
    }
}
