/*
 * Serializable model of one sports game: title, link, sport type, two competing teams, publish
 * time, status and source identifiers.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

/**
 * Follow関連エンティティ のAPI結果構造
 */
data class FollowRelatedEntitySportsGameDetail(
    val title: String,
    val url: String,
    val sportsType: String,
    val team1: FollowRelatedEntitySportsGameDetailTeam,
    val team2: FollowRelatedEntitySportsGameDetailTeam,
    val publishTime: Date,
    val status: String,
    val originalId: String,
    val mediaName: String
) : Serializable {

    companion object {
        /**
         * Fixed version so instances serialized earlier keep deserializing while the fields stay
         * compatible.
         */
        private const val serialVersionUID = 6307376122583009279L
    }

}
