/*
 * Binds a push-list JSON response through Jackson into a tree of nested classes: notifications
 * hold categories, categories hold items, and each item carries an ult block plus an optional
 * stepper and location. Old notifications reuse the same item class. Each class is built by its
 * annotated constructor. A key marked required must be present, or Jackson rejects the read, while
 * unknown keys are ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * All three leading keys are required, so a response without badge times or a notifications array
 * does not parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PushListJson @JsonCreator constructor(
    @JsonProperty(value = "badgeUpdateTime", required = true) val badgeUpdateTime: Long,
    @JsonProperty(value = "badgeCacheDuration", required = true) val badgeCacheDuration: Long,
    @JsonProperty(value = "notifications", required = true) notifications: List<NotificationsJson>,
    @JsonProperty("oldNotifications") oldNotifications: List<OldNotificationsJson>?
) {
    /**
     * The incoming list is copied into a new ArrayList, so this object does not hold the list
     * Jackson passed in. Categories and items below are copied the same way.
     */
    val notifications: List<NotificationsJson> = ArrayList(notifications)
    /**
     * Unlike notifications, this key is optional. When it is absent the property stays null rather
     * than becoming an empty list.
     */
    val oldNotifications: List<OldNotificationsJson>? = oldNotifications?.let { ArrayList(it) }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class NotificationsJson @JsonCreator constructor(
        @JsonProperty(value = "date", required = true) val date: String,
        @JsonProperty(value = "dateString", required = true) val dateString: String,
        @JsonProperty(value = "categoryList", required = true) categoryList: List<CategoryJson>
    ) {
        /**
         * The JSON key is categoryList, but the property is exposed as categories.
         */
        val categories: List<CategoryJson> = ArrayList(categoryList)
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CategoryJson @JsonCreator constructor(
        @JsonProperty(value = "categoryId", required = true) val categoryId: String,
        @JsonProperty(value = "categoryName", required = true) val categoryName: String,
        @JsonProperty(value = "items", required = true) items: List<ItemJson>
    ) {
        val items: List<ItemJson> = ArrayList(items)
    }

    /**
     * This has the same shape as a category, except that categoryId may be absent and is then
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OldNotificationsJson @JsonCreator constructor(
        @JsonProperty(value = "categoryId") val categoryId: String? = null,
        @JsonProperty(value = "categoryName", required = true) val categoryName: String,
        @JsonProperty(value = "items", required = true) items: List<ItemJson>
    ) {
        val items: List<ItemJson> = ArrayList(items)
    }

    /**
     * One entry in a category's items. The fields marked required must be present, while the
     * nullable fields stay null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemJson @JsonCreator constructor(
        @JsonProperty(value = "puid", required = true) val puid: String,
        @JsonProperty(value = "title", required = true) val title: String,
        @JsonProperty(value = "subtitle") val subtitle: String?,
        @JsonProperty(value = "imageUrl", required = true) val imageUrl: String,
        @JsonProperty(value = "url", required = true) val url: String,
        @JsonProperty(value = "timestamp", required = true) val timestamp: Long,
        @JsonProperty(value = "timeString", required = true) val timeString: String,
        @JsonProperty(value = "openModule") val openModule: String?,
        @JsonProperty(value = "ult", required = true) val ult: UltJson,
        @JsonProperty("type") val type: String?,
        @JsonProperty("itemType") val itemType: String?,
        @JsonProperty("stepper") val stepper: StepperJson?,
        @JsonProperty("location") val location: LocationJson?,
        @JsonProperty("contentId") val contentId: String?,
        @JsonProperty("serviceId") val serviceId: String?,
        @JsonProperty("contentType") val contentType: String?,
        @JsonProperty("isOptimizedContent") val isOptimizedContent: Int,
        @JsonProperty("topicsId") val topicsId: String?,
        @JsonProperty("playerType") val playerType: String?
    )

    /**
     * A required nested block of every item, in which only ntctype may be absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class UltJson @JsonCreator constructor(
        @JsonProperty(value = "ntcdate", required = true) val ntcdate: String,
        @JsonProperty(value = "putype", required = true) val putype: String,
        @JsonProperty(value = "puid", required = true) val puid: String,
        @JsonProperty(value = "ntctype") val ntctype: String?
    )

    /**
     * steps and message are optional. steps is held as the list it receives, without the copy done
     * for the other lists.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StepperJson @JsonCreator constructor(
        @JsonProperty(value = "title", required = true) val title: String,
        @JsonProperty(value = "subtitle") val subtitle: String?,
        @JsonProperty(value = "viewType", required = true) val viewType: String,
        @JsonProperty(value = "steps") val steps: List<StepJson>?,
        @JsonProperty(value = "message") val message: MessageJson?
    )

    /**
     * One entry in a stepper's steps. type, text and textType are required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StepJson @JsonCreator constructor(
        @JsonProperty(value = "type", required = true) val type: String,
        @JsonProperty(value = "status") val status: String?,
        @JsonProperty(value = "progress") val progress: Int,
        @JsonProperty(value = "text", required = true) val text: String,
        @JsonProperty(value = "textType", required = true) val textType: String
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MessageJson @JsonCreator constructor(
        @JsonProperty(value = "text", required = true) val text: String,
        @JsonProperty(value = "subText") val subText: String?
    )

    /**
     * The coordinates are kept as strings exactly as received, and nothing here parses them into
     * numbers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LocationJson @JsonCreator constructor(
        @JsonProperty(value = "lat", required = true) val lat: String,
        @JsonProperty(value = "lon", required = true) val lon: String
    )
}
