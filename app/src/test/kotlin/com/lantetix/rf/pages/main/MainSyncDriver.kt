package com.lantetix.rf.pages.main

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lantetix.rf.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** What the main screen syncs with the back end: the devices the account was used on, the page in front, dialogs. */
object MainSyncDriver {

    /** This device's id as the system gives it (Settings.Secure.ANDROID_ID). */
    fun deviceId(id: String) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
    }

    /** The back end's record of the device the account was last used on. */
    fun lastUsedOn(userId: String, deviceId: String) {
        TestBackend.server.state.stored(userId).add("device_list", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("device_id", deviceId); addProperty("model", "Pixel 7"); addProperty("last_login", "2026-12-01T08:00:00.000Z")
                addProperty("manufacturer", "Google"); addProperty("os_type", "android"); addProperty("os_version", "14")
            })
        })
    }

    /** Lets the main screen run until [until] holds or [millis] pass; returns whether it holds. */
    fun waitFor(millis: Long = 15000, until: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (until()) return true
            MainDriver.idle(200)
        }
        return until()
    }

    /** The page in front of the activity. */
    fun page(activity: Activity): Fragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }

    /** The activities the app asks the system to start while [tap] runs (those asked before are left out). */
    fun startedBy(tap: () -> Unit): List<Intent> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) Unit
        tap()
        ShadowLooper.idleMainLooper()
        return generateSequence { app.nextStartedActivity }.toList()
    }

    /** The texts shown on the dialog in front; empty when none shows. */
    fun dialogTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) view.text?.toString()?.takeIf { it.isNotBlank() }?.let { out += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return out
    }
}
