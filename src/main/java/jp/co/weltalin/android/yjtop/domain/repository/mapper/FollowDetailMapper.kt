/*
 * Builds a theme's FollowDetail from the result set: the paging counts, the theme detail, the
 * related themes and the contents. Contents go through toFollowFeedContents, which returns null
 * for unknown types, so those are left out. Related themes take their follow state from
 * followState applied to isFollow.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowInfo
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeDetail
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.network.api.json.FollowDetailJson
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A theme's page: the theme (its image credited to the original and the providing site), the
 * related themes and a page of its contents. The update time comes as epoch seconds (text).
 */
class FollowDetailMapper : Function<FollowDetailJson, FollowDetail> {
    override fun apply(json: FollowDetailJson): FollowDetail {
        val set = json.resultSet
        val theme = set.themeDetailJson
        val image = theme.image
        // A missing image gives empty url and name strings for both the original and the providing
        // site. The theme url is passed both as it is, possibly null, and as orEmpty() for the
        // last FollowInfo argument. Update text that is not a number gives 0, the epoch.
        return FollowDetail(
            set.totalResultsAvailable,
            set.firstResultPosition,
            set.totalResultsReturned,
            FollowThemeDetail(
                FollowInfo(theme.id, theme.name, theme.url, image?.url, theme.url.orEmpty()),
                FollowThemeDetail.Image(image?.originalSite?.url.orEmpty(), image?.originalSite?.name.orEmpty()),
                FollowThemeDetail.Image(image?.provideSite?.url.orEmpty(), image?.provideSite?.name.orEmpty()),
                theme.description?.text.orEmpty(),
                theme.isFollow,
                theme.followUserNum,
                Date(TimeUnit.SECONDS.toMillis(theme.updateTime?.toLongOrNull() ?: 0L))
            ),
            ThemeArticleRelated(
                set.relationTheme.orEmpty().map {
                    // Each related theme gets an empty string as its last argument.
                    // ThemeArticleRelated gets 0 and 0 for its two positions, unlike the follow
                    // feed, which passes each interruption's position.
                    ThemeArticleRelated.ThemeRelated(it.imageUrl.orEmpty(), it.id, it.name, followState(it.isFollow), "")
                },
                0,
                0
            ),
            set.result.orEmpty().mapNotNull { toFollowFeedContents(it.content) }
        )
    }
}
