package com.lantetix.rf.pages.main

import android.content.Context
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.services.providers.RFUserProvider

/**
 * Mapper uit downloadVehicleObservable: slaat op in de cache (als er een context is)
 * en geeft de huidige gebruiker terug.
 */
internal class DownloadVehicleUserMapper(
    private val context: Context?,
    private val presenter: MainPresenter
) : (MainPresenter) -> RFUser? {
    override fun invoke(it: MainPresenter): RFUser? {
        // Without a context the cache write is skipped, but a user is still returned.
        if (context != null) {
            presenter.saveToCache(context)
        }
        // The mapped input is ignored; null when no user is current.
        return RFUserProvider.currentUser()
    }
}
