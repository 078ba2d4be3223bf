/*
 * One team in a sports game: its name, an optional image, its score and an optional secondary
 * score.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntitySportsGameDetailTeam(
    val name: String,
    val image: FollowRelatedEntitySportsGameDetailTeamImage?,
    val score: Int,
    val subScore: Int?
) : Serializable {

    companion object {
        private const val serialVersionUID = -439231699915704563L
    }
}
