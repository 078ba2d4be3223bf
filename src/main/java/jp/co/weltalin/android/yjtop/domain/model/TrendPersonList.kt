/*
 * Groups trend person articles with their last update time; the outer list and each article
 * implement Serializable with fixed serial version IDs.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * トレンド人物情報
 */
class TrendPersonList(val lastUpdateTime: String, val results: List<Article>) : Serializable {

    /**
     * Only the image URL may be null; text and search URL are non-null.
     */
    data class Article(val text: String, val searchUrl: String, val imageUrl: String?) : Serializable {
        companion object {
            private const val serialVersionUID = -1640559863L
        }
    }

    companion object {
        private const val serialVersionUID = -5745855L
    }
}
