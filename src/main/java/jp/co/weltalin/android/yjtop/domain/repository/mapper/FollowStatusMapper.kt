package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.network.api.json.FollowStatusJson

/**
 * A theme's follower count. The answer does not say whether the user follows it: that comes from
 * which endpoint answered ([isFollowed] is true for the user's own followed theme).
 */
class FollowStatusMapper(private val isFollowed: Boolean) : Function<FollowStatusJson, FollowStatus> {
    override fun apply(json: FollowStatusJson): FollowStatus =
        FollowStatus(json.theme.id, json.followNum, if (isFollowed) FollowState.FOLLOW else FollowState.NOT_FOLLOW)
}
