/*
 * Builds a new AppCompatImageView for the given context, with no image or params.
 */
package com.lantetix.rf.pages.profile

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

internal object FirstSaveImageViewFactory : (Context) -> AppCompatImageView
{
    override fun invoke(context: Context) = AppCompatImageView(context)
}
