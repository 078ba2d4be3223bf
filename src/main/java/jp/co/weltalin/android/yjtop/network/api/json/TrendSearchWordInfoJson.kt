/*
 * Holds the single optional chart string from a trend search word info response, and Jackson skips
 * any other keys.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class TrendSearchWordInfoJson @JsonCreator constructor(
    @JsonProperty("chart") val chart: String?
)
