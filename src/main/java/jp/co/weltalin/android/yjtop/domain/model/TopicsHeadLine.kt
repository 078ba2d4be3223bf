/*
 * Serializable headline data: per-category lists of headlines, each with an image and share info,
 * plus category names and a timestamp. empty() gives empty lists and a zero timestamp.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class TopicsHeadLine(
        val headLineLists: List<HeadLineList>,
        val categoryList: List<String>,
        val timeStamp: Long
) : Serializable {

    companion object {
        private const val serialVersionUID = 7753933538938107730L

        @JvmStatic
        fun empty(): TopicsHeadLine = TopicsHeadLine(ArrayList(), ArrayList(), 0)
    }

    enum class TopicsType { LIVE, NEW, ORIGINAL, NORMAL }

    class HeadLine(
            val id: String,
            val shannonContentId: String?,
            val title: String,
            val image: Image,
            val sec: String,
            val isNew: Boolean,
            val isLive: Boolean,
            val isOriginal: Boolean,
            val isTrend: Boolean,
            val isPacific: Boolean,
            val slk: String,
            val dateTime: Long,
            val category: String,
            val wideImageUrl: String?,
            val commentCount: Int,
            val commentColor: Int,
            val hasCommentatorComments: Boolean,
            val share: Share
    ) : Serializable {

        companion object {
            private const val serialVersionUID = 2343217740370295339L
        }

        /**
         * Flags are checked in the order live, new, original. A headline that is both live and new
         * reports LIVE, and one with none of the three set reports NORMAL. isTrend and isPacific
         * play no part here.
         */
        val topicsType: TopicsType
            get() {
                return when {
                    this.isLive -> TopicsType.LIVE
                    this.isNew -> TopicsType.NEW
                    this.isOriginal -> TopicsType.ORIGINAL
                    else -> TopicsType.NORMAL
                }
            }

        /**
         * Zero or negative counts both give false.
         */
        val isExistCommentCount: Boolean
            get() = commentCount > 0

        /**
         * True only when the URL is non-null and has at least one character, so null and "" both
         * mean no wide image.
         */
        val isWideImage: Boolean
            get() = !(wideImageUrl == null || wideImageUrl.isEmpty())
    }

    class Image(
            val url: String,
            val width: Int,
            val height: Int
    ) : Serializable {

        companion object {
            private const val serialVersionUID = 2011458876066039004L
        }
    }

    class Share(val url: String, val title: String) : Serializable {

        companion object {
            private const val serialVersionUID = -5234170054395503031L
        }
    }

    /**
     * Gathers one category's headlines with its display name, link data and latest update time.
     */
    class HeadLineList(
            val category: String,
            val categoryName: String,
            val slk: String,
            val url: String,
            val latestUpdateTime: Long,
            val headLines: List<HeadLine>
    ) : Serializable {

        companion object {
            private const val serialVersionUID = 3152629972778403778L
        }
    }
}
