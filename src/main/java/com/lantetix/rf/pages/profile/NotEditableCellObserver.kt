/*
 * Receives the result of saving a not-editable cell's text and recolours its input box. The
 * subscription is kept in onSubscribe and disposed of on completion or after an error is logged.
 * The colour follows editing mode, then whether the captured text s is blank, then the Boolean
 * result.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class NotEditableCellObserver(
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.NotEditableCell,
    private val resPack: ResPackage,
    private val s: CharSequence?,
    private val boxColorDefault: Int,
    private val boxColorValid: Int,
    private val boxColorInvalid: Int,
) : Observer<Any> {

    override fun onNext(b: Any) {
        // Each item is cast to Boolean and passed to the typed overload below.
        onNext(b as Boolean)
    }

    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onComplete() {
        if (d != null && d?.isDisposed == false)
            d?.dispose()
    }

    override fun onError(e: Throwable) {
        RFLog.e("EditableCell", "onChange", e)
        onComplete()
    }

    fun onNext(it: Boolean) {
        // When not editing, only the background colours are used, whatever the result is.
        if (!presenter.isEditing) {
            cell.binding.cellLabelTextEditableValue.wrapBoxColor(
                resPack.colorBackground.primary,
                resPack.colorBackground.primary,
                resPack.colorBackground.secondary
            )
        } else if (s.isNullOrBlank()) {
            // Blank text while editing uses the default colour with the secondary background, not
            // the divider colour, and ignores the result.
            cell.binding.cellLabelTextEditableValue.wrapBoxColor(
                boxColorDefault,
                boxColorDefault,
                resPack.colorBackground.secondary
            )
        } else {
            // True is the only case that uses boxColorValid.
            if (it) {
                cell.binding.cellLabelTextEditableValue.wrapBoxColor(
                    boxColorDefault,
                    boxColorValid,
                    resPack.colorBackground.secondary
                )
            } else {
                cell.binding.cellLabelTextEditableValue.wrapBoxColor(
                    boxColorInvalid,
                    boxColorInvalid,
                    resPack.colorBackground.secondary
                )
            }
        }
    }
}
