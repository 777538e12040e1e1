package com.lantetix.core.utils.widgets

import android.view.View.MeasureSpec
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class RotatableTextViewTest {
    private val unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    private fun laidOut(view: RotatableTextView) = view.apply {
        if (text.isEmpty()) text = "Hold the phone up"
        measure(unbounded, unbounded)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    @Test
    fun aQuarterTurnFromTheLayoutOrFromCodeTurnsTheTextAndSwapsItsSize() {
        val flat = laidOut(RotatableTextView(RuntimeEnvironment.getApplication()))
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.rotation, "90").build()
        val fromLayout = laidOut(RotatableTextView(RuntimeEnvironment.getApplication(), attrs))
        assertEquals(flat.measuredWidth to flat.measuredHeight, fromLayout.measuredHeight to fromLayout.measuredWidth)

        flat.rotation = 90f
        assertTrue(flat.isLayoutRequested)
        laidOut(flat)
        assertEquals(fromLayout.measuredWidth to fromLayout.measuredHeight, flat.measuredWidth to flat.measuredHeight)
    }
}
