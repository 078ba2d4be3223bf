/*
 * Converts the related-entities answer into FollowRelatedEntities: the top-level fsbucket and
 * fspinfo, then each entity with its image, flags and cards. Each card's entry is built by
 * toEntry, which fills whichever of edit, article and sports game detail are present. toEntry
 * relies on team, thumbnailType and date for the nested values. searchThemeDetailUrl is always set
 * to an empty string here.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntities
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntity
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityArticleImage
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityArticleMedia
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityArticleMovie
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityCard
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityEditThumbnail
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityEntry
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntityImage
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntitySportsGameDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntitySportsGameDetailTeam
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntitySportsGameDetailTeamImage
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.network.api.json.FollowRelatedEntitiesJson
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The follow entities related to an article, with their cards. Card types the app does not know
 * are UNKNOWN; times come in seconds; edit thumbnail types are 1 small, 2 large, 3 extra large.
 */
class FollowRelatedEntitiesMapper : Function<FollowRelatedEntitiesJson, FollowRelatedEntities> {

    /**
     * The card type is the first CardType, in declaration order, whose value equals the JSON type,
     * and any other number gives UNKNOWN. Entity and card update times pass through unconverted,
     * while article and game publish times go through date.
     */
    override fun apply(json: FollowRelatedEntitiesJson): FollowRelatedEntities = FollowRelatedEntities(
        json.fsbucket,
        json.fspinfo,
        json.entity.map { entity ->
            FollowRelatedEntity(
                entityId = entity.entityId,
                name = entity.name,
                followNum = entity.followNum,
                image = FollowRelatedEntityImage(entity.image.url, entity.image.width, entity.image.height),
                updateTime = entity.updateTime,
                activeCard = entity.activeCard,
                info = entity.info,
                fsbucket = entity.fsbucket,
                fsopti = entity.fsopti,
                fsretrtp = entity.fsretrtp,
                fsranktp = entity.fsranktp,
                fsinfo = entity.fsinfo,
                card = entity.card.map { card ->
                    FollowRelatedEntityCard(
                        FollowRelatedEntityCard.CardType.entries.firstOrNull { it.value == card.type }
                            ?: FollowRelatedEntityCard.CardType.UNKNOWN,
                        card.updateTime,
                        toEntry(card.entry)
                    )
                },
                searchThemeDetailUrl = ""
            )
        }
    )

    /**
     * An entry may carry any mix of edit, article and sports game detail, and each absent part is
     * null. Within an article, the image and movie are optional, but the media block is always
     * read.
     */
    private fun toEntry(json: FollowRelatedEntitiesJson.EntryJson) = FollowRelatedEntityEntry(
        json.fsbucket, json.fsopti, json.fsranktp, json.fsinfo,
        json.edit?.let { edit ->
            FollowRelatedEntityEdit(
                edit.url, edit.title, edit.subTitle, edit.relatedService, edit.id,
                FollowRelatedEntityEditThumbnail(edit.thumbnail.url, thumbnailType(edit.thumbnail.type))
            )
        },
        json.article?.let { article ->
            FollowRelatedEntityArticle(
                article.contentId, article.title, article.serviceId,
                FollowRelatedEntityArticleMedia(article.media.id, article.media.name), date(article.publishTime), article.score,
                article.image?.let { FollowRelatedEntityArticleImage(it.url, it.width, it.height) }, article.url,
                article.isOptimizedContent, ShannonContentType.of(article.shannonContentType), article.hasVideo,
                article.movie?.let { FollowRelatedEntityArticleMovie(it.duration, it.playerType) }
            )
        },
        json.sportsGameDetail?.let { game ->
            FollowRelatedEntitySportsGameDetail(
                game.title, game.url, game.sportsType, team(game.team1), team(game.team2), date(game.publishTime), game.status,
                game.originalId, game.mediaName
            )
        }
    )

    /**
     * A team without an image gets a null image. The name, score and subScore are copied as they
     * are.
     */
    private fun team(json: FollowRelatedEntitiesJson.SportsGameDetailTeamJson) = FollowRelatedEntitySportsGameDetailTeam(
        json.name, json.image?.let { FollowRelatedEntitySportsGameDetailTeamImage(it.url) }, json.score, json.subScore
    )

    /**
     * Maps the numeric thumbnail type: 2 gives LARGE, while 0, 4 or a negative number all give
     * UNKNOWN.
     */
    private fun thumbnailType(type: Int) = when (type) {
        1 -> FollowRelatedEntityEditThumbnail.EditThumbnailType.SMALL
        2 -> FollowRelatedEntityEditThumbnail.EditThumbnailType.LARGE
        3 -> FollowRelatedEntityEditThumbnail.EditThumbnailType.XLARGE
        else -> FollowRelatedEntityEditThumbnail.EditThumbnailType.UNKNOWN
    }

    /**
     * Converts seconds to a Date: 60 becomes 60000 ms after the epoch. TimeUnit caps huge values
     * at Long.MAX_VALUE rather than overflowing.
     */
    private fun date(seconds: Long) = Date(TimeUnit.SECONDS.toMillis(seconds))
}
