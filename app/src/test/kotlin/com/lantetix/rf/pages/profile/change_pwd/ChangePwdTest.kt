/*
 * Checks changing the password. The change-password page is pushed directly. The current password
 * from sign-up, a new one and its confirmation are typed in, then the form is submitted. The page
 * must close, and signing in to the sign-in service with the user id and the new password must
 * report no error.
 */
package com.lantetix.rf.pages.profile.change_pwd

import android.view.View
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.google.android.material.textfield.TextInputLayout
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.profile.ProfileDriver
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChangePwdTest {

    @Test
    fun theNewPasswordIsSetInTheSignInServiceAndThePageCloses() {
        val screen = ProfileDriver.launchSignedIn("4045550151") as RFActivity
        screen.router.push(ChangePwdFragment())
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) is ChangePwdFragment })
        val page = ProfileDriver.page(screen)!!.requireView()
        // Each field is a cell holding its own editable input. Idling after setting the text lets
        // the page's listeners react before the next field is filled.
        fun type(cell: Int, text: String) {
            page.findViewById<View>(cell).findViewById<TextInputLayout>(R.id.cell_label_text_editable_value).editText!!.setText(text)
            ShadowLooper.idleMainLooper()
        }

        // `PASSWORD` is the password `launchSignedIn` gave the account when it created it.
        type(R.id.frag_change_pwd_current, ProfileDriver.PASSWORD)
        type(R.id.frag_change_pwd_newpwd, "Better#2025")
        type(R.id.frag_change_pwd_confirm, "Better#2025")
        page.findViewById<View>(R.id.frag_change_pwd_submit).performClick()

        // The page leaving the top of the stack is the sign that the submit went through.
        assertTrue(ProfileDriver.waitFor { ProfileDriver.page(screen) !is ChangePwdFragment })
        var failure: Exception? = null
        // `onError` records any exception. A null result means the new password was accepted for
        // this user id.
        AWSMobileClient.getInstance().signIn(ProfileDriver.userId, "Better#2025", null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult?) {}
            override fun onError(e: Exception?) { failure = e }
        })
        assertNull(failure)
    }
}
