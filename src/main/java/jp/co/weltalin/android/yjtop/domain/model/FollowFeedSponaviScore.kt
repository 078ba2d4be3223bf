/*
 * Feed card model for a single game. The shared fields go to the FollowFeedContents constructor.
 * The card holds gameStatus and exactly two Team values directly rather than a list, and
 * originalId and sportsType may be null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

// タイムフィードのID指定のスポーツカードのModel
// 個別試合用で利用
class FollowFeedSponaviScore(val followInfo: FollowInfo,
                             id: String,
                             title: String,
                             url: String,
                             updateTime: Date,
                             provideSiteName: String,
                             val gameStatus: String,
                             val team1: Team,
                             val team2: Team,
                             val originalId: String?,
                             val sportsType: String?) : FollowFeedContents(id,
        title,
        url,
        updateTime,
        provideSiteName) {

    companion object {
        private const val serialVersionUID = -319446704696328634L
    }

    /**
     * Has the same fields as FollowFeedSponaviResults.Team, but it is its own type with its own
     * serialVersionUID, so values cannot be passed between the two.
     */
    class Team(val id: String?,
               val name: String,
               val image: String?,
               val score: String,
               val subScore: String?) : Serializable {

        companion object {
            private const val serialVersionUID = -3973150077960198757L
        }
    }
}
