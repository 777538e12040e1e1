/*
 * Maps a BioIdentity to the Boolean ObservableSource returned by the attribute's setter, so the
 * save can be chained into an Rx stream.
 */
package com.lantetix.rf.pages.profile

import com.lantetix.core.entities.user.BioIdentity
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class ProfilePictureCellSaver(
    private val attribute: ProfileContract.AttributeField<BioIdentity>,
) : Lambda<ObservableSource<out Boolean>>(1), Function1<BioIdentity, ObservableSource<out Boolean>> {

    override fun invoke(it: BioIdentity): ObservableSource<out Boolean> {
        // What the save does and emits depends entirely on the setter.
        return attribute.setter.invoke(it)
    }
}
