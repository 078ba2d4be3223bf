/*
 * Jackson binding for a response holding a query and its spots. Unknown fields are ignored, and
 * every listed creator property must be present or construction fails. The nullable query and
 * image accept an explicit null, while the other fields use non-null Kotlin types.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class LocalSpotsJson @JsonCreator constructor(
    @param:JsonProperty(value = "query", required = true) val query: String?,
    @param:JsonProperty(value = "spots", required = true) val spots: List<SpotJson>
) {

    /**
     * Unlike LocalSpot.Spot, this JSON spot has no query field, so that value has to come from
     * elsewhere.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SpotJson @JsonCreator constructor(
        @param:JsonProperty(value = "image", required = true) val image: String?,
        @param:JsonProperty(value = "name", required = true) val name: String,
        @param:JsonProperty(value = "genre", required = true) val genre: String,
        @param:JsonProperty(value = "rating", required = true) val rating: Float,
        @param:JsonProperty(value = "reviewCount", required = true) val reviewCount: Int,
        @param:JsonProperty(value = "url", required = true) val url: String,
        @param:JsonProperty(value = "jis", required = true) val jis: String
    )
}
