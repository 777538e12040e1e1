/*
 * Builds a new AppCompatTextView for the given context, with no text or params.
 */
package com.lantetix.rf.pages.profile

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

internal object FirstSaveTextViewFactory : (Context) -> AppCompatTextView
{
    override fun invoke(context: Context) = AppCompatTextView(context)
}
