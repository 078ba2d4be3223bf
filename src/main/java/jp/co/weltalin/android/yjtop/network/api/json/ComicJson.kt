/*
 * Jackson model of a comic response: an event holding a module title, a list of contents and a
 * more link. Every field is marked required, and unknown properties are ignored throughout. The
 * top-level ComicEvent key must appear, but because it is typed nullable its value may be null.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * comic json
 *
 * @param comicEvent ComicEvent
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ComicJson @JsonCreator constructor(
        @param:JsonProperty(value = "ComicEvent", required = true) val comicEvent: ComicEventJson?
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComicEventJson @JsonCreator constructor(
            @param:JsonProperty(value = "Contents", required = true) val contents: List<ContentsJson>,
            @param:JsonProperty(value = "ModuleTitle", required = true) val moduleTitle: String,
            @param:JsonProperty(value = "More", required = true) val more: MoreJson
    )

    /**
     * Each content entry needs all five keys, and Id and IsFree map to non-null primitives.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ContentsJson @JsonCreator constructor(
            @param:JsonProperty(value = "Title", required = true) val title: String,
            @param:JsonProperty(value = "Url", required = true) val url: String,
            @param:JsonProperty(value = "ImageUrl", required = true) val imageUrl: String,
            @param:JsonProperty(value = "IsFree", required = true) val isFree: Boolean,
            @param:JsonProperty(value = "Id", required = true) val id: Int
    )

    /**
     * Text and Url are required but nullable, so the keys must be present while an explicit null
     * value is accepted.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MoreJson @JsonCreator constructor(
            @param:JsonProperty(value = "Text", required = true) val text: String?,
            @param:JsonProperty(value = "Url", required = true) val url: String?
    )
}
