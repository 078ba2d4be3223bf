/*
 * Holds ranking content as an immutable, serializable value: a TrendRanking wraps an ordered list
 * of sections, and each section carries a title, updated text, read-more URL, custom log map and a
 * list of articles. Each concrete section type fixes the article type it holds, so code that
 * checks a section's class gets a typed article list without casting. The Section and Article
 * interfaces are not Serializable; the whole object graph serializes because every implementation
 * here is, and each one declares its own serialVersionUID.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class TrendRanking(
    val results: List<Section>
) : Serializable {

    /**
     * Only counts sections, so a ranking whose sections all have empty article lists is still
     * valid.
     */
    val isValid: Boolean
        get() = results.isNotEmpty()

    /**
     * Common shape of every section; articles is declared as List<Article> here, and each
     * implementation narrows it, which Kotlin allows because List is covariant.
     */
    interface Section {
        val title: String
        val updatedText: String
        val readMoreUrl: String
        val logCustom: Map<String, String>
        val articles: List<Article>

        data class Search(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article.Search>
        ) : Section, Serializable {
            companion object {
                /**
                 * A fixed version ID keeps serialized data readable while the class shape stays
                 * compatible; changing it makes earlier serialized instances fail with
                 * InvalidClassException.
                 */
                private const val serialVersionUID = -6729624L
            }
        }

        data class Trend(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article.Trend>
        ) : Section, Serializable {
            companion object {
                private const val serialVersionUID = -3268L
            }
        }

        data class News(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article.News>
        ) : Section, Serializable {
            companion object {
                private const val serialVersionUID = -78L
            }
        }

        // Uses the same article type as Video and has the same fields, so callers can tell the two
        // apart only by their class.
        data class PortraitVideo(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article.Video>
        ) : Section, Serializable {
            companion object {
                private const val serialVersionUID = -90026864L
            }
        }

        data class Video(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article.Video>
        ) : Section, Serializable {
            companion object {
                private const val serialVersionUID = -11425L
            }
        }

        // Keeps the base Article type, unlike the other sections, so its list may mix article
        // kinds and each element must be checked by class.
        data class Digest(
            override val title: String,
            override val updatedText: String,
            override val readMoreUrl: String,
            override val logCustom: Map<String, String>,
            override val articles: List<Article>
        ) : Section, Serializable {
            companion object {
                private const val serialVersionUID = -90000025L
            }
        }
    }

    /**
     * Fields every article has; Search adds nothing, while the other variants add an image URL and
     * their own extra data.
     */
    interface Article {
        val text: String
        val linkUrl: String
        val logParams: Map<String, String>

        data class Search(
            override val text: String,
            override val linkUrl: String,
            override val logParams: Map<String, String>
        ) : Article, Serializable {
            companion object {
                private const val serialVersionUID = -117L
            }
        }

        data class Trend(
            override val text: String,
            override val linkUrl: String,
            override val logParams: Map<String, String>,
            val imageUrl: String,
            val isAscending: Boolean,
            val tweetText: String
        ) : Article, Serializable {
            companion object {
                private const val serialVersionUID = -35L
            }
        }

        /**
         * Only News carries extra identifier strings and an optimization flag besides the image
         * URL.
         */
        data class News(
            override val text: String,
            override val linkUrl: String,
            override val logParams: Map<String, String>,
            val imageUrl: String,
            val cp: String,
            val serviceId: String,
            val contentId: String,
            val isOptimizedContent: Boolean
        ) : Article, Serializable {
            companion object {
                private const val serialVersionUID = -128L
            }
        }

        data class Video(
            override val text: String,
            override val linkUrl: String,
            override val logParams: Map<String, String>,
            val imageUrl: String,
            val rt: String,
            val like: String
        ) : Article, Serializable {
            companion object {
                private const val serialVersionUID = -120L
            }
        }
    }

    companion object {
        /**
         * Covers TrendRanking itself; serialVersionUID applies per class, so each nested class
         * needs its own.
         */
        private const val serialVersionUID = -79L
    }
}
