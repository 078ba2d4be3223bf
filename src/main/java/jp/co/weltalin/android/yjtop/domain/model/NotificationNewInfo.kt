package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * The news the notification list shows on top, offered through cross-use (its contents with the
 * offer's log ids). The empty instance (no offer) has no data.
 */
data class NotificationNewInfo(
    val id: String = "",
    val title: String = "",
    val text: String = "",
    val imageUrl: String = "",
    val url: String = "",
    override val scenarioId: Int = 0,
    override val offerId: Int = 0,
    override val aggregateId: Int = 0
) : CrossUseOfferItem, Serializable {

    fun hasData(): Boolean = title.isNotEmpty() || text.isNotEmpty()

    companion object {
        private const val serialVersionUID = 1L
    }
}
