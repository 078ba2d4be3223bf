/*
 * Defines the states a trend ranking view can be in: loading, error with reload and search
 * callbacks, or success carrying optional announcements, an optional live section and the ranking.
 * Every user action travels back out as a lambda stored in the state, so the UI invokes these
 * lambdas instead of owning any logic. The ranking's time-based texts come from epoch-second
 * fields plus the system clock and are recomputed on each read, so two reads can differ.
 */
package jp.co.weltalin.android.yjtop.trend

import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.weltalin.android.yjtop.common.ui.ResourceText
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import kotlin.time.DurationUnit
import kotlin.time.toDuration

sealed interface TrendRankingUiState {

    /**
     * Carries no data, so one shared instance serves every loading state.
     */
    object LoadingState : TrendRankingUiState

    data class Error(
        val errorUiState: ResourceText,

        val reload: () -> Unit,
        val openSearch: () -> Unit
    ) : TrendRankingUiState

    data class Success(
        val trendAnnounceUiState: TrendAnnounceUiState?,
        val trendLiveUiState: TrendLiveUiState?,
        val rankingUiState: RankingUiState,
        val openSearch: () -> Unit
    ) : TrendRankingUiState {

        /**
         * Announcements alone, or a chart-less ranking with only search words, do not count as
         * content.
         */
        fun hasContent(): Boolean {
            return trendLiveUiState != null || rankingUiState.chart != null
        }
    }

    data class TrendAnnounceUiState(
        val cId: Int,
        val announces: List<Announce>,
    ) {

        sealed class Announce {

            data class Text(
                val title: String,
            ) : Announce()

            data class Link(
                val title: String,
                val url: String,

                val openLink: (String) -> Unit
            ) : Announce()
        }
    }


    data class TrendLiveUiState(
        val word: String,
        val wordAId: Int,
        val searchUrl: String,
        val openSearchResult: (Boolean, Int?) -> Unit,

        val title: String?,
        val titleAId: Int?,
        val imageUrl: String?,
        val imageCredit: String?,
        val imageLinkUrl: String?,
        val openImageLink: (String) -> Unit,

        val chartWord: String,
        val chart: String?,
        val relatedInfos: List<LiveItem>?,
    ) {
        sealed interface LiveItem {
            data class Text(
                val openRelatedInfo: (TrendUiEvent) -> Unit,
                val event: TrendUiEvent,

                val title: String?,
                val text: String,
                val cpName: String?,
                val aId: Int?,
                val url: String? = null,
                val contentId: String? = null,
                val serviceId: String? = null,
            ) : LiveItem {

                // 1 when both title and cpName are present, otherwise 2
                val displayType: Int
                    get() = when {
                        title != null && cpName != null -> 1
                        else -> 2
                    }
            }

            data class Image(
                val openRelatedInfo: (TrendUiEvent) -> Unit,
                val event: TrendUiEvent,

                val cpName: String?,
                val imageUrl: String,
                val aId: Int,
                val url: String,
            ) : LiveItem
        }
    }

    data class RankingUiState(
        val chart: String?,
        private val lastUpdateTimeSeconds: Long,
        private val nextUpdateTimeSeconds: Long,
        val updateClicked: () -> Unit,
        val searchWords: List<SearchWord>,
        val helpLink: HelpLink,
    ) {

        /**
         * This getter reads the clock on every access. Because it sits in the class body, it is
         * not part of the data class's equals or copy.
         */
        val currentTimeMillis get() = System.currentTimeMillis()

        /**
         * Seconds are converted to milliseconds for the formatter, which uses the device's default
         * time zone. The Japan locale applies only to formatting, and the fixed suffix is
         * appended.
         */
        val lastUpdateTimeText: String
            get() = lastUpdateTimeSeconds.run {
                "${SimpleDateFormat("HH:mm", Locale.JAPAN).format(this * 1000)}更新"
            }

        /**
         * The value is a lambda, so each call measures again against the current clock instead of
         * fixing the text when the state is built. For example, 90,500 ms remaining gives whole
         * minutes 1 and whole seconds 90 % 60 = 30, so "1:30". A past update time clamps to
         * "0:00". Minutes are not capped, so 3,700 s shows "61:40".
         */
        val remainingTimeDisplayText: () -> String
            get() = {
                currentTimeMillis.let { currentTimeMillis ->
                    (nextUpdateTimeSeconds * 1000 - currentTimeMillis)
                        .coerceAtLeast(0L)
                        .toDuration(DurationUnit.MILLISECONDS)
                }.run {
                    "%d:%02d".format(inWholeMinutes, inWholeSeconds % 60)
                }
            }

        val updateAvailable: () -> Boolean
            get() = {
                currentTimeMillis.let {
                    // The comparison is inclusive, so this turns true at the same instant the
                    // remaining-time text reaches "0:00".
                    it >= nextUpdateTimeSeconds * 1000
                }
            }

        data class RelatedInfo(
            val realTimeResults: List<RealTimeResult>?,
            val newsResult: NewsResult?,
        ) {

            fun hasContent(): Boolean {
                // An empty real-time list counts the same as a null one. A news result alone is
                // enough.
                return !realTimeResults.isNullOrEmpty() || newsResult != null
            }
        }

        data class RealTimeResult(
            val displayText: String,
            val text: String,
            val url: String,

            val openRealTimeSearch: (String) -> Unit,
        )

        data class NewsResult(
            val title: String,
            val cpName: String,
            val contentId: String,
            val serviceId: String,

            val openNews: (
                contentId: String,
                serviceId: String,
                from: TrendUiEvent.NavigateToShannonArticleDetail.From,
            ) -> Unit,
        )

        data class HelpLink(
            val url: String,
            val openLink: (String) -> Unit
        )

        data class SearchWord(
            val rank: Int,
            val word: String,
            val chartWord: String,
            val searchUrl: String,
            val rankStatus: TrendSearchWordRanking.TrendRanking.RankStatus,
            val relatedInfo: RelatedInfo,

            val openSearchResult: (Boolean, Int) -> Unit,
        )
    }

    companion object {
        /**
         * Returns the singleton instead of creating a new object.
         */
        fun loading(): LoadingState = LoadingState
    }
}
