/*
 * Describes each runtime permission the entry flow asks for as a PermissionDetail value, pairing
 * the text and icon shown to the user with a check and a request function. A presenter exposes the
 * detail currently being shown and the button label through LiveData. It handles the button click
 * by calling the detail's acquire with the hosting RFActivity. All three acquire functions
 * subscribe and observe on the Android main thread. Each one reduces the activity's per-permission
 * results to one Boolean.
 */
package com.lantetix.rf.pages.entry.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

interface PermissionContract {

    interface ViewCtrl

    /**
     * The presenter publishes state only through these LiveData fields, so the view reads the
     * current detail and button label rather than being pushed them directly.
     */
    interface Presenter {
        val permissionLive: LiveData<PermissionDetail>
        val btnTextLive: LiveData<String>
        fun btnOnClick()
        fun onDestroy()
    }

    /**
     * isGranted checks the current state synchronously from a Context. acquire prompts through an
     * RFActivity and emits a Boolean, so a detail can be skipped when it is already granted or
     * requested otherwise.
     */
    data class PermissionDetail(
        val name: String,
        val icon: Int?,
        val title: String,
        val desc: String,
        val permissions: List<String>,
        val isGranted: (Context) -> Boolean,
        val acquire: (RFActivity) -> Observable<Boolean>
    )

    companion object {
        /**
         * The map turns the per-permission results into true only when the result is non-empty and
         * every entry is true. For example, [true] gives true, while an empty result gives false.
         */
        val PERMISSION_CAMERA = PermissionDetail(
            name = "Camera",
            icon = R.drawable.ic_permission_camera,
            title = "Camera\nPermissions",
            desc = "Your smartphone camera is used to verify your occupant count.\n\nNo images are ever captured or stored.",
            permissions = listOf(Manifest.permission.CAMERA),
            isGranted = { ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED },
            acquire = { act ->
                act.requestPermission(listOf(Manifest.permission.CAMERA))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.isNotEmpty() && it.all { granted -> granted } }
            }
        )

        /**
         * The title and description are read from RFConstant.LANG once, when the companion object
         * is initialized, so later language changes do not update them. Both fine and coarse
         * location must be granted for isGranted to pass.
         */
        val PERMISSION_LOCATION = PermissionDetail(
            name = "Location",
            icon = R.drawable.ic_permission_location,
            title = RFConstant.LANG.getText("onb_location_permissions_title"),
            desc = RFConstant.LANG.getText("onb_location_permissions_body"),
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            isGranted = {
                ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            },
            acquire = { act ->
                act.requestPermission(listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.isNotEmpty() && it.all { granted -> granted } }
            }
        )

        /**
         * POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so every branch below checks the
         * SDK level before touching it.
         */
        val PERMISSION_NOTIFICATION = PermissionDetail(
            name = "Notification",
            icon = R.drawable.ic_permission_notification,
            title = "Notification\nPermissions",
            desc = "Express Carpool Check only sends necessary notifications to reduce distractions when driving.",
            permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                // On older devices this detail lists no permissions at all.
                emptyList()
            },
            isGranted = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(it, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                } else {
                    true // Pre-33 notifications are granted by default
                }
            },
            acquire = { act ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    act.requestPermission(listOf(Manifest.permission.POST_NOTIFICATIONS))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.isNotEmpty() && it.all { granted -> granted } }
                } else {
                    // Below API 33 this emits true at once without prompting, which matches
                    // isGranted returning true there.
                    io.reactivex.Observable.just(true)
                }
            }
        )
    }
}
