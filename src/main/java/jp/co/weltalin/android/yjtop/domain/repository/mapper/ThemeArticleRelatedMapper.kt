/*
 * Maps the related themes answer; a missing result set or result list gives no themes.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.network.api.json.ThemeArticleRelatedJson

/** The themes related to an article; the answer's first result position places them in the feed. */
class ThemeArticleRelatedMapper : Function<ThemeArticleRelatedJson, ThemeArticleRelated> {
    /**
     * firstResultPosition is passed to two separate constructor slots, so both start at the same
     * value.
     */
    override fun apply(json: ThemeArticleRelatedJson): ThemeArticleRelated = ThemeArticleRelated(
        json.resultSetJson?.resultJsons.orEmpty().map {
            // The state is FOLLOW only for isFollow 1; any other value, such as 0 or 2, is
            // NOT_FOLLOW.
            ThemeArticleRelated.ThemeRelated(
                it.imageUrl.orEmpty(), it.id, it.name, if (it.isFollow == 1) FollowState.FOLLOW else FollowState.NOT_FOLLOW, it.url.orEmpty()
            )
        },
        json.firstResultPosition,
        json.firstResultPosition
    )
}
