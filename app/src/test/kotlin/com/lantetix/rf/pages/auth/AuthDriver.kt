package com.lantetix.rf.pages.auth

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.utils.face.signature.FaceSignature
import com.lantetix.rf.AppDriver
import com.lantetix.rf.R
import com.lantetix.rf.TestBackend
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.AuthActivity
import com.lantetix.rf.pages.auth.refresh.RefreshFragment
import com.lantetix.rf.pages.profile.camera.ProfileCameraFragment
import com.lantetix.rf.services.providers.RFHttpsProvider
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A person's steps on the sign-in pages: typing, tapping, reading dialogs, and the sign-up form. */
object AuthDriver {
    /** Idles the app until [until] holds or [millis] pass; returns whether it held. */
    fun waitFor(millis: Long = 20000, until: () -> Boolean): Boolean = AppDriver.waitFor(millis, until)

    /** The page on top of the activity's router. */
    fun page(activity: Activity): Fragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }

    /** Types into the field with this id: an edit text, a text input layout, or an editable cell. */
    fun type(activity: Activity, id: Int, text: String) {
        val view = activity.findViewById<View>(id)
        val edit = when (view) {
            is EditText -> view
            is TextInputLayout -> view.editText!!
            else -> view.findViewById<TextInputLayout>(R.id.cell_label_text_editable_value).editText!!
        }
        edit.setText(text)
        ShadowLooper.idleMainLooper()
    }

    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun shown(activity: Activity, id: Int): Boolean = activity.findViewById<View>(id)?.isShown == true

    /** The texts of the dialog on screen, or none. */
    fun dialogTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is android.widget.TextView) view.text?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return out
    }

    /** An account an administrator made with a temporary password, signed into from the sign-in page. */
    fun signInWithTemporaryPassword(phone: String): Pair<android.app.Activity, String> {
        val screen = AppDriver.launchToSignIn()
        val userId = RFHttpsProvider.get().getUUID("+1$phone", "").blockingFirst().userId
        AWSMobileClient.getInstance().adminCreateUser(userId, "Temporary#1",
            mapOf("phone_number" to "+1$phone", "email" to "refresh.$phone@example.com"))
        assertTrue(AppDriver.signIn(screen, phone, "Temporary#1") is AuthActivity)
        assertTrue(waitFor { page(screen) is RefreshFragment })
        return screen to userId
    }

    /** An account whose back end holds the administrator's placeholder name, past the new password: the name field shows. */
    fun atTheSecondPhase(phone: String): Pair<android.app.Activity, String> {
        AppDriver.grantPermissions()
        val (screen, userId) = signInWithTemporaryPassword(phone)
        TestBackend.server.state.post("update_profile_info", JsonParser.parseString("{\"user_id\":\"$userId\",\"first_name\":\"x\"}"), emptyMap())
        type(screen, R.id.frag_refresh_password, "Renewed#2025")
        type(screen, R.id.frag_refresh_password_confirm, "Renewed#2025")
        tap(screen, R.id.frag_refresh_submit)
        assertTrue(waitFor { shown(screen, R.id.frag_refresh_name) })
        return screen to userId
    }

    /** Taps the button with this text on the dialog on screen. */
    fun tapDialogButton(text: String) {
        fun find(view: View): Button? = when {
            view is Button && view.isShown && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(ShadowDialog.getLatestDialog()!!.window!!.decorView)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Closes the dialog on screen as a person does with the back key. */
    fun cancelDialog() {
        ShadowDialog.getLatestDialog()?.cancel()
        ShadowLooper.idleMainLooper()
    }

    /**
     * From the sign-in page: Register, the basic details (each confirmed) and the terms, Next, then
     * the password twice and Proceed; returns once the sign-up page has moved on or given up.
     */
    fun signUp(screen: Activity, name: String, email: String, phone: String, password: String) {
        tap(screen, R.id.frag_signin_register_btn)
        type(screen, R.id.frag_signup_username, name)
        type(screen, R.id.frag_signup_email, email)
        type(screen, R.id.frag_signup_email_confirm, email)
        type(screen, R.id.frag_signup_phone, phone)
        type(screen, R.id.frag_signup_phone_confirm, phone)
        tap(screen, R.id.frag_signup_tnt_check)
        tap(screen, R.id.frag_signup_btn)
        waitFor { shown(screen, R.id.frag_passwords_next_btn) }
        type(screen, R.id.frag_signup_password, password)
        type(screen, R.id.frag_signup_password_confirm, password)
        tap(screen, R.id.frag_passwords_next_btn)
        waitFor { page(screen) !is com.lantetix.rf.pages.auth.signup.SignUpFragment }
    }

    /**
     * Once the camera page is on top, gives its answer as a capture does: a picture and its face
     * signature (the camera device and face models are stand-ins that see no face).
     */
    fun takePicture(screen: Activity): BioIdentity {
        waitFor { page(screen) is ProfileCameraFragment }
        val picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val bioId = BioIdentity(profilePicture = picture, signature = FloatArray(FaceSignature.SIGNATURE_SIZE) { 0.01f * (it % 7) })
        (screen as RFActivity).router.popWith(bioId)
        waitFor(3000) { page(screen) !is ProfileCameraFragment }
        return bioId
    }

    /**
     * Types the user id and password on the sign-in page and taps Sign in; returns the class name
     * of the activity the app then asks for, or null. That activity is not started: the main
     * screen is another page's work.
     */
    fun signInTo(screen: Activity, userId: String, password: String): String? {
        type(screen, R.id.frag_signin_userid_input, userId)
        type(screen, R.id.frag_signin_password_input, password)
        tap(screen, R.id.frag_signin_sign_in_btn)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        return app.peekNextStartedActivity()?.component?.className
    }

    /** The user name the sign-in service gave the account holding this phone number (10 digits). */
    fun poolUser(phone: String): String? = AWSMobileClient.getInstance().userWith("+1$phone", "")
}
