/*
 * Turns a follow-related-entities JSON response into a read-only tree of objects through Jackson's
 * annotated constructors. The top level holds two strings and a list of entities. Each entity
 * holds an image and a list of cards, and each card wraps an entry that can carry edit, article or
 * sports-game content. There is no logic and no required call order: everything is read once, at
 * construction.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Deserialization fails if any of the three required keys is missing. Unknown keys, here and in
 * every nested class, are skipped, so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FollowRelatedEntitiesJson @JsonCreator constructor(
        @param:JsonProperty(value = "fsbucket", required = true) val fsbucket: String,
        @param:JsonProperty(value = "fspinfo", required = true) val fspinfo: String,
        @param:JsonProperty(value = "entity", required = true) val entity: List<EntityJson>
) {

    /**
     * The entity repeats the fs* string fields of the top level and its own entries carry them
     * again; each level is read on its own and nothing checks that they match.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EntityJson @JsonCreator constructor(
            @param:JsonProperty(value = "entity_id", required = true) val entityId: String,
            @param:JsonProperty(value = "name", required = true) val name: String,
            @param:JsonProperty("follow_num") val followNum: Int?,
            @param:JsonProperty(value = "image", required = true) val image: EntityImageJson,
            @param:JsonProperty(value = "update_time", required = true) val updateTime: Long,
            @param:JsonProperty("active_card") val activeCard: Boolean,
            @param:JsonProperty(value = "info", required = true) val info: String,
            @param:JsonProperty(value = "fsbucket", required = true) val fsbucket: String,
            @param:JsonProperty(value = "fsopti", required = true) val fsopti: String,
            @param:JsonProperty(value = "fsretrtp", required = true) val fsretrtp: String,
            @param:JsonProperty(value = "fsranktp", required = true) val fsranktp: String,
            @param:JsonProperty(value = "fsinfo", required = true) val fsinfo: String,
            @param:JsonProperty(value = "card", required = true) val card: List<CardJson>
    )

    /**
     * All three keys are required, so an entity image with no width or height makes the whole
     * response fail to parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EntityImageJson @JsonCreator constructor(
            @param:JsonProperty(value = "url", required = true) val url: String,
            @param:JsonProperty(value = "width", required = true) val width: Int,
            @param:JsonProperty(value = "height", required = true) val height: Int
    )

    /**
     * The type string is taken as it stands and is not checked against which content the entry
     * actually holds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CardJson @JsonCreator constructor(
            @param:JsonProperty(value = "type", required = true) val type: String,
            @param:JsonProperty("update_time") val updateTime: Long?,
            @param:JsonProperty(value = "entry", required = true) val entry: EntryJson
    )

    /**
     * Edit, article and sports content are each optional, and nothing here makes exactly one of
     * them present. An entry with none, or with several, still parses, so callers must test each
     * for null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EntryJson @JsonCreator constructor(
            @param:JsonProperty(value = "fsbucket", required = true) val fsbucket: String,
            @param:JsonProperty(value = "fsopti", required = true) val fsopti: String,
            @param:JsonProperty(value = "fsranktp", required = true) val fsranktp: String,
            @param:JsonProperty(value = "fsinfo", required = true) val fsinfo: String,
            @param:JsonProperty("edit") val edit: EditJson?,
            @param:JsonProperty("article") val article: ArticleJson?,
            @param:JsonProperty("sports_game_detail") val sportsGameDetail: SportsGameDetailJson?
    )

    /**
     * Edit content needs url, title, id and thumbnail; sub_title and related_service may be absent
     * and then read as null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EditJson @JsonCreator constructor(
            @param:JsonProperty(value = "url", required = true) val url: String,
            @param:JsonProperty(value = "title", required = true) val title: String,
            @param:JsonProperty("sub_title") val subTitle: String?,
            @param:JsonProperty("related_service") val relatedService: String?,
            @param:JsonProperty(value = "id", required = true) val id: String,
            @param:JsonProperty(value = "thumbnail", required = true) val thumbnail: EditThumbnailJson
    )

    /**
     * The thumbnail type is a bare integer with no mapping here, so any int value is accepted.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EditThumbnailJson @JsonCreator constructor(
            @param:JsonProperty(value = "url", required = true) val url: String,
            @param:JsonProperty(value = "type", required = true) val type: Int
    )

    /**
     * Every article field is required except image and movie, which become null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArticleJson @JsonCreator constructor(
            @param:JsonProperty(value = "content_id", required = true) val contentId: String,
            @param:JsonProperty(value = "title", required = true) val title: String,
            @param:JsonProperty(value = "service_id", required = true) val serviceId: String,
            @param:JsonProperty(value = "media", required = true) val media: ArticleMediaJson,
            @param:JsonProperty(value = "publish_time", required = true) val publishTime: Long,
            @param:JsonProperty(value = "score", required = true) val score: Int,
            @param:JsonProperty("image") val image: ArticleImageJson?,
            @param:JsonProperty(value = "url", required = true) val url: String,
            @param:JsonProperty(value = "is_optimized_content", required = true) val isOptimizedContent: Boolean,
            @param:JsonProperty(value = "has_video", required = true) val hasVideo: Boolean,
            @param:JsonProperty(value = "shannon_content_type", required = true) val shannonContentType: String,
            @param:JsonProperty("movie") val movie: ArticleMovieJson?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArticleMediaJson @JsonCreator constructor(
            @param:JsonProperty(value = "id", required = true) val id: String,
            @param:JsonProperty(value = "name", required = true) val name: String
    )

    /**
     * Even when the image object is present, each of its fields may be missing. For example
     * {"image":{}} gives an image with null url, width and height.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArticleImageJson @JsonCreator constructor(
            @param:JsonProperty("url") val url: String?,
            @param:JsonProperty("width") val width: Int?,
            @param:JsonProperty("height") val height: Int?
    )

    /**
     * Both movie fields are optional, so a movie object can carry neither a duration nor a player
     * type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArticleMovieJson @JsonCreator constructor(
            @param:JsonProperty("duration") val duration: Int?,
            @param:JsonProperty("player_type") val playerType: String?
    )

    /**
     * Both teams are required and share one type. Status and sports_type are plain strings, with
     * no set of allowed values checked here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SportsGameDetailJson @JsonCreator constructor(
            @param:JsonProperty(value = "url", required = true) val url: String,
            @param:JsonProperty(value = "title", required = true) val title: String,
            @param:JsonProperty(value = "sports_type", required = true) val sportsType: String,
            @param:JsonProperty(value = "team1", required = true) val team1: SportsGameDetailTeamJson,
            @param:JsonProperty(value = "team2", required = true) val team2: SportsGameDetailTeamJson,
            @param:JsonProperty(value = "publish_time", required = true) val publishTime: Long,
            @param:JsonProperty(value = "status", required = true) val status: String,
            @param:JsonProperty(value = "media_name", required = true) val mediaName: String,
            @param:JsonProperty(value = "original_id", required = true) val originalId: String
    )

    /**
     * The score is required, while sub_score and the team image may be absent and then read as
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SportsGameDetailTeamJson @JsonCreator constructor(
            @param:JsonProperty(value = "name", required = true) val name: String,
            @param:JsonProperty("image") val image: SportsGameDetailTeamImageJson?,
            @param:JsonProperty(value = "score", required = true) val score: Int,
            @param:JsonProperty("sub_score") val subScore: Int?
    )

    /**
     * The URL is optional, so a present team image can still have no URL.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SportsGameDetailTeamImageJson @JsonCreator constructor(
            @param:JsonProperty("url") val url: String?
    )
}
