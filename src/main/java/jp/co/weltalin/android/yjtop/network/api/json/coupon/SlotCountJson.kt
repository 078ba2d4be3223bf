/*
 * Binds a JSON object's required count field to an Int, ignoring any other fields; deserialization
 * fails when count is absent.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SlotCountJson @JsonCreator constructor(
    @param:JsonProperty(value = "count", required = true) val count: Int
)
