/*
 * Maps the coupon pickup JSON onto Kotlin objects with Jackson, and unknown keys are ignored at
 * every level. The outer object may have no pickup at all. Once a pickup is present, Pickup and
 * each PickupContents check their required fields in init blocks. A null there stops construction
 * and fails deserialization rather than yielding a partial object.
 */
package jp.co.weltalin.android.yjtop.network.api.json.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PickupJson @JsonCreator constructor(
    @JsonProperty("pickup") val pickup: Pickup?
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Pickup @JsonCreator constructor(
        @JsonProperty(value = "title", required = true) title: String?,
        @JsonProperty(value = "contents", required = true) contents: List<PickupContents>?
    ) {
        val title: String
        val contents: List<PickupContents>

        /**
         * require throws IllegalArgumentException on a null, which lets title and contents be
         * declared non-null. An empty contents list still passes.
         */
        init {
            require(title != null) { "title must not be null" }
            require(contents != null) { "contents must not be null" }
            this.title = title
            this.contents = contents
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PickupContents @JsonCreator constructor(
        @JsonProperty(value = "couponId") val couponId: String?,
        @JsonProperty(value = "brandId") val brandId: String?,
        @JsonProperty(value = "name", required = true) name: String?,
        @JsonProperty(value = "imageUrl", required = true) imageUrl: String?,
        @JsonProperty(value = "url", required = true) url: String?,
        @JsonProperty(value = "aid", required = true) aid: Int?
    ) {
        val name: String
        val imageUrl: String
        val url: String
        val aid: Int

        /**
         * The same check applies to each item: a null name, imageUrl, url or aid fails the whole
         * pickup. couponId and brandId may stay null.
         */
        init {
            require(name != null) { "pickup.contents.name must not be null" }
            require(imageUrl != null) { "pickup.contents.imageUrl must not be null" }
            require(url != null) { "pickup.contents.url must not be null" }
            require(aid != null) { "pickup.contents.aid must not be null" }
            this.name = name
            this.imageUrl = imageUrl
            this.url = url
            this.aid = aid
        }
    }
}
