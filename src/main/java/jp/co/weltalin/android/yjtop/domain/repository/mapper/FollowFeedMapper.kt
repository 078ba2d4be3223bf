package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowFeed
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.network.api.json.FollowFeedJson

/**
 * A page of the follow feed: the contents, and the theme suggestions to put between them (each
 * at its position). No result is an empty page.
 */
class FollowFeedMapper : Function<FollowFeedJson, FollowFeed> {
    override fun apply(json: FollowFeedJson): FollowFeed {
        val set = json.resultSet
        val feed = set.followFeed
        return FollowFeed(
            set.totalResultsAvailable,
            set.firstResultPosition,
            set.totalResultsReturned,
            set.isFollowing,
            feed?.interruptions.orEmpty().map { interruption ->
                ThemeArticleRelated(
                    interruption.theme.orEmpty().map {
                        ThemeArticleRelated.ThemeRelated(it.imageUrl.orEmpty(), it.id, it.name, followState(it.isFollow), "")
                    },
                    interruption.position,
                    interruption.position
                )
            },
            feed?.contents.orEmpty().mapNotNull { toFollowFeedContents(it.content) }.toMutableList<Any>(),
            set.appeal?.contents.orEmpty()
        )
    }
}
