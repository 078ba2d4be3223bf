package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker

/** Which screen a follow article opens: the article screen when it carries its content id (Shannon), else its page. */
object FollowArticleChecker {
    @JvmStatic
    fun hasShannonParam(article: FollowFeedArticle): Boolean = article.shannonParam?.isShannon == true
}

fun isShannon(article: FollowFeedArticle): Boolean = FollowArticleChecker.hasShannonParam(article)

/** An optimized article of a valid service opens the article detail screen. */
fun isArticleDetail(article: FollowFeedArticle): Boolean =
    isShannon(article) && article.shannonParam.isOptimized && OptimizedContentChecker.isValidServiceId(article.shannonParam.serviceId)

/** Any other article with a content id opens the article screen by content and service. */
fun isPacific(article: FollowFeedArticle): Boolean = isShannon(article) && article.shannonParam.serviceId.isNotEmpty()
