/*
 * Holds one moment's points under the JSON key Points for both Jackson and Moshi.
 */
package jp.co.weltalin.storevisit.moment.common.entity

import com.fasterxml.jackson.annotation.JsonProperty
import com.squareup.moshi.Json

data class Moment(
    @JsonProperty("Points")
    @Json(name = "Points")
    override val points: List<Point>): MomentInterface<Point>
