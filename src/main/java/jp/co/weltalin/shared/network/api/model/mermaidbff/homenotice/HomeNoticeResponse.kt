package jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice

import kotlinx.serialization.Serializable

/**
 * The home notice API's answer: the notices to show on the home screen.
 */
@Serializable
data class HomeNoticeResponse(
    val items: List<HomeNoticeApiModel>? = null,
)

/**
 * One notice. A calendar notice (type "calendar") comes with a schedule that says whether its text
 * may be cached and until when; its text is left out while the app's cached copy is still valid.
 */
@Serializable
data class HomeNoticeApiModel(
    val id: String,
    val type: String,
    val isVisible: Boolean = true,
    val category: String? = null,
    val priority: Int = 0,
    val sortOrder: Int = 0,
    val title: String? = null,
    val subtitle: String? = null,
    val linkText: String? = null,
    val text: String? = null,
    val durationMinutes: Int = 0,
    val imageUrl: String? = null,
    val asset: Asset = Asset(),
    val event: Event = Event(),
    val schedule: Schedule? = null,
) {
    @Serializable
    data class Asset(
        val assetUrl: String? = null,
        val assetId: String? = null,
    )

    @Serializable
    data class Event(
        val eventName: String = "",
        val params: Map<String, String>? = null,
    )

    @Serializable
    data class Schedule(
        val isActive: Boolean? = null,
        val fetchedAt: Long? = null,
        val expiresAt: Long? = null,
        val cacheEnabled: Boolean? = null,
    )
}
