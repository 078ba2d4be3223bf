package jp.co.weltalin.android.weather.feature.common.ui

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A fragment's binding, set when its view (or dialog content) is made; reading it before then fails. */
fun <T : ViewBinding> Fragment.viewBinding(): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        checkNotNull(binding) { "${property.name} is read before it is set" }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}

object ThemeUtils {
    /** The color the context's theme gives [attr]. */
    @ColorInt
    fun getColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
