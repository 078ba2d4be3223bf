/*
 * Serializable models of the assist tab answer. Every field of AssistResponse defaults to null, so
 * a body that lacks any of them still decodes. The nested and top-level types have required
 * fields, and kotlinx.serialization rejects a body that is missing one of those. EventResponse and
 * ScheduleResponse are reached through the events and schedules lists.
 */
package jp.co.weltalin.shared.network.api.model.assisttabbff

import kotlinx.serialization.Serializable

/**
 * The assist tab API's answer: the trouble header and the "my schedule" block (events, the user's
 * calendar schedules and a calendar promotion).
 */
@Serializable
data class AssistResponse(
    val header: Header? = null,
    val subTitle: String? = null,
    val events: List<EventResponse>? = null,
    val schedules: List<ScheduleResponse>? = null,
    val promotion: Promotion? = null,
) {
    @Serializable
    data class Header(
        val id: Int,
        val imageUrl: String,
        val text: String,
        val url: String,
    )

    /**
     * The shape of content is the same whatever type says.
     */
    @Serializable
    data class Promotion(
        val type: String,
        val content: Content,
    ) {
        /**
         * mainText, subText and linkText are required; the image, the links and resetFlag may be
         * absent.
         */
        @Serializable
        data class Content(
            val id: String,
            val mainText: String,
            val subText: String,
            val imageUrl: String? = null,
            val linkText: String,
            val linkUrl: String? = null,
            val bottomLinkText: String? = null,
            val bottomLinkUrl: String? = null,
            val resetFlag: Boolean? = null,
        )
    }
}

/**
 * One event card: detail holds what is shown, and log holds a name with optional string params.
 */
@Serializable
data class EventResponse(
    val id: String,
    val type: String,
    val detail: Detail,
    val log: Log,
) {
    @Serializable
    data class Detail(
        val title: String,
        val subText: String,
        val date: String,
        val url: String,
        val address: String? = null,
        val thumbnailUrl: String,
    )

    @Serializable
    data class Log(
        val name: String,
        val params: Map<String, String>? = null,
    )
}

/**
 * One dated group of schedule items; items is required but may be an empty list.
 */
@Serializable
data class ScheduleResponse(
    val date: String,
    val period: Long,
    val items: List<Item>,
) {
    /**
     * isMultipleDay reads as false when the key is absent; location and stampUrl may be missing.
     */
    @Serializable
    data class Item(
        val title: String,
        val time: String,
        val location: String? = null,
        val startTime: String,
        val url: String,
        val stampUrl: String? = null,
        val isMultipleDay: Boolean = false,
    )
}
