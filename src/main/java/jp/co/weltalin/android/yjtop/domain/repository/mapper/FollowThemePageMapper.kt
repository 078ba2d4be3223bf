/*
 * Maps one page of the followed-themes list to FollowThemeList. It copies the paging counts and
 * turns each result into a FollowTheme. The two followState helpers are internal so the other
 * mappers in this package can share them.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.FollowTheme
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.network.api.json.FollowListJson

/** A page of the themes the user follows (IsFollow 1 is followed). */
class FollowThemePageMapper : Function<FollowListJson, FollowThemeList> {
    /**
     * Results keep their order. The last field of each theme is always an empty string.
     */
    override fun apply(json: FollowListJson): FollowThemeList = json.resultSetJson.let { set ->
        FollowThemeList(
            set.totalResultsAvailable, set.firstResultPosition, set.totalResultsReturned,
            set.resultJsons.map { FollowTheme(it.id, it.name, it.imageUrl, it.updateTime, followState(it.isFollow), it.followUserNum, "") }
        )
    }
}

/**
 * Only exactly 1 maps to FOLLOW; 0, 2 or -1 all give NOT_FOLLOW.
 */
internal fun followState(isFollow: Int): FollowState = followState(isFollow == 1)

/**
 * true gives FOLLOW and false gives NOT_FOLLOW; there is no third state.
 */
internal fun followState(isFollow: Boolean): FollowState = if (isFollow) FollowState.FOLLOW else FollowState.NOT_FOLLOW
