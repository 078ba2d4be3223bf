package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.model.tool.Pickup
import java.io.Serializable

/** The contents shown to every user: the pickup tools and the push trouble notice. */
data class PublicContents(
    val pickups: List<Pickup>,
    val notificationTroubleInfo: NotificationTroubleInfo
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
