/*
 * Entry activity that initialises core services with a token supplier from RFAuthProvider and
 * shows the loading page. If a service presenter already exists, it goes straight to MainActivity
 * instead. It also hides the status bar, navigation bar and keyboard.
 */
package com.lantetix.rf.pages

import android.os.Bundle
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.lantetix.core.LanteTix
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.entry.loading.LoadingFragment
import com.lantetix.rf.services.RFServicePresenter
import com.lantetix.rf.services.providers.RFAuthProvider

class SplashActivity: RFActivity() {

    private val TAG = "SplashActivity"

    override fun beforeFragmentAttach(): Boolean {

        // Returning false after the swap stops the loading fragment from attaching.
        if(RFServicePresenter.get() != null) { //already loaded in
            router.swap(MainActivity::class.java)
            return false
        }

        return true
    }

    override fun setFirstPage(): Fragment = LoadingFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialize and preload core services
        LanteTix.initialise(applicationContext){ RFAuthProvider.getToken() }

        // The insets are controlled through the view with id act_base_mainframe, looked up after
        // super.onCreate has run.
        val window = window
        WindowInsetsControllerCompat(window, window.decorView.findViewById(R.id.act_base_mainframe))
            .hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime())
    }

    override fun lazyInitials() {

    }


}
