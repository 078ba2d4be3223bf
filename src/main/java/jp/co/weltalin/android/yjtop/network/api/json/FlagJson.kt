/*
 * Maps a flag response into Jackson-built objects: a top-level holder with optional device-control
 * settings, which nest login-promotion, skeleton-tab and tab-appeal data. Unknown keys are ignored
 * at every level. DeviceControl and LoginPromotion are read through a custom deserializer that
 * turns a JSON array into null, so an array sent in place of an object yields a null member
 * instead of being mapped as that object.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.node.JsonNodeType

@JsonIgnoreProperties(ignoreUnknown = true)
class FlagJson @JsonCreator constructor(
    @JsonProperty("DeviceControl") @JsonDeserialize(using = DeviceControlJsonDeserializer::class)
    val deviceControl: DeviceControlJson?
) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DeviceControlJson @JsonCreator constructor(
        @JsonProperty("IsEmergency") val isEmergency: Boolean,
        @JsonProperty("LoginAppealEnabled") val loginAppealEnabled: Boolean,
        @JsonProperty("ReviewPromotionEnabled") val reviewPromotionEnabled: Boolean,
        @JsonProperty("InactiveBadgeInterval") val inactiveBadgeInterval: Int,
        @JsonProperty("StopForceSkin") val stopForceSkin: Boolean,
        @JsonProperty("LoginPromotion") @JsonDeserialize(using = LoginPromotionJsonDeserializer::class)
        val loginPromotion: LoginPromotionJson?,
        @JsonProperty("PromotionModalName") val promotionModalName: String?,
        @JsonProperty("PromotionModalUrl") val promotionModalUrl: String?,
        @JsonProperty("SkeletonTabs") skeletonTabs: List<SkeletonTabJson>?,
        @JsonProperty("TabAppealInfo") val tabAppealInfo: TabAppealInfoJson?
    ) {
        /**
         * The constructor parameter is not a property; a missing or null SkeletonTabs is replaced
         * by an empty list, so readers of this property never get null.
         */
        val skeletonTabs = skeletonTabs ?: emptyList()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LoginPromotionJson @JsonCreator constructor(
        @JsonProperty("Display") val display: Boolean,
        @JsonProperty("FirstTime") val firstTime: Int,
        @JsonProperty("Interval") val interval: Int,
        @JsonProperty("Image1x") val image1x: String?,
        @JsonProperty("Image2x") val image2x: String?,
        @JsonProperty("Image3x") val image3x: String?,
        @JsonProperty("ImageBgColor") val imageBgColor: String?,
        @JsonProperty("Words") val words: String?,
        @JsonProperty("BtnCharColor") val btnCharColor: String?,
        @JsonProperty("BtnCharColorHighlight") val btnCharColorHighlight: String?,
        @JsonProperty("BtnBgColor") val btnBgColor: String?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SkeletonTabJson @JsonCreator constructor(
        @JsonProperty("Id") val id: String?,
        @JsonProperty("Title") val title: String?,
        @JsonProperty("ContentsUrl") val contentsUrl: String?,
        @JsonProperty("CacheTime") val cacheTime: Int,
        @JsonProperty("PrevPosition") val prevPosition: String?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class TabAppealInfoJson @JsonCreator constructor(
        @JsonProperty("ImageUrl") val imageUrl: String?,
        @JsonProperty("LimitedViewCount") val limitedViewCount: Int,
        @JsonProperty("PromoId") val promoId: String?,
        @JsonProperty("LinkUrl") val linkUrl: String?
    )

    // Yields the null value when the JSON value is an array, otherwise maps the tree to clz.
    private abstract class ArrayAsNullJsonDeserializer<T>(
        private val clz: Class<T>
    ) : JsonDeserializer<T>() {
        // Reads the whole value as a tree first so its type can be checked before choosing how to
        // map it. For example, "DeviceControl": [] yields null, while "DeviceControl":
        // {"IsEmergency": true} is mapped to a DeviceControlJson.
        override fun deserialize(
            parser: JsonParser,
            context: DeserializationContext
        ): T? {
            val node = parser.readValueAsTree<JsonNode>()
            return if (node.nodeType == JsonNodeType.ARRAY) {
                // Returns the deserializer's null value, which for JsonDeserializer is null by
                // default, so the nullable member ends up null.
                this.getNullValue(context)
            } else {
                // The custom deserializer is attached to the property, not to the class, so
                // mapping to clz here uses the class's own creator and annotations and does not
                // loop back into this deserializer.
                parser.codec.treeToValue(node, clz)
            }
        }
    }

    /**
     * Binds the array-as-null rule to DeviceControlJson for the DeviceControl member.
     */
    private class DeviceControlJsonDeserializer : ArrayAsNullJsonDeserializer<DeviceControlJson>(DeviceControlJson::class.java)

    /**
     * Binds the array-as-null rule to LoginPromotionJson for the LoginPromotion member.
     */
    private class LoginPromotionJsonDeserializer : ArrayAsNullJsonDeserializer<LoginPromotionJson>(LoginPromotionJson::class.java)
}
