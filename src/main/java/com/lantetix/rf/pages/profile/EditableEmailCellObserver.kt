/*
 * Recolors the input box of the email profile cell from the Boolean result of one text change, as
 * subscribed by EditableEmailCellWatcher. onNext chooses colors from three states: presenter not
 * editing, non-blank text with a true or false result, or blank text. onError logs under the
 * shared "EditableCell" tag and then reuses onComplete, which disposes the subscription kept from
 * onSubscribe unless it is already disposed.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.wrapBoxColor
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EditableEmailCellObserver(
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.EditableEmailCell,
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
     * Emissions are typed Any; a non-Boolean value fails this cast with a ClassCastException.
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
            // Example: while editing with text "a@b", true passes the default and valid colors,
            // and false passes the invalid color for both.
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
