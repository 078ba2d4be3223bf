/*
 * Feed card model listing game results. The shared fields go to the FollowFeedContents
 * constructor. pickups holds Teams entries, each pairing two Team values with a gameStatus string,
 * and the type allows an empty list.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

// タイムフィードのID指定のスポーツカードのModel
class FollowFeedSponaviResults(val followInfo: FollowInfo,
                               id: String,
                               title: String,
                               url: String,
                               updateTime: Date,
                               provideSiteName: String,
                               val pickups: List<Teams>,
                               val text: String,
                               val originalId: String?,
                               val sportsType: String?) : FollowFeedContents(id,
        title,
        url,
        updateTime,
        provideSiteName) {

    companion object {
        private const val serialVersionUID = -7928366264347899797L
    }

    class Teams(val gameStatus: String,
                val team1: Team,
                val team2: Team) : Serializable {

        companion object {
            private const val serialVersionUID = 1451494661601926241L
        }
    }

    /**
     * score is a required String, not a number, and id, image and subScore may be null. This class
     * is separate from FollowFeedSponaviScore.Team even though the fields match, so the two are
     * not interchangeable.
     */
    class Team(val id: String?,
               val name: String,
               val image: String?,
               val score: String,
               val subScore: String?) : Serializable {

        companion object {
            private const val serialVersionUID = -89499513733122558L
        }
    }
}
