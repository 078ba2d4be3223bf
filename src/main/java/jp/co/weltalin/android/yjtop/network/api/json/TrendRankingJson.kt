/*
 * Binds a trend ranking response to immutable Jackson classes. The root holds cards, and each card
 * holds a title, update text, a read-more link and its ranked items. Both the read-more link and
 * every item carry log parameters made of key/value pairs. Every property is marked required, so a
 * missing key fails parsing, while unknown keys are skipped at every level.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An empty results array parses to an empty list, not an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TrendRankingJson @JsonCreator constructor(
    @JsonProperty(required = true, value = "results")
    val results: List<TrendRankingCardJson>
) {
    /**
     * The JSON key "ranking" binds to the property rankings, so the payload name and the Kotlin
     * name differ.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TrendRankingCardJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "type")
        val type: String,
        @JsonProperty(required = true, value = "title")
        val title: String,
        @JsonProperty(required = true, value = "updatedText")
        val updatedText: String,
        @JsonProperty(required = true, value = "readMore")
        val readMore: TrendRankingReadMoreJson,
        @JsonProperty(required = true, value = "ranking")
        val rankings: List<TrendRankingItemJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TrendRankingReadMoreJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "linkUrl")
        val linkUrl: String,
        @JsonProperty(required = true, value = "logParams")
        val logParams: TrendRankingLogParamsJson
    )

    /**
     * Nullable fields must still be present as keys, but their values may be JSON null. Retweet
     * and like counts stay strings as received.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TrendRankingItemJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "text")
        val text: String,
        @JsonProperty(required = true, value = "subText")
        val subText: String?,
        @JsonProperty(required = true, value = "imageUrl")
        val imageUrl: String?,
        @JsonProperty(required = true, value = "linkUrl")
        val linkUrl: String,
        @JsonProperty(required = true, value = "isAscending")
        val isAscending: Boolean?,
        @JsonProperty(required = true, value = "retweetCount")
        val retweetCount: String?,
        @JsonProperty(required = true, value = "likesCount")
        val likesCount: String?,
        @JsonProperty(required = true, value = "shannonServiceId")
        val shannonServiceId: String?,
        @JsonProperty(required = true, value = "shannonContentId")
        val shannonContentId: String?,
        @JsonProperty(required = true, value = "isOptimizedContent")
        val isOptimizedContent: Boolean?,
        @JsonProperty(required = true, value = "logParams")
        val logParams: TrendRankingLogParamsJson
    )

    /**
     * custom is an ordered list of pairs, so duplicate keys stay separate entries and are not
     * merged.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TrendRankingLogParamsJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "custom")
        val custom: List<TrendRankingLogCustomJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TrendRankingLogCustomJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "key")
        val key: String,
        @JsonProperty(required = true, value = "value")
        val value: String
    )
}
