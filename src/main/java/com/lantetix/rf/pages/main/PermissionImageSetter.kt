/*
 * Assigns the permission illustration drawable resource to whichever image view it is invoked
 * with.
 */
package com.lantetix.rf.pages.main

import androidx.appcompat.widget.AppCompatImageView
import com.lantetix.rf.R
import kotlin.jvm.functions.Function1

internal object PermissionImageSetter : Function1<AppCompatImageView, Unit> {
    override fun invoke(it: AppCompatImageView) {
        it.setImageResource(R.drawable.img_permission)
    }
}
