/*
 * Models a sports game entry of the follow-stock feed. The common tracking and display fields go
 * to FollowStockEntry, and the teams, time, status and source details stay on this data class.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

data class FollowStockEntrySportsGameDetail(
    override val fsbucket: String,
    override val fsopti: String,
    override val fsranktp: String,
    override val fsinfo: String,
    override val title: String,
    override val url: String,
    val sportsType: String,
    val team1: FollowStockEntrySportsGameDetailTeam,
    val team2: FollowStockEntrySportsGameDetailTeam,
    val publishTime: Date,
    val status: String,
    val originalId: String,
    val mediaName: String
) : FollowStockEntry(fsbucket, fsopti, fsranktp, fsinfo, title, url), Serializable {
    companion object {
        private const val serialVersionUID = -67L
    }
}
