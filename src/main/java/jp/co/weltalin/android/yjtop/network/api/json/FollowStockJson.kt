/*
 * Models a follow-stock response as classes that Jackson builds through their annotated
 * constructors: a top-level record holds a list of theme entities and an optional summary entity,
 * and each entity carries cards that wrap one shared entry type. A required property missing
 * anywhere in the tree makes Jackson throw, so the whole response fails to parse, while unknown
 * properties are skipped at every level. The theme and summary classes extend two open base
 * classes and narrow their card lists, so code can walk either one through the base types. The
 * concrete subclass is picked by the declared field type, not by the card's type string.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Null elements are allowed in entity, so a JSON null inside that array becomes a null list item
 * rather than a failure. The summary may be absent, but the four scalar fields and the entity list
 * must be present.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FollowStockJson @JsonCreator constructor(
    @param:JsonProperty(required = true, value = "exist_more_followed_entity") val existMoreFollowedEntity: Boolean,
    @param:JsonProperty(required = true, value = "update_time") val updateTime: Long,
    @param:JsonProperty(required = true, value = "fsbucket") val fsbucket: String,
    @param:JsonProperty(required = true, value = "fspinfo") val fspinfo: String,
    @param:JsonProperty(required = true, value = "entity") val entity: List<FollowStockThemeEntityJson?>,
    @param:JsonProperty("summary") val summary: FollowStockSummaryEntityJson?
) {
    /**
     * Shared shape of theme and summary entities. Subclasses override every property under the
     * same JSON names and pass it up to this constructor, so reading through this type gives the
     * subclass's values. The card list is typed on the base card, and both narrower subclass lists
     * fit it because List is covariant.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    open class FollowStockEntityJsonBase @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "fsbucket") open val fsbucket: String,
        @param:JsonProperty(required = true, value = "fsopti") open val fsopti: String,
        @param:JsonProperty(required = true, value = "fsretrtp") open val fsretrtp: String,
        @param:JsonProperty(required = true, value = "fsranktp") open val fsranktp: String,
        @param:JsonProperty(required = true, value = "fsinfo") open val fsinfo: String,
        @param:JsonProperty(required = true, value = "card") open val card: List<FollowStockCardJsonBase?>
    )

    /**
     * Shared card shape: a type string and one entry. The type string is only kept as data, and
     * nothing here uses it to choose a subclass.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    open class FollowStockCardJsonBase @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "type") open val type: String,
        @param:JsonProperty(required = true, value = "entry") open val entry: FollowStockEntryJson
    )

    /**
     * Entry content common to both card kinds. The edit, article and sportsGameDetail payloads are
     * each optional and read independently, so an entry may carry any combination of them,
     * including none. Callers must null-check each one before use.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "fsbucket") val fsbucket: String,
        @param:JsonProperty(required = true, value = "fsopti") val fsopti: String,
        @param:JsonProperty(required = true, value = "fsranktp") val fsranktp: String,
        @param:JsonProperty(required = true, value = "fsinfo") val fsinfo: String,
        @param:JsonProperty("edit") val edit: FollowStockEntryEditJson?,
        @param:JsonProperty("article") val article: FollowStockEntryArticleJson?,
        @param:JsonProperty("sports_game_detail") val sportsGameDetail: FollowStockEntrySportsGameDetailJson?
    )

    /**
     * Edit payload. Only relatedService may be absent, and thumbnail must be a complete object, so
     * an edit without it fails the parse of the whole response.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryEditJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "url") val url: String,
        @param:JsonProperty(required = true, value = "title") val title: String,
        @param:JsonProperty("related_service") val relatedService: String?,
        @param:JsonProperty(required = true, value = "id") val id: String,
        @param:JsonProperty(required = true, value = "thumbnail") val thumbnail: FollowStockEntryEditThumbnailJson
    )

    /**
     * Both fields are required. For example, {"url":"a","type":2} yields type 2.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryEditThumbnailJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "url") val url: String,
        @param:JsonProperty(required = true, value = "type") val type: Int
    )

    /**
     * Article payload. Most fields are required, including both Boolean flags, but image and movie
     * are optional and their own fields are all optional too. Readers therefore need two null
     * checks to reach an image url or a movie duration.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryArticleJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "content_id") val contentId: String,
        @param:JsonProperty(required = true, value = "title") val title: String,
        @param:JsonProperty(required = true, value = "service_id") val serviceId: String,
        @param:JsonProperty(required = true, value = "media") val media: FollowStockEntryArticleMediaJson,
        @param:JsonProperty(required = true, value = "publish_time") val publishTime: Long,
        @param:JsonProperty(required = true, value = "score") val score: Int,
        @param:JsonProperty("image") val image: FollowStockEntryArticleImageJson?,
        @param:JsonProperty(required = true, value = "url") val url: String,
        @param:JsonProperty(required = true, value = "is_optimized_content") val isOptimizedContent: Boolean,
        @param:JsonProperty(required = true, value = "has_video") val hasVideo: Boolean,
        @param:JsonProperty(required = true, value = "shannon_content_type") val shannonContentType: String,
        @param:JsonProperty("movie") val movie: FollowStockEntryArticleMovieJson?
    )

    /**
     * Media of an article; both id and name must be present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryArticleMediaJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "id") val id: String,
        @param:JsonProperty(required = true, value = "name") val name: String
    )

    /**
     * Every field is nullable, so {} parses to an instance whose url, width and height are all
     * null rather than failing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryArticleImageJson @JsonCreator constructor(
        @param:JsonProperty("url") val url: String?,
        @param:JsonProperty("width") val width: Int?,
        @param:JsonProperty("height") val height: Int?
    )

    /**
     * Both fields are optional; {"duration":30} gives duration 30 and playerType null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntryArticleMovieJson @JsonCreator constructor(
        @param:JsonProperty("duration") val duration: Int?,
        @param:JsonProperty("player_type") val playerType: String?
    )

    /**
     * Sports game payload. All nine fields are required, and team1 and team2 share the same team
     * class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntrySportsGameDetailJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "url") val url: String,
        @param:JsonProperty(required = true, value = "title") val title: String,
        @param:JsonProperty(required = true, value = "sports_type") val sportsType: String,
        @param:JsonProperty(required = true, value = "team1") val team1: FollowStockEntrySportsGameDetailTeamJson,
        @param:JsonProperty(required = true, value = "team2") val team2: FollowStockEntrySportsGameDetailTeamJson,
        @param:JsonProperty(required = true, value = "publish_time") val publishTime: Long,
        @param:JsonProperty(required = true, value = "status") val status: String,
        @param:JsonProperty(required = true, value = "media_name") val mediaName: String,
        @param:JsonProperty(required = true, value = "original_id") val originalId: String
    )

    /**
     * Team in a game. name and score are required, while image and subScore may be absent; for
     * example, {"name":"A","score":3} gives image null and subScore null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntrySportsGameDetailTeamJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "name") val name: String,
        @param:JsonProperty("image") val image: FollowStockEntrySportsGameDetailTeamImageJson?,
        @param:JsonProperty(required = true, value = "score") val score: Int,
        @param:JsonProperty("sub_score") val subScore: Int?
    )

    /**
     * Holds only an optional url, so an empty object parses with url null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntrySportsGameDetailTeamImageJson @JsonCreator constructor(
        @param:JsonProperty("url") val url: String?
    )

    /**
     * Theme entity used for the top-level entity list. The first six parameters repeat the base
     * fields and are forwarded to the base constructor, and the rest add identity, image, time and
     * follow state. All are required except followNum. As a data class, its equals and copy cover
     * both the inherited and the added properties.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockThemeEntityJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "fsbucket") override val fsbucket: String,
        @param:JsonProperty(required = true, value = "fsopti") override val fsopti: String,
        @param:JsonProperty(required = true, value = "fsretrtp") override val fsretrtp: String,
        @param:JsonProperty(required = true, value = "fsranktp") override val fsranktp: String,
        @param:JsonProperty(required = true, value = "fsinfo") override val fsinfo: String,
        @param:JsonProperty(required = true, value = "card") override val card: List<FollowStockThemeCardJson?>,

        @param:JsonProperty(required = true, value = "entity_id") val entityId: String,
        @param:JsonProperty(required = true, value = "name") val name: String,
        @param:JsonProperty(required = true, value = "image") val image: FollowStockEntityImageJson,
        @param:JsonProperty(required = true, value = "update_time") val updateTime: Long,
        @param:JsonProperty(required = true, value = "is_follow") val isFollow: Boolean,
        @param:JsonProperty(required = true, value = "badge") val badge: Boolean,
        @param:JsonProperty("follow_num") val followNum: Int?
    ) : FollowStockEntityJsonBase(fsbucket, fsopti, fsretrtp, fsranktp, fsinfo, card)

    /**
     * Card inside a theme entity. It adds an optional updateTime, so a card without one still
     * parses with updateTime null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockThemeCardJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "type") override val type: String,
        @param:JsonProperty(required = true, value = "entry") override val entry: FollowStockEntryJson,

        @param:JsonProperty("update_time") val updateTime: Long?
    ) : FollowStockCardJsonBase(type, entry)

    /**
     * Summary entity. It has only the base fields, but its cards are narrowed to the summary card
     * type, so each element carries the nested entity object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockSummaryEntityJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "fsbucket") override val fsbucket: String,
        @param:JsonProperty(required = true, value = "fsopti") override val fsopti: String,
        @param:JsonProperty(required = true, value = "fsretrtp") override val fsretrtp: String,
        @param:JsonProperty(required = true, value = "fsranktp") override val fsranktp: String,
        @param:JsonProperty(required = true, value = "fsinfo") override val fsinfo: String,
        @param:JsonProperty(required = true, value = "card") override val card: List<FollowStockSummaryCardJson?>
    ) : FollowStockEntityJsonBase(fsbucket, fsopti, fsretrtp, fsranktp, fsinfo, card)

    /**
     * Summary card. Unlike the theme card, its entity object is required, so a summary card
     * without it fails the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockSummaryCardJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "type") override val type: String,
        @param:JsonProperty(required = true, value = "entry") override val entry: FollowStockEntryJson,

        @param:JsonProperty(required = true, value = "entity") val entity: FollowStockEntityObjectJson
    ) : FollowStockCardJsonBase(type, entry)

    /**
     * Minimal reference to an entity: its id and follow flag, both required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntityObjectJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "entity_id") val entityId: String,
        @param:JsonProperty(required = true, value = "is_follow") val isFollow: Boolean
    )

    /**
     * Image of a theme entity. Unlike the article image, url, width and height are all required
     * here, so a partial image object fails the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class FollowStockEntityImageJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "url") val url: String,
        @param:JsonProperty(required = true, value = "width") val width: Int,
        @param:JsonProperty(required = true, value = "height") val height: Int
    )
}
