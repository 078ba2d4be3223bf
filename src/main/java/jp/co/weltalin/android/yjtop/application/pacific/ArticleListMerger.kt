package jp.co.weltalin.android.yjtop.application.pacific

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated

/**
 * The article screens' list under an article: linked articles, ads, service promotions and the related
 * theme block interleaved by [LinkedContentsSorter]; the mmon ad, when there is one, ends the list.
 * [isTopics] is taken as the caller passes it; nothing in the tree says what it changes.
 */
object ArticleListMerger {

    @Suppress("UNUSED_PARAMETER")
    fun merge(
        articles: List<QuriosityArticle>,
        extras: List<LinkedContents.Extra>,
        ads: List<AdData>,
        themeArticleRelated: ThemeArticleRelated,
        mmonAd: Any?,
        isTopics: Boolean
    ): List<Any> {
        val merged: MutableList<Any> = LinkedContentsSorter.mergeContents(articles, extras, ads.map { it.data }, themeArticleRelated)
        if (mmonAd != null) merged.add(mmonAd)
        return merged
    }
}
