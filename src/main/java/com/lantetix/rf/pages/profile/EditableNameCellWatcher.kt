/*
 * Watches the name profile cell and, on every text change, feeds the new text to the attribute's
 * setter stream and recolors the cell from its result. The setter runs on the io scheduler and is
 * observed on the Android main thread, where a new EditableNameCellObserver made for that change
 * updates the box.
 */
package com.lantetix.rf.pages.profile

import android.text.Editable
import android.text.TextWatcher
import com.lantetix.rf.entities.internal.ResPackage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditableNameCellWatcher(
    private val attribute: ProfileContract.AttributeField<String>,
    private val presenter: ProfilePresenter,
    private val cell: ProfilePresenter.EditableNameCell,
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
        // Null text is mapped to "" so the setter always gets a string; each onTextChanged call
        // creates its own subscription.
        attribute.setter(s?.toString() ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                EditableNameCellObserver(presenter, cell, resPack, s, boxColorDefault, boxColorValid, boxColorInvalid)
            )
    }
}
