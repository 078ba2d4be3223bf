/*
 * Models a trend search word screen as one immutable, serializable tree: an optional announcement
 * block, an optional live block and a required ranking block. Each nested class implements
 * Serializable with its own pinned serialVersionUID, so the whole tree can be written and read
 * back with Java serialization. Ranking entries carry a RankStatus, which is parsed from its
 * string form through RankStatus.from. empty() builds a placeholder tree with no optional blocks
 * and no ranking entries.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * trendAnnounce and trendLive are nullable so either block can simply be absent, while
 * trendRanking must always exist, which is why empty() still has to build one.
 */
data class TrendSearchWordRanking(
    val trendAnnounce: TrendAnnounce?,
    val trendLive: TrendLive?,
    val trendRanking: TrendRanking
) : Serializable {

    data class TrendAnnounce(
        val cId: Int,
        val announces: List<Announce>
    ) : Serializable {

        data class Announce(
            val title: String,
            val url: String?
        ) : Serializable {

            companion object {
                /**
                 * Pinning the version id keeps already serialized data readable after compatible
                 * edits; changing the value makes Java serialization reject older data with
                 * InvalidClassException.
                 */
                private const val serialVersionUID: Long = -90543989L
            }
        }

        companion object {
            private const val serialVersionUID: Long = -90535329L
        }
    }

    data class TrendLive(
        val word: String,
        val wordAId: Int,
        val chartWord: String,
        val searchUrl: String,
        val title: String?,
        val titleAId: Int?,
        val imageUrl: String?,
        val imageCredit: String?,
        val imageLinkUrl: String?,
        val chart: String?,
        val relatedInfos: List<RelatedInfo>?,
        val balloon: Balloon?,
        val badgeId: Int
    ) : Serializable {

        /**
         * Sealed so that each related item of the live block is one of the variants declared here,
         * each carrying only the fields its kind needs.
         */
        sealed interface RelatedInfo : Serializable {

            data class Text(
                val title: String?,
                val text: String,
                val linkUrl: String,
                val cpName: String?,
                val aId: Int
            ) : RelatedInfo {

                companion object {
                    private const val serialVersionUID: Long = -90000088L
                }
            }

            data class Image(
                val linkUrl: String,
                val cpName: String?,
                val imageUrl: String,
                val aId: Int
            ) : RelatedInfo {

                companion object {
                    private const val serialVersionUID: Long = -90030382L
                }
            }

            data class ShannonArticle(
                val text: String,
                val serviceId: String,
                val contentId: String,
                val cpName: String
            ) : RelatedInfo {

                companion object {
                    private const val serialVersionUID: Long = -90016041L
                }
            }

            /**
             * A data-less singleton variant for related items that fit none of the other shapes;
             * as an object it takes no constructor arguments.
             */
            object Unknown : RelatedInfo {

                private const val serialVersionUID: Long = -534086321L
            }
        }

        data class Balloon(
            val id: String,
            val text: String,
            val viewCount: Int
        ) : Serializable {

            companion object {
                private const val serialVersionUID: Long = -90020927L
            }
        }

        companion object {
            private const val serialVersionUID: Long = -90000088L
        }
    }

    /**
     * Bundles the ranking list with its chart and the two update times, which are plain Long
     * values with no unit fixed here.
     */
    data class TrendRanking(
        val chart: String?,
        val lastUpdateTime: Long,
        val nextUpdateTime: Long,
        val rankings: List<Ranking>
    ) : Serializable {

        data class Ranking(
            val word: String,
            val chartWord: String,
            val searchUrl: String,
            val rankStatus: RankStatus,
            val relatedInfo: RelatedInfo
        ) : Serializable {

            companion object {
                private const val serialVersionUID: Long = -90000096L
            }
        }

        enum class RankStatus(val value: String) {

            NONE("none"),
            SINGLE_ARROW("singleArrow"),
            DOUBLE_ARROW("doubleArrow"),
            NEW("new"),
            UNKNOWN("");

            companion object {
                /**
                 * Matches by the wire string rather than the enum name and falls back to UNKNOWN
                 * instead of throwing, so "doubleArrow" gives DOUBLE_ARROW while an unlisted
                 * string such as "up" gives UNKNOWN.
                 */
                fun from(value: String): RankStatus {
                    return values().find { it.value == value } ?: UNKNOWN
                }
            }
        }

        /**
         * This RelatedInfo belongs to ranking entries and is unrelated to the sealed
         * TrendLive.RelatedInfo; both lists inside it may be null.
         */
        data class RelatedInfo(
            val realTimeResults: List<RealTimeResult>?,
            val newsResult: NewsResult?
        ) : Serializable {

            companion object {
                private const val serialVersionUID: Long = -90000115L
            }
        }

        data class RealTimeResult(
            val text: String,
            val url: String
        ) : Serializable {

            companion object {
                private const val serialVersionUID: Long = -90002277L
            }
        }

        data class NewsResult(
            val title: String,
            val cpName: String,
            val serviceId: String,
            val contentId: String
        ) : Serializable {

            companion object {
                private const val serialVersionUID: Long = -1055714449L
            }
        }

        companion object {
            private const val serialVersionUID: Long = -90000058L
        }
    }

    companion object {
        private const val serialVersionUID: Long = -90007154L

        /**
         * Gives callers a value instead of null: both update times are 0, the chart is null, and
         * the ranking list is empty, so code that reads rankings gets an empty list.
         */
        fun empty(): TrendSearchWordRanking = TrendSearchWordRanking(
            trendAnnounce = null,
            trendLive = null,
            trendRanking = TrendRanking(
                chart = null,
                lastUpdateTime = 0,
                nextUpdateTime = 0,
                rankings = emptyList()
            )
        )
    }
}
