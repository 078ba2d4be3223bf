/*
 * Jackson model for a pickup TV response: a list of videos plus an optional caption block. Every
 * class here ignores unknown JSON fields. All video and caption fields are required, so a payload
 * missing any of them fails deserialization instead of producing a partial object.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PickupTvJson @JsonCreator constructor(
    @JsonProperty("videos") videoList: List<VideoJson>?,
    @JsonProperty("caption") val caption: CaptionJson?
) {

    /**
     * A missing or null "videos" array becomes an empty list, so callers never need a null check
     * here.
     */
    val videos = videoList ?: emptyList()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class VideoJson @JsonCreator constructor(
        @JsonProperty(value = "contentId", required = true) val contentId: String,
        @JsonProperty(value = "description", required = true) val description: String,
        @JsonProperty(value = "duration", required = true) val duration: String,
        @JsonProperty(value = "imageUrl", required = true) val imageUrl: String,
        @JsonProperty(value = "serviceId", required = true) val serviceId: String,
        @JsonProperty(value = "title", required = true) val title: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CaptionJson @JsonCreator constructor(
        @JsonProperty(value = "title", required = true) val title: String,
        @JsonProperty(value = "linkText", required = true) val linkText: String,
        @JsonProperty(value = "linkUrl", required = true) val linkUrl: String
    )
}
