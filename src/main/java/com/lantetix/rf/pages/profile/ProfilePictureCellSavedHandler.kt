/*
 * Handles a finished picture save: it dismisses the dialog in the shared reference, if one is set,
 * and then has the cell retrieve the image for the attribute. The Boolean result is not read.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.BioIdentity
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ProfilePictureCellSavedHandler(
    private val dialog: Ref.ObjectRef<RxDialog?>,
    private val cell: ProfilePresenter.ProfilePictureCell,
    private val attribute: ProfileContract.AttributeField<BioIdentity>,
) : Lambda<Unit>(1), Function1<Boolean?, Unit> {

    override fun invoke(result: Boolean?) {
        dialog.element?.dismiss()
        cell.retrieveImage(attribute)
    }
}
