/*
 * Maps a JSON object with a required "queries" array into a list of text and url pairs, and
 * unknown fields are ignored at both levels.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchUnitLinkJson @JsonCreator constructor(
    @param:JsonProperty(required = true, value = "queries")
    val queriesJson: List<QueriesJson>
) {
    /**
     * Both fields are required, so an entry missing either one fails deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class QueriesJson @JsonCreator constructor(
        @param:JsonProperty(required = true, value = "text")
        val text: String,

        @param:JsonProperty(required = true, value = "url")
        val url: String
    )
}
