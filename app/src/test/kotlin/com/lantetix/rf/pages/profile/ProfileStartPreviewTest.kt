/*
 * Checks the first-launch profile preview. The page is pushed directly with no next step. It lists
 * the user's formatted phone number and shows the first-launch description. The edit button in the
 * top bar is hidden. Tapping the first-launch button must take the page off the top of the stack.
 */
package com.lantetix.rf.pages.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.R
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileStartPreviewTest {

    @Test
    fun theFirstLaunchPreviewShowsTheProfileWithItsNextStep() {
        val screen = ProfileDriver.launchSignedIn("4045550115") as RFActivity
        // A null next step still lets the page open and close, so the test does not depend on any
        // following page.
        screen.router.push(ProfileStartPreviewFragment().setNextStep(null))
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ProfileStartPreviewFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.frag_profile_recycler)
        assertTrue(ProfileDriver.waitFor { ProfileDriver.rowWithText(list, "+1 (404) 555 - 0115").isShown })
        assertTrue(LANG.getText("frag_profile_first_launch_desc") in ProfileDriver.texts(page))
        // `isShown` is false if the view or any of its parents is not visible.
        assertTrue(!page.findViewById<View>(R.id.cell_topbar_text_right).isShown)

        ProfileDriver.withText(page, LANG.getText("frag_profile_first_launch_btn"))!!.performClick()

        // The check is only that the preview has left the top of the stack, whatever page replaces
        // it.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) !is ProfileStartPreviewFragment })
    }
}
