package com.lantetix.rf.pages.main

import androidx.core.view.GravityCompat
import io.reactivex.disposables.Disposable

// Closes the start drawer when the subscription begins.
internal class CloseDrawerAction(private val fragment: MainFragment?) : ((Disposable) -> Unit) {
    /**
     * Does nothing when the fragment, its binding or the binding's root is null.
     */
    override fun invoke(it: Disposable) {
        fragment?.binding?.root?.closeDrawer(GravityCompat.START)
    }
}
