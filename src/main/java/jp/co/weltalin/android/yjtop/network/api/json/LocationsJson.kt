/*
 * Jackson model for a locations response: a registration flag plus a list of entries, each with a
 * code string, area name, landmark name and link flag. Unknown JSON fields are skipped at both
 * levels.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class LocationsJson @JsonCreator constructor(
    @JsonProperty("isRegistered") val isRegistered: Boolean,
    @JsonProperty("locations") val locations: List<LocationJson>
) {
    /**
     * Of the four fields, landmarkName is the only one typed as nullable.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LocationJson @JsonCreator constructor(
        @JsonProperty("jis") val jis: String,
        @JsonProperty("areaName") val areaName: String,
        @JsonProperty("landmarkName") val landmarkName: String?,
        @JsonProperty("linkFlag") val linkFlag: Boolean
    )
}
