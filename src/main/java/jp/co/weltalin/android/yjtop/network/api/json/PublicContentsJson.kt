/*
 * Binds a JSON response through Jackson into an object that holds a list of pickups and an
 * optional trouble notice. Each nested class is built by its annotated constructor, and unknown
 * keys are ignored at every level.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PublicContentsJson @JsonCreator constructor(
    @JsonProperty("Pickup") pickupsJson: List<PickupJson>?,
    @JsonProperty("NotificationTroubleInfo") val notificationTroubleInfoJson: NotificationTroubleInfoJson?
) {
    // A missing pickup list is exposed as an empty list.
    val pickupsJson: List<PickupJson> = pickupsJson?.toList() ?: emptyList()

    /**
     * Every field is nullable and none is required, so a pickup with keys missing still parses,
     * and the absent values are null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class PickupJson @JsonCreator constructor(
        @JsonProperty("Id") val id: String?,
        @JsonProperty("ImageUrl") val imageUrl: String?,
        @JsonProperty("UnionScheme") val unionScheme: String?,
        @JsonProperty("AppScheme") val appScheme: String?,
        @JsonProperty("StoreId") val storeId: String?,
        @JsonProperty("ApkName") val apkName: String?,
        @JsonProperty("Url") val url: String?
    ) {
        // These accessor functions return the same values as the properties of the same names.
        fun id(): String? = id

        fun imageUrl(): String? = imageUrl

        fun unionScheme(): String? = unionScheme

        fun appScheme(): String? = appScheme

        fun storeId(): String? = storeId

        fun apkName(): String? = apkName

        fun url(): String? = url
    }

    /**
     * imageUrl and text are non-null Kotlin types with no default, so a missing or null value
     * makes construction throw and the whole response fails to read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class NotificationTroubleInfoJson @JsonCreator constructor(
        @JsonProperty("Id") val id: Int?,
        @JsonProperty("ImageUrl") val imageUrl: String,
        @JsonProperty("Text") val text: String,
        @JsonProperty("Url") val url: String?
    )
}
