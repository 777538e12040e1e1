/*
 * Watches the phone cell's text and, on each change, passes the new text to the attribute's setter
 * and then recolours the box from the result. Only onTextChanged does any work. Every change
 * starts a new subscription with its own observer, which holds the text as it was at that moment.
 */
package com.lantetix.rf.pages.profile

import android.text.Editable
import android.text.TextWatcher
import com.lantetix.rf.entities.internal.ResPackage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditablePhoneCellWatcher(
    private val attribute: ProfileContract.AttributeField<String>,
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.EditablePhoneCell,
    private val resPack: ResPackage,
    private val boxColorDefault: Int,
    private val boxColorValid: Int,
    private val boxColorInvalid: Int,
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {}

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        // Null text is saved as an empty string. The save runs on the io scheduler, and the result
        // comes back on the Android main thread, where the view is changed.
        attribute.setter.invoke(s?.toString() ?: "")
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                EditablePhoneCellObserver(
                    presenter,
                    cell,
                    resPack,
                    s,
                    boxColorDefault,
                    boxColorValid,
                    boxColorInvalid
                )
            )
    }
}
