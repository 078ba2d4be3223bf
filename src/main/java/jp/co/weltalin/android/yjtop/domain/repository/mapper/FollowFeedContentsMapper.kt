/*
 * Shared conversions for follow contents. toFollowFeedContents dispatches on the JSON subtype with
 * when, and each branch builds its model using followInfo for the theme and date for the update
 * time. Score and results teams are filled by scoreTeam and resultsTeam. Missing texts mostly
 * become empty strings and missing blocks become EMPTY_INSTANCE values. A Ranking without teamRank
 * returns null, the same as any unknown subtype, so callers using mapNotNull drop it.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedContents
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore
import jp.co.weltalin.android.yjtop.domain.model.FollowInfo
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.network.api.json.FollowFeedContentsJson
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One content of the follow feed or a theme's page: an article, or a sports score, results list or
 * team ranking. Update times come as epoch seconds (text). A content of another type is dropped.
 */
internal fun toFollowFeedContents(json: FollowFeedContentsJson.ContentsJson): FollowFeedContents? = when (json) {
    is FollowFeedContentsJson.Article -> FollowFeedArticle(
        followInfo(json.theme), json.id, json.title, json.url, date(json.updateTime), json.provideSiteName.orEmpty(),
        json.thumbnailUrl.orEmpty(),
        FollowFeedArticle.Media(
            json.media?.let { FollowFeedArticle.Media.MediaType.of(it.type) } ?: FollowFeedArticle.Media.MediaType.UNKNOWN,
            json.media?.url.orEmpty()
        ),
        json.bgImage?.let { FollowFeedArticle.BgImage(it.url.orEmpty(), it.width, it.height) } ?: FollowFeedArticle.BgImage.EMPTY_INSTANCE,
        json.additionalUlt?.params?.let { FollowFeedArticle.AdditionalUlt(it) } ?: FollowFeedArticle.AdditionalUlt.EMPTY_INSTANCE,
        json.isOptimizedContent, json.serviceId.orEmpty(), json.contentId.orEmpty(), ShannonContentType.of(json.contentType),
        json.video?.let { FollowFeedArticle.Video(it.duration, it.platform.orEmpty()) } ?: FollowFeedArticle.Video.EMPTY_INSTANCE
    )
    is FollowFeedContentsJson.Score -> FollowFeedSponaviScore(
        followInfo(json.theme), json.id, json.title, json.url, date(json.updateTime), json.provideSiteName.orEmpty(),
        json.gameStatus.orEmpty(), scoreTeam(json.team1), scoreTeam(json.team2), json.originalId, json.sportsType
    )
    is FollowFeedContentsJson.GameList -> FollowFeedSponaviResults(
        followInfo(json.theme), json.id, json.title, json.url, date(json.updateTime), json.provideSiteName.orEmpty(),
        json.pickUps.orEmpty().map {
            // Each pick-up becomes a Teams entry with its game status, or an empty status, and its
            // two teams. A missing pickUps list gives no teams.
            FollowFeedSponaviResults.Teams(it.gameStatus.orEmpty(), resultsTeam(it.team1), resultsTeam(it.team2))
        },
        json.text.orEmpty(), json.originalId, json.sportsType
    )
    is FollowFeedContentsJson.Ranking -> json.teamRank?.let { rank ->
        FollowFeedSponaviRanking(
            followInfo(json.theme), json.id, json.title, json.url, date(json.updateTime), json.updateText.orEmpty(),
            json.provideSiteName.orEmpty(),
            FollowFeedSponaviRanking.TeamRank(rank.id.orEmpty(), rank.name.orEmpty(), rank.image, rank.rank, rank.rankStatusImage),
            json.originalId, json.sportsType
        )
    }
    else -> null
}

/** The theme a content belongs to; no theme is [FollowInfo.empty]. */
internal fun followInfo(theme: FollowFeedContentsJson.Theme?): FollowInfo =
    theme?.let { FollowInfo(it.id, it.name, it.url, it.imageUrl, it.url.orEmpty()) } ?: FollowInfo.empty()

/**
 * A null team still yields a Team: the id, image and subScore are null, and the name and score are
 * empty.
 */
private fun scoreTeam(json: FollowFeedContentsJson.Team?) =
    FollowFeedSponaviScore.Team(json?.id, json?.name.orEmpty(), json?.image, json?.score.orEmpty(), json?.subScore)

/**
 * Has the same shape as scoreTeam but builds the results model's Team.
 */
private fun resultsTeam(json: FollowFeedContentsJson.Team?) =
    FollowFeedSponaviResults.Team(json?.id, json?.name.orEmpty(), json?.image, json?.score.orEmpty(), json?.subScore)

/**
 * Converts seconds text to a Date: "90" becomes 90000 ms after the epoch. Null, or text that is
 * not a number such as "abc", gives 0, the epoch itself. TimeUnit caps very large values at
 * Long.MAX_VALUE instead of overflowing.
 */
private fun date(seconds: String?): Date = Date(TimeUnit.SECONDS.toMillis(seconds?.toLongOrNull() ?: 0L))
