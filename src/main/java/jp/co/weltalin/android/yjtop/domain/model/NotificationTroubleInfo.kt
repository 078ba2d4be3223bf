package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * The notice shown on the notification list while push delivery has trouble. The empty instance
 * (no trouble) has no data.
 */
data class NotificationTroubleInfo(
    val id: Int? = null,
    val imageUrl: String = "",
    val text: String = "",
    val url: String? = null
) : Serializable {

    fun hasData(): Boolean = text.isNotEmpty()

    companion object {
        private const val serialVersionUID = 1L
    }
}
