/*
 * Checks that zipWithNextFirstPreviousAsNull passes each value with its predecessor and null for
 * the first, so 1−0, 3−1 and 6−3 give 1, 2 and 3.
 */
package jp.co.weltalin.android.weather.tool.util.extension

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FlowExtensionsTest {

    @Test
    fun eachValueIsPairedWithTheOneBeforeAndTheFirstWithNull() = runBlocking {
        val steps = flowOf(1, 3, 6).zipWithNextFirstPreviousAsNull { previous, value -> value - (previous ?: 0) }.toList()
        assertEquals(listOf(1, 2, 3), steps)
    }
}
