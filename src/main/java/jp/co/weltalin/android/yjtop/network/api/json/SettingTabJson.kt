/*
 * Maps one settings-tab entry from JSON through Jackson, with every key required to be present;
 * the nullable-typed fields, which are the ad unit, the timeline id and the two error fields, also
 * accept an explicit JSON null.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class SettingTabJson @JsonCreator constructor(
        @JsonProperty("AdUnitId", required = true) val adUnitId: String?,
        @JsonProperty("EditorsPicksTimelineId", required = true) val editorsPicksTimelineId: Int?,
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("Name", required = true) val name: String,
        @JsonProperty("UltId", required = true) val ultId: String,
        @JsonProperty("TabVersion", required = true) val tabVersion: Int,
        @JsonProperty("ErrorText", required = true) val errorText: String?,
        @JsonProperty("ErrorImageUrl", required = true) val errorImageUrl: String?
)
