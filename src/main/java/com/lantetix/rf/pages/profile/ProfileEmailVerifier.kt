/*
 * Compares the given uuid with presenter.interactor.userId inside an Rx chain. A match emits true.
 * A mismatch dismisses the given dialog, shows a newly created dialog from the email-exists
 * builder and emits false.
 */
package com.lantetix.rf.pages.profile

import android.util.Log

import com.lantetix.core.dialog.RxDialog

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class ProfileEmailVerifier(
    private val presenter: ProfilePresenter,
    private val dialog: RxDialog,
    private val dialogEmailExists: RxDialog.Builder
) : (String) -> ObservableSource<out Boolean> {
    override fun invoke(uuid: String): ObservableSource<out Boolean> {
        Log.d(presenter.TAG, "getUserId: " + presenter.interactor.userId)

        val tmpstatus = uuid
        Log.d(presenter.TAG, "uuid is -: $tmpstatus")
        Log.d(presenter.TAG, "uuid from email -: $uuid")

        // Both branches emit exactly one value, so a later flatMap sees one result per uuid.
        return if (presenter.interactor.userId == uuid) {
            Observable.just(true)
        } else {
            dialog.dismiss()
            dialogEmailExists.create().show()
            Observable.just(false)
        }
    }
}
