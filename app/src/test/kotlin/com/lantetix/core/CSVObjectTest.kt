/*
 * Checks that CSVObject.merge keeps only the columns both objects share, in the receiver's order,
 * and that merging with CSVObject("x") yields size 0.
 */
package com.lantetix.core

import com.lantetix.core.entities.internal.CSVObject
import org.junit.Assert.assertEquals
import org.junit.Test

class CSVObjectTest {
    @Test
    fun mergeKeepsSharedColumnsInThisOrder() {
        val a = CSVObject(listOf("a", "b", "c"), listOf(listOf(1, 2, 3)))
        val b = CSVObject(listOf("c", "a"), listOf(listOf(30, 10)))
        val merged = a.merge(b)
        assertEquals(listOf("a", "c"), merged.tags)
        assertEquals(listOf(1, 3), merged.firstOrNull)
        // b's row is reordered into a's column order: a=10 and c=30 give [10, 30].
        assertEquals(listOf(10, 30), merged.lastOrNull)
        assertEquals(0, a.merge(CSVObject("x")).size)
    }
}
