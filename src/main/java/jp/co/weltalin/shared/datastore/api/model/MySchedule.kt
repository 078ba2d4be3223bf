package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.Serializable

/** Event ids received from the server, each with when it was first received (ms). */
@Serializable
data class MyScheduleEventsResponse(
    val events: Set<Event>,
) {
    @Serializable
    data class Event(val id: String, val timestamp: Long)

    companion object {
        fun defaultValue() = MyScheduleEventsResponse(emptySet())
    }
}

/** Event ids shown to the user, each with when it was first shown (ms). */
@Serializable
data class MyScheduleEventsDisplayed(
    val events: Set<Event>,
) {
    @Serializable
    data class Event(val id: String, val timestamp: Long)

    companion object {
        fun defaultValue() = MyScheduleEventsDisplayed(emptySet())
    }
}

/** Event ids the user opened, each with when (ms). */
@Serializable
data class MyScheduleEventsVisited(
    val events: Set<Event>,
) {
    @Serializable
    data class Event(val id: String, val timestamp: Long)

    companion object {
        fun defaultValue() = MyScheduleEventsVisited(emptySet())
    }
}

/** Schedule urls the user opened, most recent first. */
@Serializable
data class MyScheduleSchedulesVisited(
    val urls: List<String>,
) {
    companion object {
        fun defaultValue() = MyScheduleSchedulesVisited(emptyList())
    }
}

/**
 * The calendar promotions seen: how often each was shown and whether it may still be shown.
 */
@Serializable
data class MySchedulePromotion(
    val items: Set<PromotionItem>,
) {
    @Serializable
    data class PromotionItem(
        val id: String,
        val count: Int,
        val shouldReset: Boolean,
    )

    /** A promotion may be shown while its item is known and still marked to be shown. */
    fun containsPromotionId(id: String): Boolean = items.any { it.id == id && it.shouldReset }

    companion object {
        fun defaultValue() = MySchedulePromotion(emptySet())
    }
}
