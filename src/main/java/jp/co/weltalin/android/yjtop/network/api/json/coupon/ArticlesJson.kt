/*
 * Maps a feed response onto nested read-only Kotlin classes for Jackson. An ArticlesJson wraps one
 * FeedJson, whose entry list holds EntryJson items. Each entry nests article images, optional
 * media and video, and ShannonJson metadata. Jackson builds every object through its annotated
 * constructor, so each value is set once from the matching JSON key and never changed. Unknown
 * keys are skipped at every level instead of failing the parse.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ArticlesJson @JsonCreator constructor(@JsonProperty("feed") val feed: FeedJson) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FeedJson @JsonCreator constructor(@JsonProperty("entry") val entry: List<EntryJson>)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class EntryJson @JsonCreator constructor(
            @JsonProperty("id") val id: String,
            @JsonProperty("title") val title: String,
            @JsonProperty("link") val link: String,
            @JsonProperty("updated") val updated: String,
            @JsonProperty("spider:provideSiteName") val provideSiteName: String,
            @JsonProperty("spider:article") val article: ArticleJson,
            @JsonProperty("spider:media") val media: MediaJson?,
            @JsonProperty("spider:shannon") val shannon: ShannonJson,
            @JsonProperty("spider:video") val video: VideoJson?)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MediaJson @JsonCreator constructor(
            @JsonProperty("spider:type") val type: Int,
            @JsonProperty("spider:url") val url: String)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class VideoJson @JsonCreator constructor(
            @JsonProperty("spider:duration") val duration: Long)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArticleJson @JsonCreator constructor(@JsonProperty("spider:image") val image: List<ImageJson>)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ImageJson @JsonCreator constructor(@JsonProperty("url") val url: String)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ShannonJson @JsonCreator constructor(
            @JsonProperty("spider:isOptimizedContent") val isOptimizedContent: Int?,
            @JsonProperty("spider:serviceId") val serviceId: String?,
            @JsonProperty("spider:contentId") val contentId: String?,
            @JsonProperty("spider:contentType") val contentType: String?,
            @JsonProperty("spider:platform") val platform: String?)
}
