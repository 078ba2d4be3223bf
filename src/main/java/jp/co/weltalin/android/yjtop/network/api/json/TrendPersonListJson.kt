/*
 * Maps a trend-person list response into Kotlin values through Jackson, and each entry of results
 * becomes a nested PersonArticleJson. Both are data classes, so they compare by field values.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrendPersonListJson @JsonCreator constructor(
    @JsonProperty("lastUpdateTime") val lastUpdateTime: String,
    @JsonProperty("results") val results: List<PersonArticleJson>
) {

    /**
     * Only imageUrl is nullable, so an entry may have no image while text and searchUrl are
     * expected.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class PersonArticleJson @JsonCreator constructor(
        @JsonProperty("text") val text: String,
        @JsonProperty("searchUrl") val searchUrl: String,
        @JsonProperty("imageUrl") val imageUrl: String?
    )
}
