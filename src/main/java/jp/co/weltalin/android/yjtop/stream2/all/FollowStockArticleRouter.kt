package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker

/** Which screen a follow card's article opens: the optimized article, the article screen, or (neither) its page. */
object FollowStockArticleRouter {
    fun isOptimized(article: FollowStockEntryArticle): Boolean =
        article.isOptimizedContent && OptimizedContentChecker.isValidServiceId(article.serviceId)

    fun isDetail(article: FollowStockEntryArticle): Boolean = article.contentId.isNotEmpty() && article.serviceId.isNotEmpty()
}
