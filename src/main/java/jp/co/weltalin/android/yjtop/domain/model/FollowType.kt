/*
 * Base type for followable items, holding the shared image URL, id, name, follow state and search
 * URL. Subclasses supply fromFollowState to produce a copy with a new state.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

abstract class FollowType(
        val imageUrl: String,
        val id: String,
        val name: String,
        private val followState: FollowState,
        val searchThemeDetailUrl: String): Serializable {

    abstract fun fromFollowState(followState: FollowState): FollowType

    /**
     * followState is private, so this is the only read of it; any state other than FOLLOW yields
     * false.
     */
    val isFollow: Boolean
        get() = followState == FollowState.FOLLOW

    companion object {
        private const val serialVersionUID: Long = -3539247508884150194
    }
}
