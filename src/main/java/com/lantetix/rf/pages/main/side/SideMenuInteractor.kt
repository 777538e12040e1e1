/*
 * Carries out the side menu's account and environment checks for the presenter, holding the
 * activity only weakly. Sign-out unbinds the push token, signs out of auth and clears persisted
 * preferences. The install-source check asks the package manager which installer delivered the
 * app.
 */
package com.lantetix.rf.pages.main.side

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFPreferenceProvider
import com.lantetix.rf.services.providers.RFUserProvider

import java.lang.ref.WeakReference

class SideMenuInteractor(rfActivity: Context) : SideMenuContract.Interactor {
    
    /**
     * Held weakly so the interactor does not keep the activity alive; context can therefore become
     * null.
     */
    private val contextWeak = WeakReference<Context>(rfActivity)
    private val context get() = contextWeak.get()
    
    override fun isAdministrator() = false
    
    override fun signOut(): Boolean {
        // Throws if the activity is gone. The user id is read before the auth sign-out on the next
        // line.
        RFJISPresenter.unboundFCMToken(context!!, RFUserProvider.currentUser().userId)
        RFAuthProvider.signOut()
        // signOut returns the result of clearing the stored info.
        return RFPreferenceProvider.clearPersistInfo(context)
    }

    @SuppressLint("NewApi", "InlinedApi")
    override fun isAppFromGoolePlay(): Boolean {
        // API 30 and above use getInstallSourceInfo, older versions use getInstallerPackageName. A
        // lost context or package name returns false.
        val installSourcePkgName = if (Build.VERSION.SDK_INT >= 30) {
            contextWeak.get()?.packageManager?.getInstallSourceInfo(contextWeak.get()?.packageName ?: return false)?.installingPackageName
        }else{
            contextWeak.get()?.packageManager?.getInstallerPackageName(contextWeak.get()?.packageName ?: return false)
        }
        // com.android.vending is the Play Store's package name, so any other installer, or a null
        // one, gives false.
        return installSourcePkgName == "com.android.vending"
    }
}
