/*
 * Team image holder; the url is nullable on its own, apart from the team's nullable image.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntitySportsGameDetailTeamImage(
    val url: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 6400599516968499690L
    }
}
