/*
 * Watches the email profile cell and, for each text change, sends the new text through the
 * attribute's setter stream and recolors the cell from the result. The setter is subscribed on the
 * io scheduler and observed on the Android main thread, where a new EditableEmailCellObserver
 * built for that change updates the box.
 */
package com.lantetix.rf.pages.profile

import android.text.Editable
import android.text.TextWatcher
import com.lantetix.rf.entities.internal.ResPackage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditableEmailCellWatcher(
    private val attribute: ProfileContract.AttributeField<String>,
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.EditableEmailCell,
    private val resPack: ResPackage,
    private val boxColorDefault: Int,
    private val boxColorValid: Int,
    private val boxColorInvalid: Int
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Null text is turned into "" so the setter always receives a string; each onTextChanged
        // call opens a separate subscription.
        attribute.setter(s?.toString() ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                EditableEmailCellObserver(presenter, cell, resPack, s, boxColorDefault, boxColorValid, boxColorInvalid)
            )
    }
}
