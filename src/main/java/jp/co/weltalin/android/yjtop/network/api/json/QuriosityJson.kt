/*
 * Defines the Jackson data model for one response that holds a user, a list of entries, digest and
 * concept lists, typed extras and paging info. Jackson builds each object through its
 * `@JsonCreator` constructor. Each `init` block then checks the required fields and throws
 * `IllegalArgumentException` when a check fails, which stops the enclosing parse. Optional lists
 * that are absent or null are replaced with empty lists, so readers never see null collections.
 * The "extra" array goes through `ExtraJsonDeserializer` instead, which chooses a subtype by each
 * element's "name" and drops any element it does not recognise.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.node.JsonNodeType

import java.util.ArrayList

/**
 * Root object of the response. Construction fails unless "entry" is a non-empty array and
 * "openSearch" is present; a missing "user" is filled with a placeholder. Unknown keys are ignored
 * here and on every nested type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class QuriosityJson @JsonCreator constructor(
        @JsonProperty("user") user: UserJson?,
        @JsonProperty("entry") entries: List<EntryJson>?,
        @JsonProperty("digest") digests: List<DigestJson>?,
        @JsonProperty("extra") @JsonDeserialize(using = ExtraJsonDeserializer::class) extras: List<ExtraJson>?,
        @JsonProperty("concept") concepts: List<DigestJson>?,
        @JsonProperty("openSearch") openSearch: OpenSearchJson?
) {

    companion object {
        /**
         * The only "name" value that `ExtraJsonDeserializer` maps to a subtype; elements with any
         * other name are skipped.
         */
        private const val EXTRA_PICKUP_SPORTS_V2 = "PickupSportsV2"
    }

    /**
     * An absent or null key gives an empty list, so callers can iterate without null checks.
     */
    val digests: List<DigestJson> = digests ?: emptyList()
    val extras: List<ExtraJson> = extras ?: emptyList()
    val concepts: List<DigestJson> = concepts ?: emptyList()
    val user: UserJson
    val entries: List<EntryJson>
    val openSearch: OpenSearchJson

    /**
     * The checks come before the assignments, so a valid object always has non-null `user`,
     * `entries` and `openSearch`. For example, {"entry":[],"openSearch":{"hasNext":0}} throws at
     * the first check.
     */
    init {
        if (entries == null || entries.isEmpty()) {
            throw IllegalArgumentException("entries must not be null or empty")
        }
        if (openSearch == null) {
            throw IllegalArgumentException("openSearch must not be null")
        }

        // A missing user becomes a placeholder with `isNewbie` 0, an empty `info` string and an
        // empty `bucketList`.
        this.user = user ?: UserJson(0, "", emptyList())
        this.entries = entries
        this.openSearch = openSearch
    }

    /**
     * Common base type for the typed elements of "extra"; `ExtraPickupSportsV2Json` is its only
     * subtype built here.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class ExtraJson

    /**
     * Reads the whole "extra" value as a tree, then turns each array element into a typed object
     * according to its "name".
     */
    class ExtraJsonDeserializer : JsonDeserializer<List<ExtraJson>>() {
        override fun deserialize(jsonParser: JsonParser, deserializationContext: DeserializationContext): List<ExtraJson> {
            // A fresh `ObjectMapper` is made on every call, so `treeToValue` below uses default
            // settings, not the settings of the mapper parsing the outer response.
            val mapper = ObjectMapper()
            val node = mapper.readTree<JsonNode>(jsonParser)
            // Any value that is not an array, such as an object or a string, gives an empty list
            // rather than an error.
            if (node.nodeType != JsonNodeType.ARRAY) {
                return emptyList()
            } else {

                val size = node.size()
                // `size` is only the capacity limit; the list ends up shorter when elements are
                // skipped.
                val list = ArrayList<ExtraJson>(size)

                for (i in 0 until size) {

                    val nodeChild = node.get(i)
                    // `get("name")` returns null when the element has no such key or is not an
                    // object.
                    val nameNode = nodeChild.get("name")

                    // Example: [{"name":"PickupSportsV2","data":[…]}, {"name":5}, {"x":1}] keeps
                    // only the first element, because the second name is not a string and the
                    // third has none.
                    if (nameNode == null || nameNode.nodeType != JsonNodeType.STRING) {
                        continue
                    }

                    // Only an exact, case-sensitive match is converted; every other name gives
                    // null and is skipped just below.
                    val extraJson: ExtraPickupSportsV2Json? = if (nameNode.asText() == EXTRA_PICKUP_SPORTS_V2) {
                        // This runs the subtype's creator and `init` checks. An invalid element
                        // throws here, and since nothing catches it, the whole response fails to
                        // parse.
                        mapper.treeToValue(nodeChild, ExtraPickupSportsV2Json::class.java)
                    } else { null }

                    if (extraJson == null) {
                        continue
                    }
                    list.add(extraJson)


                }
                // Elements that are kept stay in their array order.
                return list
            }
        }
    }

    /**
     * Extra element carrying a required "data" array. A missing or null array fails construction,
     * and an empty one is rejected in `init`.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ExtraPickupSportsV2Json @JsonCreator constructor(
            @JsonProperty(value = "data", required = true) val data: List<Data>
    ): ExtraJson() {

        init {

            // dataが空の場合は、例外を投げる
            if (data.isEmpty()) {
                throw IllegalArgumentException("data must not be null or empty")
            }
        }

        /**
         * One pickup item. All ten keys are required, but only `title`, `image.url`, `url` and
         * `articleId` are checked for emptiness; the other strings may be empty.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Data @JsonCreator constructor(
                @JsonProperty(value = "title", required = true) val title : String,
                @JsonProperty(value = "image", required = true) val image : Image,
                @JsonProperty(value = "url", required = true) val url: String,
                @JsonProperty(value = "articleID", required = true) val articleId: String,
                @JsonProperty(value = "isOptimizedContent", required = true) val isOptimizedContent: Int,
                @JsonProperty(value = "contentID", required = true) val contentId: String ,
                @JsonProperty(value = "serviceID", required = true) val serviceId: String,
                @JsonProperty(value = "contentType", required = true) val contentType: String,
                @JsonProperty(value = "startTime", required = true) val startTime: String,
                @JsonProperty(value = "label", required = true) val label: String
        ) {
            /**
             * The checks run in order, so when several fields are empty, the message names the
             * first one that fails.
             */
            init {
                // titleが未設定の場合は、例外を投げる
                if (title.isEmpty()) {
                    throw IllegalArgumentException("title must not be empty")
                }
                // 画像のurlが未設定の場合は、例外を投げる
                if (image.url.isEmpty()) {
                    throw IllegalArgumentException("image.url must not be empty")
                }
                // urlが未設定の場合は、例外を投げる
                if (url.isEmpty()) {
                    throw IllegalArgumentException("url must not be empty")
                }
                // articleIDが未設定の場合は、例外を投げる
                if (articleId.isEmpty()) {
                    throw IllegalArgumentException("articleID must not be empty")
                }
            }
        }

        /**
         * Holds only the image URL; its emptiness is checked by `Data`, not here.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Image @JsonCreator constructor(
                @JsonProperty(value = "url", required = true) val url: String
        )
    }

    /**
     * User info. `isNewbie` is a primitive Int, so an absent key becomes 0 under Jackson's default
     * settings, while `info` and `bucketList` may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class UserJson @JsonCreator constructor(
            @JsonProperty("isNewbie") val isNewbie: Int,
            @JsonProperty("info") val info: String?,
            @JsonProperty("bucketList") val bucketList: List<String>?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthorJson @JsonCreator constructor(
            @JsonProperty("name") val name : String?,
            @JsonProperty("id") val id: String?
    )

    /**
     * Wraps the category ID of an entry; the ID may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CategoryJson @JsonCreator constructor(
            @JsonProperty("categoryID") val categoryId: String?
    )

    /**
     * Link of an entry or digest. "url" is required and must be non-empty, while "prop" is
     * optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class UrlJson @JsonCreator constructor(
            @JsonProperty(value = "url", required = true) val url: String,
            @JsonProperty(value = "prop") val prop: String?
    ) {
        init {
            if (url.length <= 0) {
                throw IllegalArgumentException("url must not be null")
            }
        }
    }

    /**
     * Base image view. An absent width or height becomes 0, and `url` may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    open class ImageViewJson @JsonCreator constructor(
            @JsonProperty("url") val url: String?,
            @JsonProperty("width") val width: Int,
            @JsonProperty("height") val height: Int
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ImageJson @JsonCreator constructor(
            @JsonProperty("view") val view: ImageViewJson?
    )

    /**
     * Adds the crop ratio and status to `ImageViewJson`; `SelectionImageViewJson` extends this
     * type again.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    open class CroppingImageViewJson @JsonCreator constructor(
            @JsonProperty("url") url: String?,
            @JsonProperty("width") width: Int,
            @JsonProperty("height") height: Int,
            @JsonProperty("resize_ratio") val resizeRatio: String?,
            @JsonProperty("status") val status: Int
    ): ImageViewJson(url, width, height)

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CroppingImageJson @JsonCreator constructor(
            @JsonProperty("view") val view: CroppingImageViewJson?
    )

    /**
     * Deepest image view type; it adds `imgNum` to the crop fields and passes the rest up to its
     * parent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SelectionImageViewJson @JsonCreator constructor(
            @JsonProperty("url") url: String?,
            @JsonProperty("width") width: Int,
            @JsonProperty("height") height: Int,
            @JsonProperty("resize_ratio") resizeRatio: String?,
            @JsonProperty("status") status: Int,
            @JsonProperty(value = "img_num") val imgNum: Int
    ): CroppingImageViewJson(url, width, height, resizeRatio, status)

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SelectionImageJson @JsonCreator constructor(
            @JsonProperty("view") val view: SelectionImageViewJson?
    )

    /**
     * Video attached to an entry or digest. All scalar fields are optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MovieJson @JsonCreator constructor(
            @JsonProperty("copyright") val copyright: String?,
            @JsonProperty("time") val time: String?,
            @JsonProperty("contentsID") val contentsId: String?,
            @JsonProperty("playerType") val playerType: String?,
            @JsonProperty("url") val url: String?,
            @JsonProperty("autoplay", defaultValue = "1") autoPlay: Int?,
            @JsonProperty("sl_image") slImage: List<SelectionImageJson>?
    ) {
        // A missing or null "autoplay" becomes 1.
        val autoPlay: Int = autoPlay ?: 1
        // An absent or null "sl_image" gives an empty list.
        val slImage = slImage ?: emptyList()
    }

    /**
     * Item used for both the "digest" and "concept" lists. "articleID" and "title" must be
     * non-empty strings and "urls" a non-empty array; the optional lists are normalised to empty
     * lists.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DigestJson @JsonCreator constructor(
            @JsonProperty(value = "articleID", required = true) articleId: String,
            @JsonProperty(value = "title", required = true) title: String,
            @JsonProperty("published") val published: String?,
            @JsonProperty("author") val author: AuthorJson?,
            @JsonProperty(value = "urls", required = true) val urls: List<UrlJson>,
            @JsonProperty("image") image: List<CroppingImageJson>?,
            @JsonProperty("image2") image2: List<CroppingImageJson>?,
            @JsonProperty("image3") image3: List<CroppingImageJson>?,
            @JsonProperty("sl_image") slImage: List<SelectionImageJson>?,
            @JsonProperty("score") val score: String?,
            @JsonProperty("source") val source: String?,
            @JsonProperty("rctype") val rctype: String?,
            @JsonProperty("info") val info: String?,
            @JsonProperty("attribute") attributes: List<Attribute>?,
            @JsonProperty("isPacific") val isPacific: Int,
            @JsonProperty("pacificID") val pacificId: String?,
            @JsonProperty("articleSource") val articleSource: String?,
            @JsonProperty("movie") movie: List<MovieJson>?,
            @JsonProperty("qstycat") val categoryId: String?,
            @JsonProperty("contentID") val contentId: String?,
            @JsonProperty("serviceID") val serviceId: String?,
            @JsonProperty("isOptimizedContent") val isOptimizedContent: Int,
            @JsonProperty("contentType") val contentType: String?,
            @JsonProperty("timelineID") val timelineId: String?
    ) {
        // `articleId` and `title` are copied into properties so that the `init` checks below
        // validate the same values callers read.
        val articleId = articleId
        val title = title
        val image = image ?: emptyList()
        val image2 = image2 ?: emptyList()
        val image3 = image3 ?: emptyList()
        val slImage = slImage ?: emptyList()
        val attributes = attributes ?: emptyList()
        val movie = movie ?: emptyList()

        // Example: {"articleID":"a","title":"t","urls":[]} passes the first two checks and throws
        // on the empty `urls`.
        init {
            if (articleId.length <= 0) {
                throw IllegalArgumentException("articleId must not be null")
            }
            if (title.length <= 0) {
                throw IllegalArgumentException("title must not be null")
            }
            if (urls.isEmpty()) {
                throw IllegalArgumentException("urls must not be null or empty")
            }
        }

        // Attribute of a digest; only "key" is read, and it may be null.
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Attribute @JsonCreator constructor(@JsonProperty("key") val key: String?)
    }

    /**
     * Main list item. It uses the same required-field rules as `DigestJson`, but "image"/"image2"
     * are plain `ImageJson` while "cr_image"/"cr_image2" carry crop data, and it adds a category
     * and link labels.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EntryJson @JsonCreator constructor(
            @JsonProperty(value = "articleID", required = true) articleId: String,
            @JsonProperty(value = "title", required = true) title: String,
            @JsonProperty("published") val published: String?,
            @JsonProperty("author") val author: AuthorJson?,
            @JsonProperty("category") val category: CategoryJson?,
            @JsonProperty(value = "urls", required = true) val urls: List<UrlJson>,
            @JsonProperty("image") image: List<ImageJson>?,
            @JsonProperty("image2") image2: List<ImageJson>?,
            @JsonProperty("cr_image") crImage: List<CroppingImageJson>?,
            @JsonProperty("cr_image2") crImage2: List<CroppingImageJson>?,
            @JsonProperty("sl_image") slImage: List<SelectionImageJson>?,
            @JsonProperty("score") val score: String?,
            @JsonProperty("source") val source: String?,
            @JsonProperty("rctype") val rctype: String?,
            @JsonProperty("info") val info: String?,
            @JsonProperty("isPacific") val isPacific: Int,
            @JsonProperty("pacificID") val pacificId: String?,
            @JsonProperty("articleSource") val articleSource: String?,
            @JsonProperty("movie") movie: List<MovieJson>?,
            @JsonProperty("qstycat") val categoryId: String?,
            @JsonProperty("contentID") val contentId: String?,
            @JsonProperty("serviceID") val serviceId: String?,
            @JsonProperty("isOptimizedContent") val isOptimizedContent: Int,
            @JsonProperty("contentType") val contentType: String?,
            @JsonProperty("linkLabels") linkLabels: List<LinkLabelsJson>?,
            @JsonProperty("timelineID") val timelineId: String?
    ) {
        val articleId = articleId
        val title = title
        val image = image ?: emptyList()
        val image2 = image2 ?: emptyList()
        val crImage = crImage ?: emptyList()
        val crImage2 = crImage2 ?: emptyList()
        val slImage = slImage ?: emptyList()
        val movie = movie ?: emptyList()
        val linkLabels = linkLabels ?: emptyList()

        // Same order of checks as in `DigestJson`: `articleId`, then `title`, then `urls`.
        init {
            if (articleId.length <= 0) {
                throw IllegalArgumentException("articleId must not be null")
            }
            if (title.length <= 0) {
                throw IllegalArgumentException("title must not be null")
            }
            if (urls.isEmpty()) {
                throw IllegalArgumentException("urls must not be null or empty")
            }
        }
    }

    /**
     * Label attached to an entry. `type` has a non-null Kotlin type without `required`, so a null
     * or missing value fails construction through Kotlin's parameter check.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LinkLabelsJson @JsonCreator constructor(
            @JsonProperty("type") type: String,
            @JsonProperty("id") val id: String?,
            @JsonProperty("name") val name: String?,
            @JsonProperty("reasonType") val reasonType: String?,
            @JsonProperty("reasonName") val reasonName: String?)  {
        val type = type
    }

    /**
     * Paging info. `hasNext` is a primitive Int, so an absent key becomes 0 under Jackson's
     * default settings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OpenSearchJson @JsonCreator constructor(
            @JsonProperty("hasNext") val hasNext: Int
    )
}
