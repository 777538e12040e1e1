/*
 * Describes an onboarding permission screen: the presenter publishes button text and the current
 * PermissionDetail as LiveData, and the view forwards button taps through btnOnClick and ends with
 * onDestroy. Each PermissionDetail pairs display text and an icon with two functions. isGranted
 * checks the current state against a Context, and acquire makes the request through an RFActivity
 * and maps each result list to a single Boolean. Version checks inside the shared details let
 * callers invoke both functions on any API level.
 */
package com.lantetix.rf.pages.entry.other_permissions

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

interface OtherPermissionContract {

  /**
   * ViewCtrl declares no members, so a view can implement it without adding any methods.
   */
  interface ViewCtrl

  interface Presenter {
    val btnTextLive: LiveData<String>
    val permissionLive: LiveData<PermissionDetail>

    fun btnOnClick()
    fun onDestroy()
  }

  /**
   * Because this is a data class, equality compares every field, and the lambda fields compare by
   * reference.
   */
  data class PermissionDetail (
    val name: String,
    val icon: Int?,
    val title: String,
    val desc: String,

    val permissions: List<String>,
    val isGranted: (Context) -> Boolean,
    val acquire: (RFActivity) -> Observable<Boolean>
  )

  /**
   * These shared details are built once, when the companion is first accessed, and are then
   * reused.
   */
  companion object {

    /**
     * The title and desc values are read from RFConstant.LANG once, at initialization, so a later
     * language change does not update them.
     */
    val PERMISSION_CAMERA = PermissionDetail(
      name = "Camera",
      icon = R.drawable.ic_permission_camera,
      title = RFConstant.LANG.getText("onb_camera_permissions_title"),
      desc = RFConstant.LANG.getText("onb_camera_permissions_body"),
      permissions = listOf(Manifest.permission.CAMERA),
      isGranted = {
        ContextCompat.checkSelfPermission(it,
        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
      },
      acquire = {
        it.requestPermission(listOf(Manifest.permission.CAMERA))
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .map {
            // The result is true only if the list has at least one entry and every entry is true.
            // For example, [true, true] gives true, [true, false] gives false, and an empty list
            // gives false.
            it.isNotEmpty() && it.all { it }
          }
      },
    )

    /**
     * The title and desc are fixed strings here rather than LANG lookups. isGranted reports true
     * only when both fine and coarse location are granted.
     */
    val PERMISSION_LOCATION = PermissionDetail(
      name = "Location",
      icon = R.drawable.ic_permission_location,
      title = "Location\nPermissions",
      desc = "Express Carpool Check requires minimal location data to facilitate carpool benefits in your area.",
      permissions = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
      ),
      isGranted = {
        ContextCompat.checkSelfPermission(it,
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(it,
          Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
      },
      acquire = {
        it.requestPermission(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .map {
            // Both grants must come back true, which matches isGranted. A result of [false, true],
            // with only coarse location granted, maps to false.
            it.isNotEmpty() && it.all { it }
          }
      },
    )

    /**
     * POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so below that level the permissions
     * list is empty.
     */
    val PERMISSION_NOTIFICATION = PermissionDetail(
      name = "Notification",
      icon = R.drawable.ic_permission_notification,
      title = RFConstant.LANG.getText("onb_notification_permissions_title"),
      desc = RFConstant.LANG.getText("onb_notification_permissions_body"),
      permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        listOf(Manifest.permission.POST_NOTIFICATIONS) else listOf(),
      isGranted = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          ContextCompat.checkSelfPermission(it, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        }
        else {
          // Below API 33, no runtime notification grant exists to check, so this reports true.
          true
        }
      },
      acquire = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          it.requestPermission(listOf(Manifest.permission.POST_NOTIFICATIONS))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
              it.isNotEmpty() && it.all { it }
            }
        }
        else {
          // Emits true at once without showing any dialog, so callers follow the same success path
          // on older API levels.
          Observable.just(true)
        }
      },
    )

    /**
     * RECORD_AUDIO is listed, checked and requested only from API 23 (M), when runtime permissions
     * begin.
     */
    val PERMISSION_MICROPHONE = PermissionDetail(
      name = "Notification",
      icon = R.drawable.ic_permission_microphone,
      title = RFConstant.LANG.getText("onb_mic_permissions_title"),
      desc = RFConstant.LANG.getText("onb_mic_permissions_body"),
      permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        listOf(Manifest.permission.RECORD_AUDIO) else listOf(),
      isGranted = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }
        else {
          // Before API 23, permissions are granted at install time, so this reports true.
          true
        }
      },
      acquire = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          it.requestPermission(listOf(Manifest.permission.RECORD_AUDIO))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
              it.isNotEmpty() && it.all { it }
            }
        }
        else {
          Observable.just(true)
        }
      },
    )

    /**
     * This detail reuses the notification title, body and icon. It checks and requests
     * SCHEDULE_EXACT_ALARM only from API 33, and the permissions list is empty below that level.
     */
    val PERMISSION_ALARM = PermissionDetail(
      name = "Notification",
      icon = R.drawable.ic_permission_notification,
      title = RFConstant.LANG.getText("onb_notification_permissions_title"),
      desc = RFConstant.LANG.getText("onb_notification_permissions_body"),
      permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        listOf(Manifest.permission.SCHEDULE_EXACT_ALARM) else listOf(),
      isGranted = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          ContextCompat.checkSelfPermission(it, Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED
        }
        else {
          true
        }
      },
      acquire = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          it.requestPermission(listOf(Manifest.permission.SCHEDULE_EXACT_ALARM))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
              // The same rule applies: a non-empty list in which every entry is true maps to true,
              // and anything else maps to false.
              it.isNotEmpty() && it.all { it }
            }
        }
        else {
          // Below API 33, this emits true immediately without making a request.
          Observable.just(true)
        }
      },
    )

  }

}
