/*
 * Sets the checkmark-in-circle drawable on the given image view, replacing whatever image it
 * showed before.
 */
package com.lantetix.rf.pages.profile

import androidx.appcompat.widget.AppCompatImageView
import com.lantetix.rf.R

internal object FirstSaveCheckmarkSetter : (AppCompatImageView) -> Unit
{
    override fun invoke(imageView: AppCompatImageView)
    {
        imageView.setImageResource(R.drawable.ic_checkmark_in_circle)
    }
}
