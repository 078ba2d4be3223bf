/*
 * Maps a brand listing response for Jackson: a required list of Brands plus three optional blocks,
 * Campaign, Takarabako and LypMileage. Each block is a data class, so instances compare and copy
 * by value. Every object is built once through its annotated constructor and skips unknown JSON
 * keys.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only the top-level brands key is marked required. Campaign, takarabako and the block read from
 * the lyp key are nullable, so a response without them still parses and those properties stay
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BrandsJson @JsonCreator constructor(
        @JsonProperty("brands", required = true) val brands: List<Brands>,
        @JsonProperty("campaign") val campaign: Campaign?,
        @JsonProperty("takarabako") val takarabako: Takarabako?,
        @JsonProperty("lyp") val lypMileage: LypMileage?) {
    /**
     * Every key here is marked required. Even so, newArrivalTime is typed Int?, so the Kotlin type
     * still accepts a null value for it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Brands @JsonCreator constructor(
            @JsonProperty("id", required = true) val id: String,
            @JsonProperty("name", required = true) val name: String,
            @JsonProperty("imageUrl", required = true) val imageUrl: String,
            @JsonProperty("url", required = true) val url: String,
            @JsonProperty("isNew", required = true) val isNew: Boolean,
            @JsonProperty("newArrivalTime", required = true) val newArrivalTime: Int?)
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Campaign @JsonCreator constructor(
            @JsonProperty("id", required = true) val id: String,
            @JsonProperty("name", required = true) val name: String,
            @JsonProperty("imageUrl", required = true) val imageUrl: String,
            @JsonProperty("url", required = true) val url: String,
            @JsonProperty("aid", required = true) val aid: Int)
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Takarabako @JsonCreator constructor(
            @JsonProperty("url", required = true) val url: String,
            @JsonProperty("imageUrl", required = true) val imageUrl: String,
            @JsonProperty("position", required = true) val position: Int)
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LypMileage @JsonCreator constructor(
            @JsonProperty("url", required = true) val url: String,
            @JsonProperty("imageUrl", required = true) val imageUrl: String,
            @JsonProperty("position", required = true) val position: Int)
}
