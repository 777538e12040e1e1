/*
 * Gates the profile save on an upstream Boolean, for use in a flatMap. True runs
 * interactor.saveProfile on the io scheduler, delivers results on the main thread and maps each
 * one through ProfileSaveConfirmDialog. False emits false without saving.
 */
package com.lantetix.rf.pages.profile

import android.util.Log

import com.lantetix.core.dialog.RxDialog

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class ProfileSaveFlow(
    private val presenter: ProfilePresenter,
    private val dialog: RxDialog,
    private val builder: RxDialog.Builder
) : (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        Log.d(presenter.TAG, "it---- -: $it")
        return if (it) {
            presenter.interactor.saveProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ProfileSaveConfirmDialog(dialog, builder))
        } else {
            Observable.just(false)
        }
    }
}
