/*
 * Bounds a value to min..max; NaN passes through, since both comparisons fail.
 */
package jp.co.weltalin.android.voice.ui.internal.util

internal object RangeUtils {
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value
}
