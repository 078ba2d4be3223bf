package jp.co.weltalin.shared.datastore.api.model

import kotlinx.serialization.Serializable

/**
 * The cached text of the home notice's calendar item, with when it was fetched and until when it
 * is valid (epoch seconds).
 */
@Serializable
data class AssistCalendar(
    val body: String?,
    val expiresAt: Long,
    val fetchedAt: Long,
) {
    companion object {
        /** Nothing cached: already expired. */
        fun default() = AssistCalendar(body = null, expiresAt = 0L, fetchedAt = 0L)
    }
}
