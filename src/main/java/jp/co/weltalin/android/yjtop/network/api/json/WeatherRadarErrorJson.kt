/*
 * Parses a weather radar error body into an optional numeric code and a message.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class WeatherRadarErrorJson @JsonCreator constructor(
        @JsonProperty("error")
        val error: Error
) {
    /**
     * code may be absent or null, but message is declared non-null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Error @JsonCreator constructor(
            @JsonProperty("code")
            val code: Int?,
            @JsonProperty("message")
            val message: String
    )
}
