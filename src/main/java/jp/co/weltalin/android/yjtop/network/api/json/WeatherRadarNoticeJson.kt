/*
 * Holds one weather radar notice read by Jackson from JSON, matching capitalised keys to
 * properties and skipping unknown keys; Id, Title and Url are marked required, ShowWindMode
 * optional.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class WeatherRadarNoticeJson @JsonCreator constructor(
    @JsonProperty(value = "Id", required = true)
    val id: Int?,
    @JsonProperty(value = "Title", required = true)
    val title: String?,
    @JsonProperty(value = "Url", required = true)
    val url: String?,
    @JsonProperty(value = "ShowWindMode", required = false)
    val showWindMode: Boolean?
)
