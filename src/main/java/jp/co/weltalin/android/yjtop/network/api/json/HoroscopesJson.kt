/*
 * Jackson binds a horoscope response into a list of results, building each through its annotated
 * constructor with every field required and unknown fields ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class HoroscopesJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "results") val results: List<Result>
) {

    /**
     * A field missing from any one element fails the whole parse. score is read as a Float, while
     * id and ranking are Ints.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Result @JsonCreator constructor(
            @JsonProperty(required = true, value = "id") val id: Int,
            @JsonProperty(required = true, value = "name") val name: String,
            @JsonProperty(required = true, value = "url") val url: String,
            @JsonProperty(required = true, value = "score") val score: Float,
            @JsonProperty(required = true, value = "ranking") val ranking: Int,
            @JsonProperty(required = true, value = "summary") val summary: String
    )

}
