/*
 * Models a followable theme on top of FollowType, adding an update-time string and a follower
 * count. A follow-state change goes through fromFollowState, which builds a new FollowTheme
 * instead of mutating this one.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.util.FollowNumberFormatter

class FollowTheme(
        id: String,
        name: String,
        imageUrl: String,
        val updateTime: String,
        followState: FollowState,
        val followUserNum: Int,
        searchThemeDetailUrl: String) : FollowType(imageUrl, id, name, followState, searchThemeDetailUrl), Serializable {

    /**
     * Copies every field into a new instance, with only followState changed; callers must keep the
     * returned object to see the new state.
     */
    override fun fromFollowState(followState: FollowState): FollowTheme {
        return FollowTheme(
                this.id, this.name, this.imageUrl, this.updateTime,
                followState, this.followUserNum, this.searchThemeDetailUrl)
    }

    /**
     * Recomputed by FollowNumberFormatter.format2 on every read; nothing is cached.
     */
    val formattedFollowUserNum: String
        get() = FollowNumberFormatter.format2(followUserNum)

    companion object {
        private const val serialVersionUID: Long = -8995402578677764516
    }
}
