package com.lantetix.rf.pages.profile

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.utils.face.signature.FaceSignature
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePictureTest {

    @Test
    fun aNewPictureTakenFromTheProfileIsUploadedWithItsSignatureOnSave() {
        val screen = ProfileDriver.launchSignedIn("4045550114", configSettings = mapOf("edit_profile_verify" to false, "is_profile_editable" to true, "pictureless" to false))
        ProfileDriver.openFromSideMenu(screen, "frag_side_menu_item_profile")
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        val editOrSave = page.findViewById<TextView>(R.id.cell_topbar_text_right)
        editOrSave.performClick()
        assertTrue(ProfileDriver.waitFor { editOrSave.text == LANG.getText("frag_profile_save") })

        val list = page.findViewById<RecyclerView>(R.id.frag_profile_recycler)
        ProfileDriver.rowWithView(list, R.id.cell_profile_picture_main_camera).findViewById<View>(R.id.cell_profile_picture_main_camera).performClick()
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileCameraFragment })
        // No face seen yet: the camera page keeps its shutter off
        val shutter = ProfileDriver.page(screen)!!.requireView().findViewById<View>(R.id.frag_camera_profile_shutter)
        assertTrue(shutter.isShown && !shutter.isEnabled)
        // The capture's answer: a picture and its face signature (the camera device and face models are stand-ins)
        val picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        (screen as RFActivity).router.popWith(BioIdentity(profilePicture = picture, signature = FloatArray(FaceSignature.SIGNATURE_SIZE) { 0.01f * (it % 7) }))
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileFragment })
        ProfileDriver.page(screen)!!.requireView().findViewById<View>(R.id.cell_topbar_text_right).performClick()

        val state = TestBackend.server.state
        assertTrue(ProfileDriver.waitFor { state.received("signature_upload").isNotEmpty() && state.received("update_profile_picture").isNotEmpty() })
        assertTrue(state.received("update_profile_picture").single().body.asJsonObject["profile_pic"].asString.startsWith("data:image/jpeg;base64,"))
        assertEquals(FaceSignature.SIGNATURE_SIZE, state.signatures[ProfileDriver.userId]!!.asJsonArray.size())
    }
}
