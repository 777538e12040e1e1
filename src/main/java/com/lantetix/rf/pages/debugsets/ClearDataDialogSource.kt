/*
 * Builds an Observable that, on subscription, shows a dialog for wiping stored preferences and
 * ending the process. The invoke argument is not read. Either button emits true and then
 * completes.
 */
package com.lantetix.rf.pages.debugsets

import com.lantetix.core.dialog.RxDialog
import com.lantetix.rf.services.providers.RFPreferenceProvider

import io.reactivex.Observable
import io.reactivex.ObservableSource

import kotlin.system.exitProcess

class ClearDataDialogSource(val interactor: DebugInteractor) : (Boolean) -> ObservableSource<out Boolean> {
    override operator fun invoke(value: Boolean): ObservableSource<out Boolean> {
        return Observable.create {
            // With no context no dialog can be built, so the stream completes without emitting
            // anything.
            val context = interactor.getContext() ?: run {
                it.onComplete()
                return@create
            }
            RxDialog.Builder(context)
                .setTitle("Clear Persistent Data and Close")
                .setMessage("This action will reset whole application")
                .setPositiveButton("Clear & Close") { dialog, which ->
                    it.onNext(true)
                    it.onComplete()
                    // Reads interactor.getContext() again here rather than reusing the context checked
                    // above.
                    RFPreferenceProvider.clearAllPref(interactor.getContext())
                    // exitProcess ends the process, so the emit and complete calls must come
                    // before it to reach subscribers.
                    exitProcess(0)
                }.setNegativeButton("Cancel") { dialog, which ->
                    it.onNext(true)
                    it.onComplete()
                    dialog.dismiss()
                }.create()
                .show()
        }
    }

}
