/*
 * Holds one team's name, optional image, score and optional sub-score for a sports game entry.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntrySportsGameDetailTeam(
    val name: String,
    val image: FollowStockEntrySportsGameDetailTeamImage?,
    val score: Int,
    val subScore: Int?
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 874775809842970183L
    }
}
