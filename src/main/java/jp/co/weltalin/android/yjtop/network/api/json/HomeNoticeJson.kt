/*
 * Jackson turns the home notice response into read-only Kotlin objects, building each class only
 * through its annotated constructor. The root holds two badge timing values and a message wrapper.
 * The wrapper's item list carries each notice's text, link, timing, priority, an optional location
 * and a nested ult block.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson fills this constructor by the names given in each JsonProperty. A required property that
 * is absent makes the parse fail, while ignoreUnknown lets extra response fields through without
 * error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeNoticeJson @JsonCreator constructor(
        @JsonProperty(required = true, value = "badgeUpdateTime") val badgeUpdateTime: Long,
        @JsonProperty(required = true, value = "badgeCacheDuration") val badgeCacheDuration: Long,
        @JsonProperty(required = true, value = "homeNoticeMessage") val homeNoticeMessage: HomeNoticeMessageJson
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeNoticeMessageJson @JsonCreator constructor(
            @JsonProperty(required = true, value = "items") items: List<ItemJson>
    ) {
        /**
         * Copying into a new ArrayList means later changes to the list Jackson passed in do not
         * reach this property, and an empty items array gives an empty list.
         */
        val items: List<ItemJson> = ArrayList(items)
    }

    /**
     * Only location and serviceName may be missing, and they become null when they are. A JSON
     * null for any non-null Kotlin type fails construction even when the key is present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemJson @JsonCreator constructor(
            @JsonProperty(required = true, value = "puid") val puid: String,
            @JsonProperty(required = true, value = "hideInTap") val hideInTap: Boolean,
            @JsonProperty(required = true, value = "storeData") val storeData: Boolean,
            @JsonProperty(required = true, value = "linkUrl") val linkUrl: String,
            @JsonProperty(required = true, value = "openTarget") val openTarget: String,
            @JsonProperty(required = false, value = "location") val location: LocationJson?,
            @JsonProperty(required = true, value = "imageUrl") val imageUrl: String,
            @JsonProperty(required = true, value = "labelText") val labelText: String,
            @JsonProperty(required = true, value = "pushType") val pushType: String,
            @JsonProperty(required = false, value = "serviceName") val serviceName: String?,
            @JsonProperty(required = true, value = "mainMessage") val mainMessage: String,
            @JsonProperty(required = true, value = "subMessage") val subMessage: String,
            @JsonProperty(required = true, value = "startTime") val startTime: Long,
            @JsonProperty(required = true, value = "endTime") val endTime: Long,
            @JsonProperty(required = true, value = "priority") val priority: Int,
            @JsonProperty(required = true, value = "ult") val ult: UltJson
    )

    /**
     * Both coordinates are kept as the strings sent, so numeric use needs parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LocationJson @JsonCreator constructor(
            @JsonProperty(required = true, value = "lat") val lat: String,
            @JsonProperty(required = true, value = "lon") val lon: String
    )

    /**
     * ntcdate, putype and puid are required, while ntctype, mm and jis are left null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class UltJson @JsonCreator constructor(
            @JsonProperty(required = true, value = "ntcdate") val ntcdate: String,
            @JsonProperty(required = true, value = "putype") val putype: String,
            @JsonProperty(required = true, value = "puid") val puid: String,
            @JsonProperty(required = false, value = "ntctype") val ntctype: String?,
            @JsonProperty(required = false, value = "mm") val mm: String?,
            @JsonProperty(required = false, value = "jis") val jis: String?
    )

}
