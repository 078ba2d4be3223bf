/*
 * Maps a related-search JSON response onto Kotlin data classes through Jackson creator
 * constructors, giving a list of query entries that each pair text with a URL.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A missing "queries" key fails parsing, while an empty array gives an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RelatedSearchJson @JsonCreator constructor(

        @JsonProperty(value = "queries", required = true) val queriesJson: List<QueriesJson>
) {

    /**
     * Each entry needs both "text" and "url"; any extra keys in it are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class QueriesJson @JsonCreator constructor(
            @JsonProperty(value = "text", required = true) val text: String,
            @JsonProperty(value = "url", required = true) val url: String
    )
}
