/*
 * Creates a new AppCompatImageView for the given context, as a function object that view-building
 * code can take.
 */
package com.lantetix.rf.pages.main

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import kotlin.jvm.functions.Function1

internal object ImageViewFactory : Function1<Context, AppCompatImageView>{
    override fun invoke(it: Context): AppCompatImageView = AppCompatImageView(it)
}
