/*
 * Jackson model of user info with five required string fields: ymobile, streamTabs, locations,
 * contents and homeNotice, each kept as a plain string. Unknown properties are ignored, and as a
 * data class it compares by value.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CetusUserInfoJson @JsonCreator constructor(
        @param:JsonProperty(value = "ymobile", required = true) val ymobile: String,
        @param:JsonProperty(value = "streamTabs", required = true) val streamTabs: String,
        @param:JsonProperty(value = "locations", required = true) val locations: String,
        @param:JsonProperty(value = "contents", required = true) val contents: String,
        @param:JsonProperty(value = "homeNotice", required = true) val homeNotice: String
)
