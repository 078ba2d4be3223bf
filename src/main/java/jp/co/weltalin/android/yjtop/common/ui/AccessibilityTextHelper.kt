package jp.co.weltalin.android.yjtop.common.ui

import android.util.TypedValue
import android.widget.TextView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

/**
 * Sizes a text from its dimension resource and the font size setting (the app's own setting counts only while the
 * system's font scale is the default one, which already scales the dimension otherwise).
 */
class AccessibilityTextHelper {

    fun setFontSize(dimenRes: Int, textView: TextView) {
        val registry = DomainRegistry.getInstance()
        val type = if (textView.resources.configuration.fontScale == 1f) registry.preferenceRepositories.setting().getFontSizeType() else FontSizeType.DEFAULT
        val size = textView.resources.getDimension(dimenRes) * type.getScale(registry.screenSizeService.isTablet())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun applyTextSize(dimenRes: Int, textView: TextView) = setFontSize(dimenRes, textView)
}
