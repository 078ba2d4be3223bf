package jp.co.weltalin.android.weather.feature.common.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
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

/** Whether the context shows the night (dark) theme. */
fun isDarkMode(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

object MathUtils {
    /** The value [fraction] of the way from [start] to [end]. */
    fun lerp(start: Float, end: Float, fraction: Float): Float = start + (end - start) * fraction
}

object DrawableLoader {
    /** A drawable resource, vector ones included. */
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(context, id)
}

/** The color the context's theme gives [attr]. */
@ColorInt
fun Context.attrColor(@AttrRes attr: Int): Int = ThemeUtils.getColor(this, attr)

/** The value [fraction] of the way from this to [end]. */
fun Float.interpolate(end: Float, fraction: Float): Float = MathUtils.lerp(this, end, fraction)
