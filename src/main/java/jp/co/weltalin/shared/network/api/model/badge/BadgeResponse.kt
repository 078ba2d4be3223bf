package jp.co.weltalin.shared.network.api.model.badge

import kotlinx.serialization.Serializable

/**
 * The badge API's answer: whether the notification button and the assist tab have something new.
 */
@Serializable
data class BadgeResponse(
    val badge: Boolean? = null,
    val assistBadge: Boolean? = null,
) {
    fun hasBadge(): Boolean = badge == true

    fun hasAssistBadge(): Boolean = assistBadge == true
}
