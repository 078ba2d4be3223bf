/*
 * Turns the follow-stock answer into the FollowStock model. apply builds the entity list, and
 * toEntry picks each card's entry by its type string. toEntry relies on team, thumbnailType and
 * date for the nested parts. apply fills a single mutable list in order, so each entity's index is
 * its position in the final list. The mapper keeps no state between calls, so one instance can map
 * any number of answers.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.AbstractFollowStockEntity
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowStockCard
import jp.co.weltalin.android.yjtop.domain.model.FollowStockCardType
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntityImage
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntry
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticleImage
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticleMedia
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticleMovie
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEditThumbnail
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetailTeam
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetailTeamImage
import jp.co.weltalin.android.yjtop.domain.model.FollowStockSummaryEntity
import jp.co.weltalin.android.yjtop.domain.model.FollowStockThemeEntity
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.network.api.json.FollowStockJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowStockJson.FollowStockEntryJson
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The follow module: the summary entity first (when the answer has one), then the followed themes
 * in order. A card whose type is unknown or whose entry lacks the part its type needs is dropped,
 * and so is an entity left without cards. A theme with unseen news shows "new", else its follower
 * count when it has one. Times come in seconds; edit thumbnail types are 1 small, 2 large, 3 extra
 * large.
 */
class FollowStockMapper : Function<FollowStockJson, FollowStock> {

    /**
     * Null cards and null themes are filtered out before mapping. The result's top-level fields
     * are copied from json unchanged.
     */
    override fun apply(json: FollowStockJson): FollowStock {
        // Both passes append to this one list, and each entity reads entities.size just before it
        // is added, which gives it the next free index.
        val entities = mutableListOf<AbstractFollowStockEntity>()
        // A summary card takes its entity id and follow flag from its own card.entity and has a
        // null update time. Theme cards instead take these from their theme and keep
        // card.updateTime. When summary is null, the list starts with the first theme.
        json.summary?.let { summary ->
            val cards = summary.card.filterNotNull().mapNotNull { card ->
                toEntry(card.type, card.entry)?.let { FollowStockCard(card.entity.entityId, null, card.entity.isFollow, it) }
            }
            // A summary whose cards all drop is skipped, so the first theme then gets index 0.
            if (cards.isNotEmpty()) {
                // The summary is always added first, so its index here is 0. Its image has an
                // empty url and zero size.
                entities += FollowStockSummaryEntity(
                    entities.size, FollowStockEntityImage("", 0, 0), json.updateTime, summary.fsbucket, summary.fsopti,
                    summary.fsretrtp, summary.fsranktp, summary.fsinfo, cards
                )
            }
        }
        // Worked example: a summary with cards and three themes, where every card of the second
        // theme drops, gives indices 0 (summary), 1 (first theme) and 2 (third theme).
        json.entity.filterNotNull().forEach { theme ->
            val cards = theme.card.filterNotNull().mapNotNull { card ->
                toEntry(card.type, card.entry)?.let { FollowStockCard(theme.entityId, card.updateTime, theme.isFollow, it) }
            }
            // A theme with no usable cards is dropped entirely, together with its name and
            // follower count.
            if (cards.isNotEmpty()) {
                // searchThemeDetailUrl is always set to an empty string by this mapper.
                entities += FollowStockThemeEntity(
                    entityIndex = entities.size,
                    image = FollowStockEntityImage(theme.image.url, theme.image.width, theme.image.height),
                    subText = when {
                        // The badge is checked first, so a theme with badge true and followNum 120
                        // shows NEW_ARRIVAL, not the count.
                        theme.badge -> AbstractFollowStockEntity.SubText.NEW_ARRIVAL
                        // A follower count of 0 still counts as present; only null falls through
                        // to NONE.
                        theme.followNum != null -> AbstractFollowStockEntity.SubText.FOLLOW_NUM
                        else -> AbstractFollowStockEntity.SubText.NONE
                    },
                    updateTime = theme.updateTime,
                    fsbucket = theme.fsbucket,
                    fsopti = theme.fsopti,
                    fsretrtp = theme.fsretrtp,
                    fsranktp = theme.fsranktp,
                    fsinfo = theme.fsinfo,
                    name = theme.name,
                    card = cards,
                    isFollow = theme.isFollow,
                    entityId = theme.entityId,
                    followNum = theme.followNum,
                    searchThemeDetailUrl = ""
                )
            }
        }
        // existMoreFollowedEntity, updateTime, fsbucket and fspinfo pass through from the top
        // level of the answer.
        return FollowStock(json.existMoreFollowedEntity, json.updateTime, json.fsbucket, json.fspinfo, entities)
    }

    /**
     * A null result makes the caller drop the card. This happens for a type string that matches
     * none of the three FollowStockCardType constants, and for a known type whose matching part of
     * the entry is null.
     */
    private fun toEntry(type: String, entry: FollowStockEntryJson): FollowStockEntry? = when (type) {
        // The image and the movie are optional. hasVideo is copied from the answer, not derived
        // from whether a movie is present. The publish time goes from seconds to a Date through
        // date.
        FollowStockCardType.ARTICLE -> entry.article?.let { article ->
            FollowStockEntryArticle(
                entry.fsbucket, entry.fsopti, entry.fsranktp, entry.fsinfo, article.title, article.url, article.contentId,
                article.serviceId, FollowStockEntryArticleMedia(article.media.id, article.media.name), date(article.publishTime),
                article.score, article.image?.let { FollowStockEntryArticleImage(it.url, it.width, it.height) },
                article.isOptimizedContent, ShannonContentType.of(article.shannonContentType), article.hasVideo,
                article.movie?.let { FollowStockEntryArticleMovie(it.duration, it.playerType) }
            )
        }
        // The thumbnail's numeric type is turned into an enum by thumbnailType; any number it does
        // not know becomes UNKNOWN.
        FollowStockCardType.EDIT -> entry.edit?.let { edit ->
            FollowStockEntryEdit(
                entry.fsbucket, entry.fsopti, entry.fsranktp, entry.fsinfo, edit.url, edit.title, edit.relatedService, edit.id,
                FollowStockEntryEditThumbnail(edit.thumbnail.url, thumbnailType(edit.thumbnail.type))
            )
        }
        // Both teams go through team, and the publish time goes through date as for articles.
        FollowStockCardType.SPORTS_GAME_DETAIL -> entry.sportsGameDetail?.let { game ->
            FollowStockEntrySportsGameDetail(
                entry.fsbucket, entry.fsopti, entry.fsranktp, entry.fsinfo, game.title, game.url, game.sportsType,
                team(game.team1), team(game.team2), date(game.publishTime), game.status, game.originalId, game.mediaName
            )
        }
        else -> null
    }

    /**
     * A team without an image gets a null image. Score and subScore are passed as they are.
     */
    private fun team(json: FollowStockJson.FollowStockEntrySportsGameDetailTeamJson) = FollowStockEntrySportsGameDetailTeam(
        json.name, json.image?.let { FollowStockEntrySportsGameDetailTeamImage(it.url) }, json.score, json.subScore
    )

    /**
     * Any other number, including 0 or a negative value, maps to UNKNOWN.
     */
    private fun thumbnailType(type: Int) = when (type) {
        1 -> FollowStockEntryEditThumbnail.EditThumbnailType.SMALL
        2 -> FollowStockEntryEditThumbnail.EditThumbnailType.LARGE
        3 -> FollowStockEntryEditThumbnail.EditThumbnailType.XLARGE
        else -> FollowStockEntryEditThumbnail.EditThumbnailType.UNKNOWN
    }

    /**
     * Worked example: 1500000000 seconds becomes 1500000000000 milliseconds. TimeUnit.toMillis
     * saturates at Long.MAX_VALUE instead of overflowing.
     */
    private fun date(seconds: Long) = Date(TimeUnit.SECONDS.toMillis(seconds))
}
