/*
 * Creates a new AppCompatTextView for the given context, as a function object that view-building
 * code can take.
 */
package com.lantetix.rf.pages.main

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import kotlin.jvm.functions.Function1

internal object TextViewFactory : Function1<Context, AppCompatTextView>{
    override fun invoke(it: Context): AppCompatTextView = AppCompatTextView(it)
}
