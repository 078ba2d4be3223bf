package jp.co.weltalin.android.weather.feature.common.ui

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ThemeUtils {
    /** The color the context's theme gives [attr]. */
    @ColorInt
    fun getColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}

object MathUtils {
    /** The value [fraction] of the way from [start] to [stop]. */
    fun lerp(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction
}
