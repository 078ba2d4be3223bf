package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.view.View

/** Who hears of the taps on a list's article rows ([QuriosityArticleItem]). */
interface QuriosityListener {
    fun onArticleClick(item: QuriosityArticleItem)
    /** The row's long press: its menu. */
    fun onArticleRemoved(item: QuriosityArticleItem)
    /** The row is shown: its impression is for [view]. */
    fun bindArticleMenu(item: QuriosityArticleItem, view: View)
}

/** Who hears of the taps on a list's digest (concept) rows ([QuriosityConceptItem]). */
interface QuriosityAdapterHost {
    fun onConceptClick(item: QuriosityConceptItem)
    fun onConceptRemoved(item: QuriosityConceptItem)
    fun bindConceptMenu(item: QuriosityConceptItem, view: View)
}
