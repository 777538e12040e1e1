/*
 * Walks through the permissions that were not granted when the presenter was built. The current
 * one is exposed through permissionLive. Each button click runs that permission's acquire stream.
 * Success moves on to the next permission or leaves the screen with a true result. Failure shows a
 * toast and opens the app's system settings page. The activity is held weakly, and subscriptions
 * collect in gcDisposable until onDestroy clears them.
 */
package com.lantetix.rf.pages.entry.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.application.RFApplication

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.lang.ref.WeakReference

class PermissionPresenter(
    private val context: Context
): PermissionContract.Presenter {

    /**
     * If the context is not an RFActivity, getActivity returns null, so router calls are skipped
     * and clicks do nothing.
     */
    private val _activity = WeakReference(context as? RFActivity)
    private fun getActivity(): RFActivity? {
        return _activity.get()
    }

    private val gcDisposable = CompositeDisposable()
    override fun onDestroy() {
        gcDisposable.clear()
    }

    /**
     * Evaluated once at construction; a permission granted afterwards stays in the list.
     */
    private val permissionDetails = listOf(
        PermissionContract.PERMISSION_LOCATION
    ).filter {  !it.isGranted.invoke(context) }

    /**
     * Lazy, so the first read pops the screen when nothing is pending; the LiveData then starts
     * with a null value.
     */
    override val permissionLive: MutableLiveData<PermissionContract.PermissionDetail> by lazy {
        val itemFirst = permissionDetails.firstOrNull()
        if (itemFirst == null) {
            this.getActivity()?.router?.pop()
        }
        MutableLiveData<PermissionContract.PermissionDetail>(itemFirst)
    }
    override val btnTextLive: LiveData<String> = MutableLiveData(RFConstant.LANG.getText("frag_permissions_allow"))

    /**
     * Position in permissionDetails of the detail currently shown.
     */
    private var index = 0
    override fun btnOnClick() {
        gcDisposable.plusAssign(
            permissionLive.value!!.acquire.invoke(this.getActivity() ?: return)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isSuccess ->
                    if (isSuccess) {
                        // Pre-increment: with one pending permission, success asks for
                        // getOrNull(1), gets null, pops with true and leaves the value unchanged.
                        permissionLive.value = permissionDetails.getOrNull(++index) ?: run {
                            this.getActivity()?.router?.popWith(true)
                            return@subscribe
                        }
                    } else {
                        Toast.makeText(this.getActivity(), RFConstant.LANG.getText("frag_permissions_location_text"), Toast.LENGTH_SHORT).show()
                        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", RFApplication.INSTANCE.packageName, null)).apply {
                            // Needed because the context passed in may not be an Activity.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                }, {
                    // Errors are only logged; the current permission stays on screen.
                    RFLog.e("PermissionPresenter", it)
                })
        )
    }
}
