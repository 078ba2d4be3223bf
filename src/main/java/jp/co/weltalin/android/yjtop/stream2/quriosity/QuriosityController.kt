package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle

/** Loads a quriosity tab's stream into its [QuriosityView2] ([QuriosityPresenter]). */
interface QuriosityController {
    fun load(forceRefresh: Boolean)
    fun loadNextPage()
    fun onArticleClick(sec: String, article: QuriosityArticle)
    fun logArticleLongPress(sec: String, article: QuriosityArticle)
    fun onResume()
    fun onPause()
    fun dispose()
}
