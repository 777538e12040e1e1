/*
 * Checks that both RotatableTextView classes treat a quarter turn as a swap of measured width and
 * height, whether the turn comes from the rotation attribute at creation or is set in code on a
 * view already laid out; laidOut measures each view unbounded and lays it out at that size, so
 * every comparison is between natural sizes.
 */
package com.lantetix.core.utils.widgets

import android.util.AttributeSet
import android.view.View.MeasureSpec
import android.widget.TextView
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class RotatableTextViewTest {
    /**
     * UNSPECIFIED ignores the size part, so each view reports the size its text and rotation ask
     * for.
     */
    private val unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    /** The core's widget and the app's copy of it, each made as a layout or code makes it. */
    private val kinds = listOf<(AttributeSet?) -> TextView>(
        { attrs -> attrs?.let { RotatableTextView(RuntimeEnvironment.getApplication(), it) } ?: RotatableTextView(RuntimeEnvironment.getApplication()) },
        { attrs -> attrs?.let { com.lantetix.rf.utils.widgets.RotatableTextView(RuntimeEnvironment.getApplication(), it) }
            ?: com.lantetix.rf.utils.widgets.RotatableTextView(RuntimeEnvironment.getApplication()) })

    private fun laidOut(view: TextView) = view.apply {
        if (text.isEmpty()) text = "Hold the phone up"
        measure(unbounded, unbounded)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    @Test
    fun aQuarterTurnFromTheLayoutOrFromCodeTurnsTheTextAndSwapsItsSize() = kinds.forEach { make ->
        val flat = laidOut(make(null))
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.rotation, "90").build()
        val fromLayout = laidOut(make(attrs))
        // A flat view of 300 by 40 must come out 40 by 300 from the layout.
        assertEquals(flat.measuredWidth to flat.measuredHeight, fromLayout.measuredHeight to fromLayout.measuredWidth)

        flat.rotation = 90f
        // Setting rotation alone must ask for a new layout, or a parent would keep the old size.
        assertTrue(flat.isLayoutRequested)
        laidOut(flat)
        assertEquals(fromLayout.measuredWidth to fromLayout.measuredHeight, flat.measuredWidth to flat.measuredHeight)
    }
}
