/*
 * Jackson reads an error response into a status code and an optional error carrying a message and
 * maintenance marker, all visible only inside this module.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A missing status yields 0 and a missing error yields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal class OnlineApplicationErrorJson @JsonCreator constructor(
    @JsonProperty("status") val status: Int,
    @JsonProperty("error") val error: ErrorJson?
) {
    /**
     * Both fields are nullable, so either key may be absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    internal class ErrorJson @JsonCreator constructor(
        @JsonProperty("message") val message: String?,
        @JsonProperty("maintenanceInfo") val maintenanceInfo: MaintenanceInfoJson?
    )

    /**
     * Takes no properties and skips every key, so it records only that the object was present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    internal class MaintenanceInfoJson @JsonCreator constructor()
}
