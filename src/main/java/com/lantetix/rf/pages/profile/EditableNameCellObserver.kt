/*
 * Recolors the input box of the name profile cell from the Boolean result of one text change, as
 * subscribed by EditableNameCellWatcher. onNext selects colors from three states: presenter not
 * editing, non-blank text with a true or false result, or blank text. onError logs under the
 * shared "EditableCell" tag, then calls onComplete, which disposes the subscription saved in
 * onSubscribe unless it is already disposed.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EditableNameCellObserver(
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.EditableNameCell,
    private val resPack: ResPackage,
    private val s: CharSequence?,
    private val boxColorDefault: Int,
    private val boxColorValid: Int,
    private val boxColorInvalid: Int
) : Observer<Any> {

    private var d: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        this.d = d
    }

    override fun onError(e: Throwable) {
        RFLog.e("EditableCell", "onChange", e)
        onComplete()
    }

    override fun onComplete() {
        if (d != null && !d!!.isDisposed)
            d!!.dispose()
    }

    /**
     * Emissions come in as Any; anything other than a Boolean fails this cast with a
     * ClassCastException.
     */
    override fun onNext(t: Any) {
        onNext(t as Boolean)
    }

    fun onNext(t: Boolean) {
        if (!presenter.isEditing) {
            wrapBoxColor(cell.binding.cellLabelTextEditableValue,
                resPack.colorBackground.primary,
                resPack.colorBackground.primary,
                resPack.colorBackground.secondary)
        } else if (!s.isNullOrBlank()) {
            // Example: while editing with text "Ann", true passes the default and valid colors,
            // while false passes the invalid color for both.
            if (t) {
                wrapBoxColor(cell.binding.cellLabelTextEditableValue,
                    boxColorDefault,
                    boxColorValid,
                    resPack.colorBackground.secondary)
            } else {
                wrapBoxColor(cell.binding.cellLabelTextEditableValue,
                    boxColorInvalid,
                    boxColorInvalid,
                    resPack.colorBackground.secondary)
            }
        } else {
            wrapBoxColor(cell.binding.cellLabelTextEditableValue,
                boxColorDefault,
                boxColorDefault,
                resPack.colorDivider.secondary)
        }
    }
}
