/*
 * Jackson binding classes for a personal-contents response whose top level holds an optional
 * Lifetool section and an optional Skin. Lifetool carries home, main and genre-grouped tool lists
 * plus source, capacity and order fields. Skin is read through a custom deserializer that maps an
 * array to an empty skin. Every class ignores unknown JSON properties, and several constructors
 * use require checks, so an empty id, title or genre makes binding fail.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.node.JsonNodeType

/**
パーソナルツールの情報を保持するクラス群
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class PersonalContentsV4Json @JsonCreator constructor(
    @param:JsonProperty("Lifetool") val lifetool: LifetoolJson?,
    @param:JsonDeserialize(using = SkinJsonDeserializer::class)
    @param:JsonProperty("Skin") val skin: SkinJson?
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolJson constructor(
            @param:JsonProperty("HomeTools") homeToolList: List<HomeToolJson>?,
            @param:JsonProperty("MainTools") mainToolList: List<ToolJson>?,
            @param:JsonProperty("AllTools") allToolList: List<AllToolJson>?,
            @param:JsonProperty("LtFr") val lifetoolFrom: String?,
            @param:JsonProperty("MaxCapacity") val maxCapacity: Int?,
            @param:JsonProperty("IsCustomizedOrder") val isCustomizedOrder: Boolean?) {

        /**
         * A missing or null list becomes an empty list, so callers need no null checks on the
         * three lists; lifetoolFrom, maxCapacity and isCustomizedOrder stay nullable.
         */
        val homeToolList = homeToolList ?: emptyList()
        val mainToolList = mainToolList ?: emptyList()
        val allToolList = allToolList ?: emptyList()
    }

    // An array in place of the skin object means no skin is set
    private class SkinJsonDeserializer: JsonDeserializer<SkinJson>() {
        override fun deserialize(parser: JsonParser, context: DeserializationContext): SkinJson {
            // The whole value is read into a tree first so its node type can be checked before
            // choosing how to bind it; after this the parser has consumed the value, so binding
            // must go through the tree.
            val tree = parser.readValueAsTree<JsonNode>()
            // For example "Skin": [] yields the empty instance, while an object such as
            // {"Id":"a","Version":2} is bound as SkinJson through the codec; the !! turns a null
            // result into a NullPointerException.
            return if (tree.nodeType == JsonNodeType.ARRAY) SkinJson.emptyInstance() else parser.codec.treeToValue(tree, SkinJson::class.java)!!
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SkinJson constructor(
            @param:JsonProperty("Id") val id: String?,
            @param:JsonProperty("IsExpire") val isExpire: Boolean,
            @param:JsonProperty("Name") val name: String?,
            @param:JsonProperty("Url") val url: String?,
            @param:JsonProperty("Version") val version: Int,
            @param:JsonProperty("SelectType") val selectType: Int,
            @param:JsonProperty("Balloon") val balloon: BalloonJson?) {

        companion object {
            /**
             * Builds a skin with null id, name, url and balloon, isExpire false and version and
             * selectType 0; the deserializer returns it when Skin arrives as an array.
             */
            fun emptyInstance(): SkinJson {
                return SkinJson(null, false, null, null, 0, 0, null)
            }
        }
    }

    /**
     * Title, url, id and type are non-null, while the image and the two colour strings may be
     * absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class BalloonJson constructor(
            @param:JsonProperty("Title") val title: String,
            @param:JsonProperty("Url") val url: String,
            @param:JsonProperty("HideCount") val hideCount: Int,
            @param:JsonProperty("Id") val id: String,
            @param:JsonProperty("ImageUrl") val imageUrl: String?,
            @param:JsonProperty("BackgroundColor") val backgroundColor: String?,
            @param:JsonProperty("TextColor") val textColor: String?,
            @param:JsonProperty("Type") val type: String)
    
    /**
     * Open so HomeToolJson can extend it; it is also the element type of the main tool list and of
     * each genre's tool list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    open class ToolJson constructor(
            @param:JsonProperty("Id") val id: String,
            @param:JsonProperty("SelectedOrder") val selectedOrder: Int,
            @param:JsonProperty("Title") val title: String,
            @param:JsonProperty("UnionScheme") val unionScheme: String,
            @param:JsonProperty("ApkName") val apkName: String,
            @param:JsonProperty("Url") val url: String,
            @param:JsonProperty("Icon") val icon: String,
            @param:JsonProperty("Slk") val slk: String) {
        /**
         * Because HomeToolJson passes its id to this constructor, home tools get the same
         * non-empty id check.
         */
        init {
            require(id.isNotEmpty()) { "id must not be empty" }
        }
    }

    /**
     * Takes the same fields as ToolJson and forwards them to the superclass, adding only the
     * required Badge.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeToolJson constructor(
            @param:JsonProperty("Id") id: String,
            @param:JsonProperty("SelectedOrder") selectedOrder: Int,
            @param:JsonProperty("Title") title: String,
            @param:JsonProperty("UnionScheme") unionScheme: String,
            @param:JsonProperty("ApkName") apkName: String,
            @param:JsonProperty("Url") url: String,
            @param:JsonProperty("Icon") icon: String,
            @param:JsonProperty("Slk") slk: String,
            @param:JsonProperty("Badge") val badge: HomeBadgeJson)
        : ToolJson(id, selectedOrder, title, unionScheme, apkName, url, icon, slk)

    /**
     * Type and count are plain ints; customTitle may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeBadgeJson constructor(
            @param:JsonProperty("Type") val type: Int,
            @param:JsonProperty("Count") val count: Int,
            @param:JsonProperty("CustomTitle") val customTitle: HomeCustomTitleJson?)
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeCustomTitleJson constructor(
            @param:JsonProperty("Title") val title: String,
            @param:JsonProperty("Color") val color: String?) {
        /**
         * An empty title is rejected, so a present custom title always has text; color may be
         * null.
         */
        init {
            require(title.isNotEmpty()) { "Title must not be empty" }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AllToolJson constructor(
            @param:JsonProperty("Genre") val genre: String,
            @param:JsonProperty("GenreTools") val genreToolList: List<ToolJson>){
        /**
         * An empty genre name is rejected; each tool in genreToolList is also checked by
         * ToolJson's id rule.
         */
        init {
            require(genre.isNotEmpty()) { "Genre must not be empty" }
        }
    }
}
