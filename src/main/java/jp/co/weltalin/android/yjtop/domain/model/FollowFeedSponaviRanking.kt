/*
 * Feed card model carrying one team's ranking. It forwards id, title, url, updateTime and
 * provideSiteName to the FollowFeedContents constructor and keeps followInfo, updateText, teamRank
 * and the nullable originalId and sportsType itself. TeamRank implements Serializable so it can be
 * written along with a serialized card.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

// タイムフィードのID指定のスポーツカードのModel
class FollowFeedSponaviRanking(val followInfo: FollowInfo,
                               id: String,
                               title: String,
                               url: String,
                               updateTime: Date,
                               val updateText: String,
                               provideSiteName: String,
                               val teamRank: TeamRank,
                               val originalId: String?,
                               val sportsType: String?) : FollowFeedContents(id,
        title,
        url,
        updateTime,
        provideSiteName) {

    companion object {
        private const val serialVersionUID = -7950820273821881785L
    }

    /**
     * rank is a plain Int, while image and rankStatusImage may be null; id and name may not be
     * null.
     */
    class TeamRank(val id: String,
                   val name: String,
                   val image: String?,
                   val rank: Int,
                   val rankStatusImage: String?) : Serializable {

        companion object {
            private const val serialVersionUID = -8862064656800462108L
        }
    }
}
