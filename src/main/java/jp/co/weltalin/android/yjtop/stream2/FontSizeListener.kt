package jp.co.weltalin.android.yjtop.stream2

import jp.co.weltalin.android.yjtop.domain.model.FontSizeType

/** A feed item holder whose text follows the font-size setting. */
interface FontSizeListener {
    fun setFontSize(type: FontSizeType, isTablet: Boolean)
}
