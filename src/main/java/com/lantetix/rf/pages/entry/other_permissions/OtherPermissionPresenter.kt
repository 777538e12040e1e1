/*
 * Runs a step-by-step permission screen. It builds the list of permission details that are not yet
 * granted and shows the current one through LiveData. Each button click runs that detail's acquire
 * flow. A granted result moves to the next detail, or pops the route with true after the last one.
 * A refusal rechecks a fixed set of manifest permissions, then either advances anyway or opens the
 * app's system settings page. Every click's subscription goes into a CompositeDisposable that
 * onDestroy clears.
 */
package com.lantetix.rf.pages.entry.other_permissions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.USE_FULL_SCREEN_INTENT
import android.Manifest.permission.VIBRATE
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.core.content.ContextCompat.checkSelfPermission
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant.APP_CONFIG
import com.lantetix.core.utils.RFConstant.LANG
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.pages.entry.other_permissions.OtherPermissionContract.Companion.PERMISSION_CAMERA
import com.lantetix.rf.pages.entry.other_permissions.OtherPermissionContract.Companion.PERMISSION_NOTIFICATION
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import java.lang.ref.WeakReference

class OtherPermissionPresenter(private val context: Context): OtherPermissionContract.Presenter {
    /**
     * Position of the shown detail in permissionDetails. It only ever increases.
     */
    private var index = 0
    val bypassEntryCamera = APP_CONFIG.bypassEntryCamera
    /**
     * Holds null when context is not an RFActivity. When activity is null, btnOnClick returns
     * early and router calls are skipped.
     */
    private val _activity = WeakReference(context as? RFActivity)
    private val activity get() = _activity.get()

    private val gcDisposable = CompositeDisposable()


    /**
     * Computed once at construction. The camera detail is left out when bypassEntryCamera is set,
     * and details already granted are filtered out, so the list may be empty.
     */
    private val permissionDetails = listOf<OtherPermissionContract.PermissionDetail>()
        .run {
            if(bypassEntryCamera) this.plus(PERMISSION_NOTIFICATION)
            else this.plus(PERMISSION_CAMERA).plus(PERMISSION_NOTIFICATION)
        }
        .filter { !it.isGranted(context) }

    /**
     * On first read with nothing pending, this pops the route at once and the LiveData starts with
     * a null value.
     */
    override val permissionLive by lazy {
        val initialDetail = permissionDetails.firstOrNull()
        initialDetail ?: activity?.router?.pop()
        MutableLiveData<OtherPermissionContract.PermissionDetail>(initialDetail)
    }

    override val btnTextLive = MutableLiveData(LANG.getText("frag_permissions_allow"))

    /**
     * Disposes every subscription added in btnOnClick, so no result callback runs after teardown.
     */
    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun btnOnClick() {
        // The acquire flow is given the live activity. If the activity is gone, the click does
        // nothing.
        val subscription = permissionLive.value!!
            .acquire.invoke(activity ?: return)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isPermissionGranted ->
                if (isPermissionGranted)
                    // Example: with camera and notification pending, the first grant sets index to
                    // 1 and shows the notification detail. The second grant sets index to 2, which
                    // equals the count, so the route pops with true.
                    if (++index < permissionDetails.count())
                        permissionLive.value = permissionDetails.getOrNull(index)
                    else
                        activity?.router?.popWith(true)
                else {

                    // The recheck always covers location, vibrate and network state. Camera is
                    // added unless bypassed, notifications from API 33, and full-screen intent
                    // from API 29.
                    val permissions = buildList {
                        add("Location" to ACCESS_FINE_LOCATION)
                        add("Location" to ACCESS_COARSE_LOCATION)
                        add("Vibrate" to VIBRATE)
                        add("Network States" to ACCESS_NETWORK_STATE)

                        if(!bypassEntryCamera) add("Camera" to CAMERA)
                        if(SDK_INT >= 33) add( "Notifications" to POST_NOTIFICATIONS)
                        if(SDK_INT >= 29) add("Full Screen Notification" to USE_FULL_SCREEN_INTENT)
                    }

                    // Keeps each pair whose permission is not granted. The result is empty when
                    // activity is null.
                    val permanentlyResistedPermissions = permissions
                        .filter { activity != null && checkSelfPermission(activity!!, it.second) != PackageManager.PERMISSION_GRANTED}
                    val hasNotificationInResisted = permanentlyResistedPermissions.contains("Notifications" to POST_NOTIFICATIONS)

                    val foo = permissions.filter { activity != null && checkSelfPermission(activity!!, it.second) != PackageManager.PERMISSION_GRANTED}

                    // A denied notification permission alone doesn't block moving on
                    if (hasNotificationInResisted && foo.count() == 1) {
                        if (++index < permissionDetails.count())
                            permissionLive.value = permissionDetails.getOrNull(index)
                        else
                            activity?.router?.popWith(true)
                    } else {
                        val resistedPermissions = permissions
                            .filter { activity != null && checkSelfPermission(activity!!, it.second) != PackageManager.PERMISSION_GRANTED }

                        // If none of the listed permissions is still ungranted, the refusal is
                        // treated like a grant.
                        if(resistedPermissions.isEmpty())
                            if (++index < permissionDetails.count())
                                permissionLive.value = permissionDetails.getOrNull(index)
                            else
                                activity?.router?.popWith(true)
                        else {
                            // Index is not advanced here, so the same detail stays shown and the
                            // next click retries it.
                            Toast.makeText(activity!!, LANG.getText("enable_required_permissions"), LENGTH_SHORT).show()
                            val intent = Intent(
                                ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", RFApplication.INSTANCE.packageName, null)
                            )
                            // Lets context start the settings activity even when context is not an
                            // Activity.
                            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    }
                }
            }, {
                // Errors from acquire are only logged. Index and LiveData stay unchanged.
                RFLog.e("PermissionPresenter", it)
            })
        // Registered so that onDestroy can dispose a flow that is still pending.
        gcDisposable += subscription
    }
}
