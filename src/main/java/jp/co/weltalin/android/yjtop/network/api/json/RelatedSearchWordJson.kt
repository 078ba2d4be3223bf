/*
 * Binds a related-search JSON response through Jackson: the query and id, read from keys prefixed
 * with @, and a required list of results, each pairing a suggestion with its url.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class RelatedSearchWordJson @JsonCreator constructor(
    @JsonProperty(value = "@query", required = true) val query: String,
    @JsonProperty(value = "@id", required = true) val id: String,
    @JsonProperty(value = "Result", required = true) val results: List<ResultJson>
) {
    /**
     * Both fields are required, so a result missing either one fails the whole read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultJson @JsonCreator constructor(
        @JsonProperty(value = "Suggest", required = true) val suggest: String,
        @JsonProperty(value = "Url", required = true) val url: String
    )
}
