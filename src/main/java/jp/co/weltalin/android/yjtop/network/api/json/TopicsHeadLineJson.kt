/*
 * Maps a headline-topics JSON response through Jackson into nested holders. A result set carries a
 * status, with a timestamp and an update-category list, plus per-category results, and each result
 * wraps a list of headlines with image and share data. Unlike the reverse-geocoder holders, no
 * init checks run and lists are kept as Jackson supplies them, so the Kotlin nullability of each
 * field alone decides which values may be null.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TopicsHeadLineJson @JsonCreator constructor(
    @JsonProperty("ResultSet") val resultSet: ResultSetJson
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultSetJson @JsonCreator constructor(
        @JsonProperty("Status") val status: StatusJson,
        @JsonProperty("Result") val results: List<ResultJson>
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultJson @JsonCreator constructor(
        @JsonProperty("HeadLineList") val headLineList: HeadLineListJson,
        @JsonProperty("Category") val category: String,
        @JsonProperty("CategoryName") val categoryName: String,
        @JsonProperty("Slk") val slk: String,
        @JsonProperty("Url") val url: String
    )

    /**
     * The headlines sit in a wrapper object of their own, so a result's items are found one level
     * deeper, under HeadLineList.HeadLine.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HeadLineListJson @JsonCreator constructor(
        @JsonProperty("HeadLine") val headLines: List<HeadLineJson>
    )

    /**
     * Only IsNew, IsLive and IsOriginal are marked required; the other keys rely on their Kotlin
     * types, so nullable ones such as ShannonContentId, WideImage or CommentCount may be missing,
     * while Image and Share must be objects. The flags are Int values, and IsTrend is the only
     * nullable one; HasCommentatorComments is a Boolean.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HeadLineJson @JsonCreator constructor(
        @JsonProperty("Id") val id: String,
        @JsonProperty("ShannonContentId") val shannonContentId: String?,
        @JsonProperty("Title") val title: String,
        @JsonProperty("Icon") val icon: String?,
        @JsonProperty("Image") val image: ImageJson,
        @JsonProperty("WideImage") val wideImage: WideImageJson?,
        @JsonProperty("LiveTestImageUrl201802") val liveTestImageUrl: String?,
        @JsonProperty("Sec") val sec: String,
        @JsonProperty("IsNew", required = true) val isNew: Int,
        @JsonProperty("IsLive", required = true) val isLive: Int,
        @JsonProperty("IsOriginal", required = true) val isOriginal: Int,
        @JsonProperty("IsTrend") val isTrend: Int?,
        @JsonProperty("IsPacific") val isPacific: Int,
        @JsonProperty("DateTime") val dateTime: Long,
        @JsonProperty("CommentCount") val commentCount: Int?,
        @JsonProperty("CommentColor") val commentColor: String?,
        @JsonProperty("HasCommentatorComments") val hasCommentatorComments: Boolean,
        @JsonProperty("Share") val share: ShareJson
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ImageJson @JsonCreator constructor(
        @JsonProperty("Url") val url: String,
        @JsonProperty("Width") val width: Int,
        @JsonProperty("Height") val height: Int
    )

    /**
     * Unlike ImageJson, this holds only a URL with no size, and HeadLineJson allows it to be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class WideImageJson @JsonCreator constructor(
        @JsonProperty("Url") val url: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ShareJson @JsonCreator constructor(
        @JsonProperty("Url") val url: String,
        @JsonProperty("Title") val title: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StatusJson @JsonCreator constructor(
        @JsonProperty("TimeStamp") val timeStamp: Long,
        @JsonProperty("UpdateCategory") val updateCategory: CategoryJson
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CategoryJson @JsonCreator constructor(
        @JsonProperty("Category") val categories: List<String>
    )
}
