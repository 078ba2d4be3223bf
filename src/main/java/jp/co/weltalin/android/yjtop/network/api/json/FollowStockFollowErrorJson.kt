/*
 * Parses an error body in which the error object and each of its fields may be absent, so even {}
 * yields an instance whose values are all null.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowStockFollowErrorJson @JsonCreator constructor(
        @param:JsonProperty("error") val error: ErrorJson?
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ErrorJson @JsonCreator constructor(
            @param:JsonProperty("message") val message: String?,
            @param:JsonProperty("status") val status: Int?
    )
}
