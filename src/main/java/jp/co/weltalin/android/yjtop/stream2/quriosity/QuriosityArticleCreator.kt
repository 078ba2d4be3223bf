package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType

/** Prepares the articles of a list answer for the list. */
class QuriosityArticleCreator {

    /**
     * Leaves out the video articles whose player this app has not (an unknown player type); on a large
     * screen also the videos that only play automatically in the narrow list.
     */
    fun excludeUnsupportedVideo(articles: List<QuriosityArticle>, isLargeScreen: Boolean): List<QuriosityArticle> =
        articles.filter { article ->
            val video = article.video
            !article.isVideo || (video != null && video.playerType != VideoPlayerType.UNKNOWN && !(isLargeScreen && video.isAutoPlay))
        }

    /** Leaves out the contents the user marked "not interested". */
    fun <T : QuriosityItem> excludeDislikeItems(articles: List<T>): List<T> {
        val disliked = DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds().toSet()
        return articles.filter { it.contentId !in disliked }
    }

    /** Leaves out the video articles (a device that plays no in-feed video). */
    fun excludeVideoArticles(articles: List<QuriosityArticle>): List<QuriosityArticle> = articles.filter { !it.isVideo }

    /** Leaves out the articles already shown in [shown] and repeats within [articles] (same content id). */
    fun excludeDuplicate(articles: List<QuriosityArticle>, shown: List<QuriosityArticle>): List<QuriosityArticle> {
        val ids = shown.mapTo(mutableSetOf()) { it.contentId }
        return articles.filter { ids.add(it.contentId) }
    }
}
