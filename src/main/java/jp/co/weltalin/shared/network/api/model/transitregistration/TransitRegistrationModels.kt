package jp.co.weltalin.shared.network.api.model.transitregistration

import kotlinx.serialization.Serializable

/** The API's status of a call; "200" is success. */
@Serializable
data class Status(
    val code: String? = null,
)

/**
 * The user's train schedule timers. [syncKey] must be sent back with a change.
 */
@Serializable
data class GetResponse(
    val status: Status? = null,
    val syncKey: String? = null,
    val entries: List<Entry>? = null,
) {
    /** One timer: a station (type "station") or another kind of entry with a message. */
    @Serializable
    data class Entry(
        val id: Long,
        val type: String,
        val name: String,
        val fromCode: Int = 0,
        val direction: Int? = null,
        val stationCode: String? = null,
        val lineName: String? = null,
        val stationKana: String? = null,
        val lineColor: String? = null,
        val message: String? = null,
        val subText: String? = null,
        val messages: Messages? = null,
    )

    @Serializable
    data class Messages(
        val primary: String? = null,
        val secondary: String? = null,
        val text: Text? = null,
    )

    @Serializable
    data class Text(
        val title: String? = null,
        val body: String? = null,
    )
}

@Serializable
data class CreateTimerRequest(
    val station: CreateTimerStation,
)

@Serializable
data class CreateTimerStation(
    val type: String,
    val fromCode: Int,
    val direction: Int,
    val name: String,
    val lineName: String,
    val stationCode: String,
    val stationKana: String,
)

@Serializable
data class CreateResponse(
    val status: Status? = null,
)

/** Deletes the timers [infoIdList]. */
@Serializable
data class DeleteTimerRequest(
    val infoIdList: List<Long>,
    val syncKey: String,
)

@Serializable
data class UpdateResponse(
    val status: Status? = null,
)
