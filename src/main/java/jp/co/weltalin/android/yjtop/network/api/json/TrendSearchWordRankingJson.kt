/*
 * Deserializes a trend search word ranking response into a root with optional announce and live
 * blocks and a required ranking block, each with its own nested types. Jackson builds each level
 * through its @JsonCreator constructor. If a key marked required = true is absent at any depth,
 * the whole parse fails, not only the inner object. Unknown keys are skipped at every level, so
 * extra server fields do not break parsing.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * trendAnnounce and trendLive are null when the response omits them, but trendRanking is required,
 * so a response without it is rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TrendSearchWordRankingJson @JsonCreator constructor(
    @JsonProperty("trendAnnounce") val trendAnnounce: TrendAnnounce?,
    @JsonProperty("trendLive") val trendLive: TrendLive?,
    @JsonProperty(
        value = "trendRanking",
        required = true
    ) val trendRanking: TrendRanking
) {

    /**
     * Both keys are required: a present announce block with an empty announces array parses, but
     * one lacking the key does not.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TrendAnnounce @JsonCreator constructor(
        @JsonProperty(
            value = "cId",
            required = true
        ) val cId: Int,
        @JsonProperty(
            value = "announces",
            required = true
        ) val announces: List<Announce>
    ) {

        /**
         * title is required and url is nullable, so an announcement may have no link.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Announce @JsonCreator constructor(
            @JsonProperty(
                value = "title",
                required = true
            ) val title: String,
            @JsonProperty("url") val url: String?
        )
    }

    /**
     * word, wordAId, chartWord, searchUrl and badgeId are required. Every other field, including
     * relatedInfos and balloon, may be null, and callers must handle that.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TrendLive @JsonCreator constructor(
        @JsonProperty(value = "word", required = true) val word: String,
        @JsonProperty(value = "wordAId", required = true) val wordAId: Int,
        @JsonProperty(value = "chartWord", required = true) val chartWord: String,
        @JsonProperty(value = "searchUrl", required = true) val searchUrl: String,
        @JsonProperty("title") val title: String?,
        @JsonProperty("titleAId") val titleAId: Int?,
        @JsonProperty("imageUrl") val imageUrl: String?,
        @JsonProperty("imageCredit") val imageCredit: String?,
        @JsonProperty("imageLinkUrl") val imageLinkUrl: String?,
        @JsonProperty("chart") val chart: String?,
        @JsonProperty("relatedInfos") val relatedInfos: List<RelatedInfo>?,
        @JsonProperty("balloon") val balloon: Balloon?,
        @JsonProperty(value = "badgeId", required = true) val badgeId: Int
    ) {

        /**
         * All three fields are required, so a balloon missing any of them makes the whole response
         * fail to parse.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Balloon @JsonCreator constructor(
            @JsonProperty(value = "id", required = true) val id: String,
            @JsonProperty(value = "text", required = true) val text: String,
            @JsonProperty(value = "viewCount", required = true) val viewCount: Int
        )

        /**
         * This type differs from TrendRanking.RelatedInfo despite the shared name. Only
         * relatedType is required, and the rest, aId included, are nullable.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class RelatedInfo @JsonCreator constructor(
            @JsonProperty(value = "relatedType", required = true) val relatedType: String,
            @JsonProperty("title") val title: String?,
            @JsonProperty("text") val text: String?,
            @JsonProperty("linkUrl") val linkUrl: String?,
            @JsonProperty("serviceId") val serviceId: String?,
            @JsonProperty("contentId") val contentId: String?,
            @JsonProperty("cpName") val cpName: String?,
            @JsonProperty("imageUrl") val imageUrl: String?,
            @JsonProperty("aId") val aId: Int?
        )
    }

    /**
     * lastUpdateTime and nextUpdateTime are read as Long numbers here, whereas TrendPersonListJson
     * reads its lastUpdateTime as a String.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TrendRanking @JsonCreator constructor(
        @JsonProperty("chart") val chart: String?,
        @JsonProperty(
            value = "lastUpdateTime",
            required = true
        ) val lastUpdateTime: Long,
        @JsonProperty(
            value = "nextUpdateTime",
            required = true
        ) val nextUpdateTime: Long,
        @JsonProperty(
            value = "rankings",
            required = true
        ) val rankings: List<Ranking>
    ) {

        /**
         * All four fields are required, so a newsResult lacking any of them rejects the response.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class NewsResult @JsonCreator constructor(
            @JsonProperty(value = "title", required = true) val title: String,
            @JsonProperty(value = "cpName", required = true) val cpName: String,
            @JsonProperty(value = "serviceId", required = true) val serviceId: String,
            @JsonProperty(value = "contentId", required = true) val contentId: String
        )

        /**
         * Every field is required, including relatedInfo, yet the RelatedInfo it holds may have
         * both of its members null.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class Ranking @JsonCreator constructor(
            @JsonProperty(value = "word", required = true) val word: String,
            @JsonProperty(value = "chartWord", required = true) val chartWord: String,
            @JsonProperty(value = "searchUrl", required = true) val searchUrl: String,
            @JsonProperty(value = "rankStatus", required = true) val rankStatus: String,
            @JsonProperty(value = "relatedInfo", required = true) val relatedInfo: RelatedInfo
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        class RealTimeResult @JsonCreator constructor(
            @JsonProperty(value = "text", required = true) val text: String,
            @JsonProperty(value = "url", required = true) val url: String
        )

        /**
         * The JSON key is realtimeResults with a lower-case t, while the Kotlin name is
         * realTimeResults. Renaming the property must keep the annotation value.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class RelatedInfo @JsonCreator constructor(
            @JsonProperty("realtimeResults") val realTimeResults: List<RealTimeResult>?,
            @JsonProperty("newsResult") val newsResult: NewsResult?
        )
    }
}
