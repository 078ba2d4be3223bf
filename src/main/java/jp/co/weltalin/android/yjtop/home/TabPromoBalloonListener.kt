package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/** The host of the tab promotion balloon: a tap on the balloon opens its tab. */
interface TabPromoBalloonListener {
    fun onTabPromoBalloonClicked(category: StreamCategory)
}
