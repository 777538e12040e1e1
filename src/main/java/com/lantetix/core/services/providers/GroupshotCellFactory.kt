/*
 * Builds a square cell for group shot lists: a FrameLayout holding one center-cropped image view,
 * which GroupshotCellBinder later finds at child index 0.
 */
package com.lantetix.core.services.providers

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

internal class GroupshotCellFactory(
    private val activity: AppCompatActivity,
    private val side: Int,
    private val margin: Int
) : (ViewGroup) -> FrameLayout {

    override fun invoke(parent: ViewGroup): FrameLayout = FrameLayout(activity).apply {
        val imageView = AppCompatImageView(activity).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        // The image is side pixels square, with margin pixels on every edge. For example, side 100
        // and margin 4 take 108 pixels per axis.
        val params = RecyclerView.LayoutParams(side, side)
        params.setMargins(margin, margin, margin, margin)
        addView(imageView, params)
    }
}
