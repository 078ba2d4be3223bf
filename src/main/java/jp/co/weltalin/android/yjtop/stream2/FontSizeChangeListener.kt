package jp.co.weltalin.android.yjtop.stream2

import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

/** A feed item whose text follows the font-size setting. */
interface FontSizeChangeListener {
    fun applyFontSize(type: FontSizeType, isTablet: Boolean)
}
